/*
 * The start command (README): `mvn -B test -Dtest=AppTour`. Not a test (surefire runs it only when named).
 * It starts the app under Robolectric from the launcher the manifest names, with the backend stand-in, as a
 * new user: the splash screen, the login screen it opens, a login with the seeded user (-Dtour.user,
 * -Dtour.password), the storage request a new user answers, and the landing screen. For each screen it prints the class and the visible text and
 * writes target/screens/<n>-<screen>.png. Robolectric's native graphics have no Linux Arm build, so the PNG
 * is drawn here from the laid-out views: backgrounds of plain colour, images as grey boxes, texts in their colour.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.fragment.WSLoginFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AppTour {

    @Rule
    public final StandinServer standin = new StandinServer();

    private int shown;
    private ActivityController<? extends Activity> controller;

    @Test
    public void tour() throws Exception {
        Context context = AccountTestSupport.start();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = show(launcher);
        Activity login = show(AccountTestSupport.nextScreen(splash));
        for (Fragment page : ((WSLoginActivity) login).getSupportFragmentManager().getFragments()) {
            if (page instanceof WSLoginFragment && page.getView() != null) {
                ((EditText) page.getView().findViewById(R.id.etUsername)).setText(System.getProperty("tour.user", "9876543210"));
                ((EditText) page.getView().findViewById(R.id.etPass)).setText(System.getProperty("tour.password", "secret1"));
                page.getView().findViewById(R.id.btnLogin).performClick();
            }
        }
        Activity next = show(AccountTestSupport.nextScreen(login));
        if (next instanceof NewWelcomeActivity) {
            // A new user is asked for storage access: Allow, the system dialog granted, back to the screen.
            next.findViewById(R.id.ask_perm_again_btn).performClick();
            shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            controller.pause().resume();
            next = show(AccountTestSupport.nextScreen(next));
        }
    }

    /** Starts the screen an intent names, lets its first server answers arrive, then prints and draws it. */
    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, intent).setup();
        Activity screen = controller.get();
        long until = System.currentTimeMillis() + 2000;
        Pump.until("the screen to settle", () -> System.currentTimeMillis() > until);
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + type.getName());
        printText(root);
        BufferedImage image = new BufferedImage(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        draw(root, g);
        File file = new File("target/screens/" + (++shown) + "-" + type.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        System.out.println("   screenshot: " + file);
        return screen;
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shownText = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shownText.trim().isEmpty()) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + shownText.trim().replace('\n', ' '));
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printText(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void draw(View view, Graphics2D g) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getBackground() instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) view.getBackground()).getColor(), true));
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        }
        if (view instanceof ImageView) {
            g.setColor(Color.LIGHT_GRAY);
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean hint = text.getText().length() == 0;
            g.setColor(new Color(hint ? text.getCurrentHintTextColor() : text.getCurrentTextColor(), true));
            g.setFont(g.getFont().deriveFont(Math.max(8f, text.getTextSize())));
            CharSequence shownText = hint ? text.getHint() : text.getText();
            g.drawString(shownText == null ? "" : shownText.toString().replace('\n', ' '),
                    at[0] + text.getPaddingLeft(), at[1] + view.getHeight() / 2 + (int) text.getTextSize() / 3);
            if (view.getBackground() != null && !(view.getBackground() instanceof ColorDrawable)) {
                g.drawRect(at[0], at[1], view.getWidth() - 1, view.getHeight() - 1);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            draw(((ViewGroup) view).getChildAt(i), g);
        }
    }
}
