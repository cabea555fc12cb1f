package androidx.databinding;

/**
 * The app's binding component. The data binding compiler generates this interface for each app,
 * with a getter per class of binding adapters; the app's layouts use only the library's static
 * adapters, so it declares none.
 */
public interface DataBindingComponent {
}
