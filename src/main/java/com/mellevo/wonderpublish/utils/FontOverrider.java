/*
 * Replaces a named static Typeface field with a font loaded from app assets, so later reads of
 * that field get the new font.
 */
package com.mellevo.wonderpublish.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public final class FontOverrider {
    protected static void setTypefaceField(String fieldName, Typeface value) {
        try {
            Field staticField = Typeface.class.getDeclaredField(fieldName);
            // Needed because the target field may not be public; a missing field or denied access
            // is only logged.
            staticField.setAccessible(true);
            staticField.set(null, value);
        }
        catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e("FontsOverride", "error while overriding fonts", e);
        }
    }

    public static void overrideFont(Context context, String name, String assetPath) {
        setTypefaceField(name, Typeface.createFromAsset(context.getAssets(), assetPath));
    }
}
