/*
 * Shows the home screen as a fragment that inflates its layout, has ButterKnife fill its view
 * fields and wire seven tiles to one click handler, and then either starts a feature activity or
 * asks the host WSLandingActivity to switch screens. Activities started for a result use request
 * codes 100, 102 and 103. onActivityResult passes any returned NAVIGATE_SCREEN value back to the
 * host, so that step only has an effect when the host is a WSLandingActivity. The public
 * independentResUpdated overloads show a toast naming the kind of content that changed.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.WSCurrentAffairsActivity;
import com.mellevo.wonderpublish.views.activity.WSEbooNativeActivity;
import com.mellevo.wonderpublish.views.activity.WSFlashCardActivity;
import com.mellevo.wonderpublish.views.activity.WSLandingActivity;
import com.mellevo.wonderpublish.views.activity.WSWebViewActivity;

import java.util.List;

import org.json.JSONObject;

public class WSHomeFragment extends Fragment {

    private static final String TAG="WSHomeFragment";
    /**
     * The bound fields are set by WSHomeFragment_ViewBinding during ButterKnife.bind in
     * onCreateView and set back to null by its unbind. They are package-private because that class
     * assigns them directly, and they stay null until onCreateView has run.
     */
    @BindView(R.id.layout_ebooks)
    RelativeLayout layoutEbooks;
    @BindView(R.id.layout_live_classes)
    RelativeLayout layoutLiveClasses;
    @BindView(R.id.liner_layout_ebook_classes)
    LinearLayout linerLayoutEbookClasses;
    @BindView(R.id.layout_flash_card)
    RelativeLayout layoutFlashCard;
    @BindView(R.id.layout_current_affairs)
    RelativeLayout layoutCurrentAffairs;
    @BindView(R.id.liner_layout_flash_current)
    LinearLayout linerLayoutFlashCurrent;
    @BindView(R.id.layout_career)
    LinearLayout layoutCareer;
    @BindView(R.id.cc_layout)
    LinearLayout layoutCcLayout;
    @BindView(R.id.layout_student_pro)
    LinearLayout layoutStudentPro;
    @BindView(R.id.sp_layout)
    LinearLayout layoutStudentProLayout;
    @BindView(R.id.layout_toppers_secret)
    LinearLayout layoutToppersSecret;
    @BindView(R.id.liner_layout_career_sp_top)
    LinearLayout linerLayoutCareerSpTop;
    @BindView(R.id.relative_layout_top)
    RelativeLayout relativeLayoutTop;
    /**
     * Holds the view inflated in onCreateView, which is the source that ButterKnife binds against
     * and the view returned to the framework.
     */
    private View rootView;
    private final JSONObject keyValueJSONObject=null;
    private final boolean dataAvailable;
    private final String resourceId;
    private List<String> descriptions;
    private List<String> titles;
    private List<String> revisionIds;
    private String title;
    private String description;

    /**
     * Android needs this public no-argument constructor to recreate the fragment. Because there is
     * no other constructor, the two final fields always get these fixed values.
     */
    public WSHomeFragment() {
        this.dataAvailable = false;
        this.resourceId = "10968";
    }

    /**
     * Starts WSWebViewActivity with the relative path and screen label as the WEB_VIEW_URL and
     * WEB_VIEW_SCREEN extras. It uses request code 103, so the result lands in the 103 branch of
     * onActivityResult. For example, the Career tile passes "books/careercounselling" and
     * "Career". Any exception, including one from getActivity() returning null, is printed and
     * swallowed, so a failed launch leaves the user on this screen.
     */
    private void openWebViewActivity(String url, String screen) {
        try {
            Intent intent = new Intent(getActivity(), WSWebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("WEB_VIEW_URL", url);
            intent.putExtra("WEB_VIEW_SCREEN", screen);
            startActivityForResult(intent, 103);
            // The slide animation is set right after starting the activity so that it applies to
            // this launch.
            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Forwards to the two-argument overload with status set to true.
     */
    public void independentResUpdated(String type) {
        independentResUpdated(type,true);
    }

    /**
     * All three request codes are handled the same way. Only a RESULT_OK result with non-null data
     * reads NAVIGATE_SCREEN and passes it to the host's doNavigationFromFlashcard, and a missing
     * extra is passed as null. Other result codes, a null intent or an unknown request code do
     * nothing. For example, RESULT_OK from the current affairs screen arrives with requestCode 102
     * and takes the second branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request code 100 comes from the flash card tile in onViewClicked.
            if (requestCode == 100) {
                if (data != null) {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            try {
                                // The cast throws ClassCastException when the host is not a
                                // WSLandingActivity. The inner catch prints it and the result is
                                // dropped.
                                String nav_screen = data.getStringExtra("NAVIGATE_SCREEN");
                                ((WSLandingActivity) getActivity()).doNavigationFromFlashcard(nav_screen);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (requestCode == 102) {
                // Request code 102 comes from the current affairs tile.
                if (data != null) {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            try {
                                String nav_screen = data.getStringExtra("NAVIGATE_SCREEN");
                                ((WSLandingActivity) getActivity()).doNavigationFromFlashcard(nav_screen);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (requestCode == 103) {
                // Request code 103 comes from openWebViewActivity, which the career, student
                // problems and toppers tiles use.
                if (data != null) {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            try {
                                String nav_screen = data.getStringExtra("NAVIGATE_SCREEN");
                                ((WSLandingActivity) getActivity()).doNavigationFromFlashcard(nav_screen);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_ws_home, container, false);
        ButterKnife.bind(this, rootView);
        init();
        return rootView;
    }

    public void init() {

    }

    /**
     * Handles all seven tiles, choosing the case by the clicked view's id. Ebooks starts
     * WSEbooNativeActivity without expecting a result, and live classes asks the host to open its
     * doubts fragment. Flash cards and current affairs start activities for results 100 and 102,
     * and the three web tiles go through openWebViewActivity with a path and title. An unlisted id
     * matches no case and nothing happens.
     */
    @OnClick({R.id.layout_ebooks, R.id.layout_live_classes, R.id.layout_flash_card, R.id.layout_current_affairs,
            R.id.layout_career, R.id.layout_student_pro, R.id.layout_toppers_secret})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_ebooks: {
                Intent intent = new Intent(getActivity(), WSEbooNativeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            }
            case R.id.layout_live_classes: {
                // As in onActivityResult, the cast to WSLandingActivity can fail, in which case
                // the error is printed and the click does nothing.
                try {
                    ((WSLandingActivity)getActivity()).openDoubtsFragment();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case R.id.layout_flash_card: {
                Intent intent = new Intent(getActivity(), WSFlashCardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(intent, 100);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            }
            case R.id.layout_current_affairs: {
                Intent intent = new Intent(getActivity(), WSCurrentAffairsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(intent, 102);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            }
            case R.id.layout_toppers_secret: {
                openWebViewActivity("books/toppers", "Toppers Secret");
                break;
            }
            case R.id.layout_student_pro: {
                openWebViewActivity("books/studentproblems", "Student Problems");
                break;
            }
            case R.id.layout_career: {
                openWebViewActivity("books/careercounselling", "Career");
                break;
            }
        }
    }

    /**
     * Maps a content type key to a long toast. Matching is exact and case-sensitive, so "Quiz"
     * shows nothing, and a null type throws NullPointerException from the string switch before any
     * try block runs. Each toast is wrapped so that a failure is printed rather than thrown.
     */
    public void independentResUpdated(String type,boolean status) {
        switch (type){
            case "indnotes":{
                try {
                    Toast.makeText(getActivity(), "New Notes Updated, Please check.", Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case "quiz":{
                try {
                    Toast.makeText(getActivity(), "Quiz Updated, Please check.", Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case "jobalerts":{
                try {
                    Toast.makeText(getActivity(), "JobAlerts Updated, Please check.", Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case "currentaffairs":{
                try {
                    Toast.makeText(getActivity(), "Current Affairs Updated, Please check.", Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case "indvideos":{
                try {
                    Toast.makeText(getActivity(), "Videos Updated, Please check.", Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }

        }
    }
}
