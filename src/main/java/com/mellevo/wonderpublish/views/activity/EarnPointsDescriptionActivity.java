/*
 * Shows point-earning descriptions as pages of a ViewPager and passes navigation results back to
 * its caller. onCreate chooses the pages from the SHOW_ONLY extra: one profile page, or answer and
 * flashcard pages for anything else. onActivityResult forwards a NAVIGATE_SCREEN value received on
 * request code 100, 102 or 103 to whoever started this activity, then closes it.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.fragment.WSAnswerPointsFragment;
import com.mellevo.wonderpublish.views.fragment.WSFlashCardPointsFragment;
import com.mellevo.wonderpublish.views.fragment.WSProfilePointsFragment;

public class EarnPointsDescriptionActivity extends AppCompatActivity {

    private ViewPager viewPager;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Codes 100, 102 and 103 are handled the same way: only RESULT_OK with a non-null
            // Intent is forwarded, while a cancel, a null Intent or any other code leaves the
            // screen open.
            if (requestCode == 100 && data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    // A new Intent carries only the NAVIGATE_SCREEN string, which is null if the
                    // child never set it, and the caller receives it with RESULT_OK as this screen
                    // finishes.
                    Intent newIntent  =  new Intent();
                    newIntent.putExtra("NAVIGATE_SCREEN", data.getStringExtra("NAVIGATE_SCREEN"));
                    setResult(Activity.RESULT_OK,newIntent);
                    finish();
                }
            }else if (requestCode == 102 && data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Intent newIntent  =  new Intent();
                    newIntent.putExtra("NAVIGATE_SCREEN", data.getStringExtra("NAVIGATE_SCREEN"));
                    setResult(Activity.RESULT_OK,newIntent);
                    finish();
                }

            } else if (requestCode == 103 && data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Intent newIntent  =  new Intent();
                    newIntent.putExtra("NAVIGATE_SCREEN", data.getStringExtra("NAVIGATE_SCREEN"));
                    setResult(Activity.RESULT_OK,newIntent);
                    finish();
                }

            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_earn_points_description);
            viewPager = (ViewPager) findViewById(R.id.viewPager);

            // A missing Intent gets the same two-page set as any SHOW_ONLY value other than
            // profile.
            if (getIntent() != null) {
                String showOnly = getIntent().getStringExtra("SHOW_ONLY");
                // Matching ignores case and cannot throw on null because the literal is the
                // receiver; for example "Profile" gives one page, while null or "answers" gives
                // two.
                if ("profile".equalsIgnoreCase(showOnly)) {
                    CustomFragmentAdapter adapter = new CustomFragmentAdapter(getSupportFragmentManager());
                    adapter.addFragment(new WSProfilePointsFragment(), "Profile Points");
                    viewPager.setAdapter(adapter);
                } else {
                    CustomFragmentAdapter adapter = new CustomFragmentAdapter(getSupportFragmentManager());
                    adapter.addFragment(new WSAnswerPointsFragment(), "Answer Points");
                    adapter.addFragment(new WSFlashCardPointsFragment(), "FlashCards Points");
                    viewPager.setAdapter(adapter);
                }
            } else {
                CustomFragmentAdapter adapter = new CustomFragmentAdapter(getSupportFragmentManager());
                adapter.addFragment(new WSAnswerPointsFragment(), "Answer Points");
                adapter.addFragment(new WSFlashCardPointsFragment(), "FlashCards Points");
                viewPager.setAdapter(adapter);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
