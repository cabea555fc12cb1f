/*
 * Stand-in for MaterialIntroActivity of material-intro-screen (agency.tango.materialintroscreen),
 * which no registry this build reaches serves. An introduction made of slides, shown one at a time
 * with Skip, Back and Next buttons; Next (or the right arrow key) moves on only when the slide's
 * canMoveFurther() allows it, and moving on from the last slide calls onFinish().
 */
package agency.tango.materialintroscreen;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MaterialIntroActivity extends AppCompatActivity {
    private final List<SlideFragment> slides = new ArrayList<>();
    private int current = -1;
    private boolean fadeOutAfterLastSlide = true;
    private FrameLayout pages;
    private Button skipButton;
    private Button backButton;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pages = new FrameLayout(this);
        pages.setId(View.generateViewId());
        root.addView(pages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        skipButton = addButton(buttons, "Skip", v -> skip());
        skipButton.setVisibility(View.GONE);
        buttons.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));
        backButton = addButton(buttons, "Back", v -> moveBack());
        nextButton = addButton(buttons, "Next", v -> moveNext());
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the subclass adds its slides in its own onCreate, after this class's onCreate
        if (current < 0 && !slides.isEmpty()) {
            showSlide(0);
        }
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
    }

    public void setSkipButtonVisible() {
        skipButton.setVisibility(View.VISIBLE);
    }

    /** Whether the screen fades out when the user moves on from the last slide. */
    public void enableLastSlideAlphaExitTransition(boolean enable) {
        fadeOutAfterLastSlide = enable;
    }

    /** Called when the user moves on from the last slide; by default the introduction closes. */
    public void onFinish() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            moveNext();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            moveBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Button addButton(LinearLayout bar, String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        bar.addView(button);
        return button;
    }

    private void moveNext() {
        if (current < 0 || !slides.get(current).canMoveFurther()) {
            return;
        }
        if (current < slides.size() - 1) {
            showSlide(current + 1);
        } else if (fadeOutAfterLastSlide) {
            pages.animate().alpha(0f).setDuration(300).withEndAction(this::onFinish).start();
        } else {
            onFinish();
        }
    }

    private void moveBack() {
        if (current > 0) {
            showSlide(current - 1);
        }
    }

    /** Goes forward towards the last slide, stopping at a slide that does not let the user on. */
    private void skip() {
        while (current >= 0 && current < slides.size() - 1 && slides.get(current).canMoveFurther()) {
            showSlide(current + 1);
        }
    }

    private void showSlide(int index) {
        current = index;
        SlideFragment slide = slides.get(index);
        getSupportFragmentManager().beginTransaction().replace(pages.getId(), slide).commitNow();
        pages.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(this, slide.buttonsColor()));
        skipButton.setBackgroundTintList(tint);
        backButton.setBackgroundTintList(tint);
        nextButton.setBackgroundTintList(tint);
        backButton.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setText(index == slides.size() - 1 ? "Done" : "Next");
    }
}
