/*
 * Stand-in for LoadingOverlay (com.loader.overlay.dialog), a loading-dialog library that no
 * registry this build reaches serves. Shows a dialog that cannot be cancelled, playing a Lottie
 * animation from a raw resource with an optional line of text under it; the static configurator
 * sets up the next dialog that show opens.
 */
package com.loader.overlay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.util.Map;
import java.util.WeakHashMap;

public final class LoadingOverlay {
    /** Called by show with a fresh Config, so the caller can set what the next dialog shows. */
    public static Configurator configurator;
    private static final Map<Context, Dialog> SHOWN = new WeakHashMap<>();

    public interface Configurator {
        void configure(Config config);
    }

    public static final class Config {
        public int animationRes;
        public String text;
        public boolean loop = true;
        public int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        public int height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    private LoadingOverlay() {
    }

    /** Opens the overlay on the given screen, replacing one it already shows. */
    public static void show(Context context) {
        Config config = new Config();
        if (configurator != null) {
            configurator.configure(config);
        }
        dismiss(context);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        LottieAnimationView animation = new LottieAnimationView(context);
        if (config.animationRes != 0) {
            animation.setAnimation(config.animationRes);
        }
        animation.setRepeatCount(config.loop ? LottieDrawable.INFINITE : 0);
        content.addView(animation, new LinearLayout.LayoutParams(config.width, config.height));
        if (config.text != null && !config.text.isEmpty()) {
            TextView text = new TextView(context);
            text.setText(config.text);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            content.addView(text);
        }

        Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(content);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        animation.playAnimation();
        SHOWN.put(context, dialog);
    }

    /** Closes the overlay that show opened on the given screen, if any. */
    public static void dismiss(Context context) {
        Dialog dialog = SHOWN.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
