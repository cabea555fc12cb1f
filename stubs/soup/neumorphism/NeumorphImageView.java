/*
 * Stand-in for NeumorphImageView of the neumorphism library (soup.neumorphism), which no registry
 * this build reaches serves. An image view drawn on the same raised surface as NeumorphCardView.
 */
package soup.neumorphism;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NeumorphImageView extends AppCompatImageView {

    public NeumorphImageView(Context context) {
        this(context, null);
    }

    public NeumorphImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackground(NeumorphCardView.surfaceFor(context, 0));
        }
    }
}
