/*
 * Error screen launched by CustomActivityOnCrash after a crash. onCreate sets the layout first so
 * init can find the button, then init reads the library config from the launching intent. The
 * single button restarts the app when the config allows a restart and names a restart activity,
 * and closes the app otherwise.
 */
package com.mellevo.wonderpublish.views.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.mellevo.wonderpublish.R;

public class CustomErrorActivity  extends AppCompatActivity {

    private void init() {
        Button restartBtn = findViewById(R.id.restartbtn);
        CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
        // Without crash data from the library there is nothing to restart or close, so the screen
        // ends at once.
        if (config == null) {
            finish();
        } else {
            if (config.isShowRestartButton() && config.getRestartActivityClass() != null) {
                restartBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CustomActivityOnCrash.restartApplication(CustomErrorActivity.this, config);
                    }
                });
            } else {
                restartBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CustomActivityOnCrash.closeApplication(CustomErrorActivity.this, config);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_error);
        init();
    }
}
