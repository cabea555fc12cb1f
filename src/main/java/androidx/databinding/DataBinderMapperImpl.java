package androidx.databinding;

/**
 * The mapper DataBindingUtil loads. The data binding compiler generates it for each app to merge
 * the app module's mapper; it hands on the app's own com.mellevo.wonderpublish.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.mellevo.wonderpublish.DataBinderMapperImpl());
    }
}
