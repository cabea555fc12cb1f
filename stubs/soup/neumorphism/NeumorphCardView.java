/*
 * Stand-in for NeumorphCardView of the neumorphism library (soup.neumorphism), which no registry
 * this build reaches serves. A card whose soft look is a rounded light surface with a darker rim;
 * setShapeType switches between raised (0, flat), sunk (1, pressed) and hollow (2, basin).
 */
package soup.neumorphism;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NeumorphCardView extends FrameLayout {
    private static final int PRESSED = 1;
    private static final int BASIN = 2;

    public NeumorphCardView(Context context) {
        this(context, null);
    }

    public NeumorphCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShapeType(0);
    }

    public void setShapeType(int shapeType) {
        setBackground(surfaceFor(getContext(), shapeType));
    }

    /** Raised: light face, thin grey rim. Pressed: darker face. Basin: light face, thick rim. */
    static Drawable surfaceFor(Context context, int shapeType) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable surface = new GradientDrawable();
        surface.setCornerRadius(12 * density);
        surface.setColor(shapeType == PRESSED ? Color.rgb(0xDD, 0xE1, 0xE7) : Color.rgb(0xF2, 0xF4, 0xF7));
        surface.setStroke(Math.round((shapeType == BASIN ? 4 : 1) * density), Color.rgb(0xC8, 0xCD, 0xD5));
        return surface;
    }
}
