/*
 * Stand-in for ImageViewerActivity of the Drift chat SDK (drift.com.drift), which no registry this
 * build reaches serves. Shows one image attachment full screen, loaded with Glide.
 */
package drift.com.drift.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class ImageViewerActivity extends AppCompatActivity {
    private static final String EXTRA_URL = "drift.com.drift.IMAGE_URL";

    public static Intent createIntent(Activity activity, String url) {
        return new Intent(activity, ImageViewerActivity.class).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(image);
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_URL)).into(image);
    }
}
