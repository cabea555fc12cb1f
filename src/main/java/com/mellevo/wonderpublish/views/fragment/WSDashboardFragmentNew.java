/*
 * Runs the home dashboard screen: a grid of navigation entries made from fixed items plus the
 * institutes saved in preferences, a timed banner slider, and the access-code, rating and feedback
 * dialogs. On startup, init builds the grid, fetches banners and starts a public IP lookup. That
 * lookup's result is sent with the institute-access request, which saves changed institute data to
 * preferences and rebuilds the grid. Grid and banner taps come back through onItemClicked and
 * bannerImageClicked, which launch activities or ask the host, which must implement
 * BottomNavigationListener, to switch tabs. The host must supply the loading indicator through
 * setMainLoader before any network action runs, and the access-code sheet must exist before its
 * error helpers are used.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.Banners;
import com.android.wslibrary.models.TypedEntry;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.common.reflect.TypeToken;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSEditText;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.google.android.material.tabs.TabLayoutMediator;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.DashboardDoubts;
import com.mellevo.wonderpublish.views.activity.GenerateTestActivity;
import com.mellevo.wonderpublish.views.activity.HistoryActivity;
import com.mellevo.wonderpublish.views.activity.LibraryActivity;
import com.mellevo.wonderpublish.views.activity.MoreContentActivity;
import com.mellevo.wonderpublish.views.activity.PurchaseHistoryActivity;
import com.mellevo.wonderpublish.views.activity.TrophyRoomActivity;
import com.mellevo.wonderpublish.views.activity.WSBookDetailsActivity;
import com.mellevo.wonderpublish.views.activity.WSCurrentAffairsActivity;
import com.mellevo.wonderpublish.views.activity.WSDailyTestActivity;
import com.mellevo.wonderpublish.views.activity.WSFlashCardActivity;
import com.mellevo.wonderpublish.views.activity.WSLandingActivity;
import com.mellevo.wonderpublish.views.activity.WSResourceWebview;
import com.mellevo.wonderpublish.views.activity.WSToDoActivity;
import com.mellevo.wonderpublish.views.adapters.DashboardNavigationAdapter;
import com.mellevo.wonderpublish.views.adapters.HomeBannerAdapter;
import com.mellevo.wonderpublish.webinterface.BottomNavigationListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import soup.neumorphism.NeumorphCardView;

/**
 * Lifecycle order matters: onAttach captures the navigation listener, onCreateView inflates and
 * runs init, and onDestroyView stops the banner timer.
 */
public class WSDashboardFragmentNew extends Fragment {
    /**
     * Inflated in onCreateView; init looks up the cards and the loader inside it, so it must be
     * set before init runs.
     */
    private View rootView;
    RecyclerView DashboardGridView;
    RelativeLayout layoutBanner, rrltShareApp;
    DashboardNavigationAdapter Dashboardadapter;
    RatingBar ratingBar;
    WSTextView RateAppTitle, ShareAppTxt, DoubtsTxt,SearchTxt,orderHistoryTxt,createQuizTxt;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    TabLayout bannerIndicator;
    private BottomSheetDialog mbottomSheetDialog;
    AVLoadingIndicatorView mainLoader;
    /**
     * Taken from the container in onCreateView and used for preferences, dialogs and toasts; every
     * method that touches it depends on onCreateView having run first.
     */
    Context mContext;
    ViewPager2 viewPagerImageSlider;
    /**
     * Holds the id from the last successful access-code redemption as a string, and
     * getDashboardNavItems flags the institute with this id. It is null until a redemption
     * succeeds, and equalsIgnoreCase(null) returns false, so no entry is flagged before then.
     */
    private String newInstituteId;
    RecyclerView funAndGamesView;
    RecyclerView rcCommunityAndtools;
    RecyclerView rcStudyMaterials;
    RecyclerView rcNewAndNotification;
    NestedScrollView nestedScrollView;
    SwipeRefreshLayout swipeToRefresh;

    RelativeLayout rrltRateApp;
    private AVLoadingIndicatorView progressLoader;

    private BottomNavigationListener bottomNavigationChangeListener;
    /**
     * Empty until GetPublicIP finishes, and a failed lookup leaves it empty; it is sent with both
     * the institute-access lookup and the access-code redemption.
     */
    private String publicIpAddress = "";
    /**
     * Points into the access-code bottom sheet and is assigned only in ShowAccessCodeDialog, so
     * both showAccessErrorText overloads need that sheet to have been built first.
     */
    private WSTextView accessCodeErrorText;
    private NeumorphCardView shareAppLayout, rateUsLayout;
    /**
     * Pending to-do count from the last institute response (noOfPendingTodo); it is passed to the
     * grid adapter whenever the adapter is built or its data rebuilt.
     */
    private int toDoNotificationCount = 0;
    /**
     * Set once the grid has been rebuilt with fresh institute data, and nothing resets it; after
     * that, getUserInstituteDetails no longer pushes the count separately.
     */
    private boolean isToDoNotificationSet = false;
    /**
     * Cleared and refilled on each successful banner fetch, then handed to the banner adapter;
     * entries without a usable mobile image path are never added.
     */
    private List<Banners> bannersList = new LinkedList<>();
    /**
     * Index of the banner page shown by the auto-swipe; it persists across banner reloads rather
     * than restarting at 0.
     */
    private int currentPage = 0;
    /**
     * Drives the banner auto-swipe; setupBannerView cancels and replaces it and onDestroyView
     * cancels it, so at most one is running.
     */
    private Timer swipeTimer;
    /**
     * FUN_AND_LEARN and INFORMATION_CENTRE serve both as item type keys in the nav lists and as
     * the sectionName extra sent to MoreContentActivity, so changing a value changes both routing
     * and the section requested.
     */
    private static final String FUN_AND_LEARN = "FUN AND LEARN", INFORMATION_CENTRE = "Information Centre", INFORMATION_List = "information list";

    /**
     * Restores the stored rating into the inline rating bar and routes each new rating: 2 stars or
     * fewer opens the feedback sheet, and more than 2 sends the user to the store listing. The
     * rating is saved to preferences in both branches before anything else happens.
     */
    private void InitRateApp() {
        try {

            RateAppTitle.setText(R.string.dashboard_rate_the_app);
            ShareAppTxt.setText(R.string.dashboard_share_app);

            float savedRating = WonderPrefs.getInstance(mContext).getAppUserRating();
            ratingBar.setRating(savedRating);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    // The rating is cut, not rounded, when turned into the string sent with
                    // feedback: 1.5 stars gives "1" and 2.0 gives "2".
                    if (ratingBar.getRating() <= 2) {
                        WonderPrefs.getInstance(mContext).setAppUserRating(ratingBar.getRating());
                        String s = String.valueOf((int) ratingBar.getRating());
                        ShowFeedbackDialog(s);

                    } else {
                        WonderPrefs.getInstance(mContext).setAppUserRating(ratingBar.getRating());
                        // Tries the market: scheme first, which only a store app handles; if no
                        // activity accepts it, ActivityNotFoundException leads to the web URL for
                        // the same package.
                        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
                            startActivity(intent);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Dispatches taps on the dashboard's fixed buttons by view id; an id not listed here falls
     * through and does nothing.
     */
    @OnClick
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.rrltShareApp:

                // Plain-text share with the flavor's app name as subject and the invite string as
                // body, shown through a chooser so the user picks the target app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        new FlavorSettings(mContext).getAppName());
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invitestring));
                startActivity(Intent.createChooser(shareIntent, "Select"));

                break;
            case R.id.Doubts:
                Intent intent = new Intent(getActivity(), DashboardDoubts.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.Search:
                ((WSLandingActivity) getActivity()).goToebbokStore();
                break;
            case R.id.createQuiz:
                Intent intentObj = new Intent(getActivity(), GenerateTestActivity.class);
                intentObj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentObj);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.orderHistory:
                Intent purchaseHistoryIntent = new Intent(mContext, PurchaseHistoryActivity.class);
                purchaseHistoryIntent.putExtra("SHOW_NEW_HEADER",true);
                startActivity(purchaseHistoryIntent);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

        }
    }

    /**
     * Fetches the device's public IP from the ipify service off the main thread, then on the main
     * thread stores it and starts the institute-access lookup without the refresh spinner. The
     * lookup therefore waits for this task, and a failed fetch still triggers it with an empty
     * address.
     */
    public class GetPublicIP extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            String ip = "";
            try {
                // The \\A delimiter matches only at the start of input, so next() returns the
                // whole response body as one token; try-with-resources closes the stream
                // afterwards.
                try (Scanner s = new Scanner(new URL("https://api.ipify.org").openStream(), "UTF-8").useDelimiter("\\A")) {
                    ip = s.next();
                }
                System.out.println("My current IP address is " + ip);

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns "" when the request fails with IOException, and onPostExecute stores that
            // value anyway.
            return ip;
        }

        @Override
        protected void onPostExecute(String ip) {
            super.onPostExecute(ip);
            try {
                publicIpAddress = ip;
                // Passing false skips the spinner and the connectivity check, because this is a
                // background load rather than a user refresh.
                getUserInstituteDetails(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the access-code bottom sheet and stores it in mbottomSheetDialog and its error label
     * in accessCodeErrorText. addInstituteForUser later dismisses this sheet and writes errors
     * into it, so a redemption must only follow this call. Back press and outside touches cannot
     * close it; only cancel or a successful redemption can.
     */
    private void ShowAccessCodeDialog() {
        try {

            mbottomSheetDialog = new BottomSheetDialog(mContext);
            mbottomSheetDialog.setContentView(R.layout.access_code_layout);
            mbottomSheetDialog.setCancelable(false);
            mbottomSheetDialog.setCanceledOnTouchOutside(false);


            final WSEditText accessCodeEditText = (WSEditText) mbottomSheetDialog.findViewById(R.id.access_code_editText);
            accessCodeErrorText = (WSTextView) mbottomSheetDialog.findViewById(R.id.errorTextview);
            // Starts the error label hidden; INVISIBLE keeps its space, so the layout does not
            // shift when an error appears.
            showAccessErrorText(View.INVISIBLE);
            // Clears the default background of the bottom sheet container so the layout's own
            // shape shows through.
            mbottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
            Button feedBackSubmitBtn = (Button) mbottomSheetDialog.findViewById(R.id.feedbacksubmitbtn);
            feedBackSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Codes shorter than 6 characters after trimming are rejected locally: "ab12c"
                    // fails, while "ab12cd" is sent to the server.
                    if (accessCodeEditText.getText().toString().trim().isEmpty() || accessCodeEditText.getText().toString().trim().length() < 6) {
                        // 0 equals View.VISIBLE; this overload also shakes the label and vibrates.
                        showAccessErrorText(0, "Please enter valid access code");
                    } else {
                        showAccessErrorText(View.INVISIBLE);
                        addInstituteForUser(accessCodeEditText.getText().toString().trim());

                    }
                }
            });


            Button feedbackCanclebtn = (Button) mbottomSheetDialog.findViewById(R.id.feedbackCanclebtn);
            feedbackCanclebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mbottomSheetDialog.dismiss();

                }
            });

            accessCodeEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Clearing the field hides any earlier error, while a partly typed code leaves
                    // the error shown until the next submit.
                    if (accessCodeEditText.getText().toString().isEmpty()) {
                        showAccessErrorText(View.INVISIBLE);
                    }
                }
            });

            mbottomSheetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the label without changing its text; clearAnimation stops a shake still
     * running from the other overload.
     */
    private void showAccessErrorText(int visibility) {
        accessCodeErrorText.clearAnimation();
        accessCodeErrorText.setVisibility(visibility);
    }

    /**
     * Shows the message with a horizontal shake and a 200 ms vibration; callers pass 0, which is
     * View.VISIBLE. It calls getContext(), so it relies on the fragment being attached.
     */
    private void showAccessErrorText(int visibility, String message) {
        Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_horizontal);
        accessCodeErrorText.startAnimation(shakeAnimation);
        accessCodeErrorText.setVisibility(visibility);
        accessCodeErrorText.setText(message);
        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);
    }

    /**
     * Collects free-text feedback for a low rating and sends it with the given star string. The
     * sheet closes right after submitting, before the server answers, and submitUserFeedBack
     * reports the outcome.
     */
    private void ShowFeedbackDialog(String appStarRate) {

        try {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext);
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.setCanceledOnTouchOutside(true);
            bottomSheetDialog.setContentView(R.layout.dialog_app_feedback);

            WSTextView feedbackTitle = (WSTextView) bottomSheetDialog.findViewById(R.id.feedbackTitle);
            feedbackTitle.setText("Share your Feedback");


            final TextInputEditText feedbacktext = (TextInputEditText) bottomSheetDialog.findViewById(R.id.feedbackedittext);

            bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

            Button feedBackSubmitBtn = (Button) bottomSheetDialog.findViewById(R.id.feedbacksubmitbtn);
            feedBackSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Length is checked on the untrimmed text, so up to 499 characters pass and
                    // 500 or more are refused. Whitespace-only input is refused next, and the text
                    // that is sent is untrimmed.
                    if (feedbacktext.getText().toString().length() >= 500) {
                        feedbacktext.setError("Please enter less then 500 letters");
                    } else if (feedbacktext.getText().toString().trim().isEmpty()) {
                        feedbacktext.setError("Kindly give your feedback.");
                    } else {
                        submitUserFeedBack(feedbacktext.getText().toString(), appStarRate);
                        bottomSheetDialog.dismiss();
                    }

                }
            });


            Button feedbackCanclebtn = (Button) bottomSheetDialog.findViewById(R.id.feedbackCanclebtn);
            feedbackCanclebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();

                }
            });

            bottomSheetDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the banner list and, on status ok, rebuilds bannersList from the "banners" array
     * and starts the slider; any other outcome hides the banner area. A failed request also shows
     * an error toast for its code.
     */
    private void getBannersList() {
        try {
            RequestHelper requestHelper = new RequestHelper();
            requestHelper.fetchBanners(new ResultListener() {
                @Override
                public void onWSResultFailed(String errorMessage, int errorCode) {
                    layoutBanner.setVisibility(View.GONE);
                    Utils.showErrorToast(mContext, errorCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int responseCode) {
                    try {
                        if (response.optString("status").equalsIgnoreCase("ok")) {
                            // The field is read as a string and parsed again, so this works
                            // whether the server sends a nested array or its text form.
                            JSONArray jsonArray = new JSONArray(response.optString("banners"));
                            if (jsonArray.length() > 0 && !jsonArray.equals("[]")) {
                                bannersList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // An entry is kept only if imagePathMobile is non-empty and
                                    // not the literal text "null"; for example, three entries with
                                    // one path "null" give two banners.
                                    if (jsonObject.optString("imagePathMobile") != null && !jsonObject.optString("imagePathMobile").isEmpty() && !jsonObject.optString("imagePathMobile").equalsIgnoreCase("null")) {
                                        Banners banners = new Banners();
                                        banners.setId(jsonObject.optInt("id"));
                                        banners.setImageName(jsonObject.optString("imageName"));
                                        banners.setImagePath(jsonObject.optString("imagePath"));
                                        banners.setBookId(jsonObject.optString("bookId"));
                                        banners.setImagePathMobile(jsonObject.optString("imagePathMobile"));
                                        banners.setBookTitle(jsonObject.optString("bookTitle"));
                                        banners.setAction(jsonObject.optString("action"));
                                        bannersList.add(banners);
                                    }
                                }

                                // If every entry was filtered out, the area is hidden instead of
                                // showing an empty pager.
                                if (bannersList.size() > 0 && bannersList != null) {
                                    setupBannerView();
                                } else {
                                    layoutBanner.setVisibility(View.GONE);
                                }
                            } else {
                                layoutBanner.setVisibility(View.GONE);
                            }
                        } else {
                            layoutBanner.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from onCreateView. It sets up the grid from stored data, starts the IP lookup that
     * leads to the institute fetch, fetches banners and wires the inline rating bar.
     * Pull-to-refresh is set to re-run the institute fetch with the spinner.
     */
    private void init() {


        try {
            rateUsLayout = (NeumorphCardView) rootView.findViewById(R.id.rateLayout);
            shareAppLayout = (NeumorphCardView) rootView.findViewById(R.id.shareLayout);
            progressLoader = (AVLoadingIndicatorView) rootView.findViewById(R.id.homeLoader);

            // On API 28 only, the two cards get shape type 1 instead of the layout's default.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                rateUsLayout.setShapeType(1);
                shareAppLayout.setShapeType(1);
            }

            getNavigationGridItems();

            new GetPublicIP().execute();
            getBannersList();
            InitRateApp();

            // A refresh calls getUserInstituteDetails(true), which also reloads banners.
            swipeToRefresh.setOnRefreshListener(() -> getUserInstituteDetails(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redeems an access code using the stored public IP. On status ok it records the new institute
     * id, closes the access sheet, refreshes institute data so the new entry appears, and shows a
     * confirmation sheet. Otherwise the server's status text or a generic message appears in the
     * access sheet's error label.
     */
    public void addInstituteForUser(String accessCode) {
        mainLoader.smoothToShow();
        // When offline, it shows a toast, stops both loaders and returns without a request; the
        // access sheet stays open.
        if (!new InternetConnectionChecker().isNetworkConnected(mContext)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.internet_connection_offline_text), Toast.LENGTH_SHORT).show();
            swipeToRefresh.setRefreshing(false);
            mainLoader.smoothToHide();
            return;
        }


        LibraryRepository libraryRepository = new LibraryRepository();
        libraryRepository.redeemAccessCode(accessCode, publicIpAddress, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject result, int responseCode) {
                swipeToRefresh.setRefreshing(false);
                mainLoader.smoothToHide();
                try {
                    if (result.length() != 0) {

                        if (result.getString("status").equalsIgnoreCase("ok")) {
                            // optInt gives 0 when the id is missing, so newInstituteId becomes "0"
                            // in that case.
                            newInstituteId = "" + result.optInt("instituteId");

                            mbottomSheetDialog.dismiss();
                            showAccessErrorText(View.INVISIBLE);
                            // The refresh has to run after newInstituteId is set, because the grid
                            // rebuild it triggers compares each institute with that id.
                            getUserInstituteDetails(true);
                            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext);
                            bottomSheetDialog.setContentView(R.layout.done_layout);
                            bottomSheetDialog.setCancelable(false);
                            bottomSheetDialog.setCanceledOnTouchOutside(false);

                            Button okBtn = (Button) bottomSheetDialog.findViewById(R.id.done_okay);
                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    nestedScrollView.smoothScrollTo(0, 0);
                                    bottomSheetDialog.dismiss();
                                }
                            });

                            bottomSheetDialog.show();
                        } else {
                            // A non-ok status is shown verbatim as the error, so the user reads
                            // the server's own message.
                            showAccessErrorText(0, result.getString("status").trim());
                        }
                    } else {
                        showAccessErrorText(0, "Something went worng, please later");
                    }
                    // progressLoader is hidden after every outcome, including the catch path and
                    // the failure callback.
                    progressLoader.setVisibility(View.GONE);

                } catch (Exception e) {
                    progressLoader.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onWSResultFailed(String errorMessage, int errorCode) {
                // On failure both loaders stop and the sheet shows a fixed server-error message,
                // with the code left in the field for another try.
                swipeToRefresh.setRefreshing(false);
                mainLoader.smoothToHide();
                progressLoader.setVisibility(View.GONE);

                showAccessErrorText(0, "Server error,please try later");
                Log.e("requestUserInsti", "" + errorCode);
            }
        });
    }

    /**
     * Fetches institute access for the stored IP. When the response differs from the saved one, it
     * stores it and rebuilds the grid half a second later. It also tracks the pending to-do count
     * and reloads banners. hasToRefresh true adds the spinner and a connectivity check for
     * user-started refreshes; false runs silently.
     */
    public void getUserInstituteDetails(boolean hasToRefresh) {
        try {
            if (hasToRefresh) {
                mainLoader.smoothToShow();
                if (!new InternetConnectionChecker().isNetworkConnected(mContext)) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.internet_connection_offline_text), Toast.LENGTH_SHORT).show();
                    swipeToRefresh.setRefreshing(false);
                    mainLoader.smoothToHide();
                    return;
                }
            }
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.fetchIpAccess(publicIpAddress, new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject result, int responseCode) {
                    if (hasToRefresh) {
                        // The spinner and loader are stopped only when this call started them,
                        // matching the hasToRefresh check above.
                        swipeToRefresh.setRefreshing(false);
                        mainLoader.smoothToHide();
                    }
                    try {
                        if (result.length() != 0) {

                            // Both sides are turned into maps through Gson, so the comparison
                            // ignores key order and formatting: {"a":1,"b":2} and {"b":2,"a":1}
                            // count as equal, and an unchanged response skips the save and the
                            // rebuild.
                            JSONObject alreadySaved = WonderPrefs.getInstance(mContext).getUserInstitute();

                            Gson gson = new Gson();

                            Type type = new TypeToken<Map<String, Object>>() {
                            }.getType();

                            Map<String, Object> fromServer = gson.fromJson(String.valueOf(result), type);
                            Map<String, Object> alreadySavedMap = gson.fromJson(String.valueOf(alreadySaved), type);

                            if (result.has("noOfPendingTodo") && result.optString("noOfPendingTodo") != null) {
                                toDoNotificationCount = Integer.parseInt(result.optString("noOfPendingTodo"));
                            }

                            if (!alreadySavedMap.equals(fromServer)) {
                                WonderPrefs.getInstance(mContext).setUserInstitute(result);
                                // The rebuild runs 500 ms later on the main looper.
                                // getDashboardNavItems reads institutes back from preferences,
                                // which is why the save above must come first.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isToDoNotificationSet = true;
                                        Dashboardadapter.setDashboardData(getDashboardNavItems(), toDoNotificationCount);
                                    }
                                }, 500);
                            }

                            // Before the first rebuild, this pushes a non-zero count into the
                            // existing adapter without rebuilding its items. After a rebuild the
                            // flag stays true, so later count changes reach the grid only through
                            // another rebuild.
                            if (toDoNotificationCount != 0 && !isToDoNotificationSet) {
                                Dashboardadapter.setToDoNotificationCount(toDoNotificationCount);
                            }

                        }

                        progressLoader.setVisibility(View.GONE);

                    } catch (Exception e) {
                        progressLoader.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onWSResultFailed(String errorMessage, int errorCode) {
                    if (hasToRefresh) {
                        swipeToRefresh.setRefreshing(false);
                        mainLoader.smoothToHide();
                    }
                    progressLoader.setVisibility(View.GONE);
                    Log.e("requestUserInsti", "" + errorCode);
                }
            });

            // Banners are requested on every call alongside the institute lookup, so both a
            // refresh and the lookup that follows the IP fetch reload them.
            getBannersList();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * The host must implement BottomNavigationListener or attaching throws, so tab switches from
     * OnBottomNavigationChange always have a target.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BottomNavigationListener) {
            bottomNavigationChangeListener = (BottomNavigationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BottomNavigationChangeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_dashboard_new, container, false);
        ButterKnife.bind(this, rootView);
        // mContext comes from the container, so this fragment needs a non-null parent view; it is
        // set before init, which depends on it.
        mContext = container.getContext();

        //get institute details from shared preference show it dynamically
        init();
        return rootView;
    }

    /**
     * Cancels the banner timer so it stops posting page changes to a pager whose view is gone;
     * setting it to null lets setupBannerView start fresh.
     */
    @Override
    public void onDestroyView() {
        if (swipeTimer != null) {
            swipeTimer.cancel();
            swipeTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * Binds bannersList to a new pager adapter, links the dot indicator, and starts a timer that
     * advances one page every 5 seconds, first firing 5 seconds after setup. The adapter receives
     * this fragment, and bannerImageClicked accepts a banner for click handling.
     */
    private void setupBannerView() {

        try {
            HomeBannerAdapter bannerAdapter = new HomeBannerAdapter(mContext);
            bannerAdapter.updateBanner(bannersList, this);
            viewPagerImageSlider.setAdapter(bannerAdapter);

            // The empty strategy leaves tabs untitled, so the TabLayout shows just one indicator
            // per page.
            new TabLayoutMediator(bannerIndicator, viewPagerImageSlider, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {

                }
            }).attach();

            // The Handler is bound to the looper of the thread running this method, and the timer
            // thread posts Update to it, so page changes happen there rather than on the timer
            // thread.
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {

                    // currentPage cycles through the values 0 to itemCount - 1. Reaching the last
                    // page resets it to 0.
                    if (currentPage >= bannerAdapter.getItemCount() - 1) {
                        currentPage = 0;
                    } else {
                        currentPage++;
                    }
                    // With 3 banners and currentPage at 0, successive ticks show pages 1, 2, 0, 1
                    // and so on.
                    viewPagerImageSlider.setCurrentItem(currentPage, true);

                }
            };

            // A new timer is started each time banners load successfully. The earlier timer is
            // cancelled first, so only one advances the pager.
            if (swipeTimer != null) {
                swipeTimer.cancel();
            }
            swipeTimer = new Timer();
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 5000, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the main navigation grid from getDashboardNavItems with the current to-do count and
     * passes this fragment to the adapter; the item keys match those onItemClicked switches on.
     */
    private void getNavigationGridItems() {
        try {

            // Disabling nested scrolling makes the grid scroll with the outer NestedScrollView
            // instead of on its own.
            DashboardGridView.setNestedScrollingEnabled(false);

            Dashboardadapter = new DashboardNavigationAdapter(getDashboardNavItems(), mContext, this, toDoNotificationCount);

            ContextCompat.getDrawable(mContext, R.drawable.line_divider);
            ContextCompat.getDrawable(mContext, R.drawable.line_divider);

            // The grid uses three columns when the isTablet resource is true, and two otherwise.
            if (getResources().getBoolean(R.bool.isTablet)) {
                DashboardGridView.setLayoutManager(new GridLayoutManager(mContext, 3));
            } else {
                DashboardGridView.setLayoutManager(new GridLayoutManager(mContext, 2));
            }


            DashboardGridView.setAdapter(Dashboardadapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the grid's items in display order: Store, My Books, one entry per default-batch
     * institute from preferences, then Daily Test, Create Test, Doubts and Access Code. The second
     * TypedEntry argument is the key onItemClicked switches on; institute entries use their id,
     * which reaches its default branch.
     */
    private ArrayList<TypedEntry> getDashboardNavItems() {
        ArrayList<TypedEntry> dashboardNavItems = new ArrayList<>();
        try {

            dashboardNavItems.add(new TypedEntry("Store", "ebookStore", "", "World's No 1 smart eBooks store!", R.drawable.store_icon));

            dashboardNavItems.add(new TypedEntry(getString(R.string.dashboard_my_books), "mylibrary", "", "All your purchased eBooks are here.", R.drawable.library_icon));

            // institue data
            JSONObject userInstitute = WonderPrefs.getInstance(mContext).getUserInstitute();
            // The text "Nothing present" in the institutes field marks a user with no institutes,
            // so no institute entries are added.
            if (userInstitute.length() > 0 && !userInstitute.optString("institutes").equalsIgnoreCase("Nothing present")) {
                JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(userInstitute, "institutes");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Walks from jsonArray.length() down to 0, so institutes appear in reverse of
                    // server order; optJSONObject returns null for an index with no object, and
                    // the null check skips it.
                    for (int i = jsonArray.length(); i >= 0; i--) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        if (object != null) {
                            // Only entries whose batchName is Default become grid items; an
                            // institute listed with batches Default and Morning appears once.
                            if (object.optString("batchName").equalsIgnoreCase("Default")) {
                                String instituteId = object.optString("id");
                                String name = object.optString("name");
                                String instiBatchId = object.optString("batchId");
                                // Flags the institute whose id matches the last redeemed code.
                                Boolean isNewInstitute = instituteId.equalsIgnoreCase(newInstituteId);
                                dashboardNavItems.add(new TypedEntry(name, instituteId, instiBatchId, "", R.drawable.ic_institue_icon, isNewInstitute));
                            }

                        }
                    }
                }
            }

            dashboardNavItems.add(new TypedEntry("Daily Test", "dailyTest", "", "Take your daily test challenge.", R.drawable.ic_assignment_dark));
            dashboardNavItems.add(new TypedEntry("Create Test", "testGenerator", "", "Create your own test and challenge.", R.drawable.ic_create_test_res_new));
            dashboardNavItems.add(new TypedEntry("Doubts", "Doubts", "", "Clear doubts about your learning and eBooks.", R.drawable.ic_doubt_res));
            dashboardNavItems.add(new TypedEntry("Access Code", "accesscode", "", "Redeem your access code and get your eBook.", R.drawable.ic_access_code_logo));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dashboardNavItems;
    }

    /**
     * Community-and-tools entries: Study Groups routes to a bottom tab change in onItemClicked,
     * and the others open activities.
     */
    private ArrayList<TypedEntry> getCommunityAndToolsNavItems() {
        ArrayList<TypedEntry> CommunityAndToolsNavItems = new ArrayList<>();
        try {
            CommunityAndToolsNavItems.add(new TypedEntry("Study Groups", "Study Groups", "Study Groups", "", R.drawable.study_group));
            CommunityAndToolsNavItems.add(new TypedEntry(getString(R.string.dashboard_todo_list), "myTodoList", "", "", R.drawable.dashboard_todo));
            CommunityAndToolsNavItems.add(new TypedEntry(getString(R.string.dashboard_my_history), "myHistory", "", "", R.drawable.dashboard_history));
            CommunityAndToolsNavItems.add(new TypedEntry(getString(R.string.dashboard_trophy), "trophyRoom", "", "", R.drawable.dashboard_trophy));
            CommunityAndToolsNavItems.add(new TypedEntry(getString(R.string.dashboard_current_affairs), "currentAffairs", "", "", R.drawable.dashboard_current_affairs));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommunityAndToolsNavItems;
    }

    /**
     * Study-material entries: notes, videos and MCQs share WSResourceWebview and differ only in
     * the Resource extra, while flashcards use their own screen.
     */
    private ArrayList<TypedEntry> getStudyMaterialsNavItems() {
        ArrayList<TypedEntry> studyMaterialNavItems = new ArrayList<>();
        try {
            studyMaterialNavItems.add(new TypedEntry(getString(R.string.dashboard_mynotes), "myNotes", "", "", R.drawable.dashboard_mynotes));
            studyMaterialNavItems.add(new TypedEntry(getString(R.string.dashboard_videos), "myVideos", "", "", R.drawable.dashboard_videos));
            studyMaterialNavItems.add(new TypedEntry(getString(R.string.dashboard_mcqs), "myMCQs", "", "", R.drawable.dashboard_mcqs));
            studyMaterialNavItems.add(new TypedEntry(getString(R.string.dashboard_flashcards), "myFlashcards", "", "", R.drawable.dashboard_flashcards));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return studyMaterialNavItems;
    }


    /**
     * All but one of these entries share the FUN_AND_LEARN key, so onItemClicked tells them apart
     * only by name, which it sends as the Title extra. Essays uses INFORMATION_CENTRE and so opens
     * that section even though it is listed here.
     */
    private ArrayList<TypedEntry> getFunAndGamesDashboardNavItems() {
        ArrayList<TypedEntry> dashboardNavItems = new ArrayList<>();
        try {
            dashboardNavItems.add(new TypedEntry("Puzzles", FUN_AND_LEARN, "", "", R.drawable.puzzles));
            dashboardNavItems.add(new TypedEntry("Interesting-Facts", FUN_AND_LEARN, "", "", R.drawable.interesting_facts_icon));
            dashboardNavItems.add(new TypedEntry("Games-Educational", FUN_AND_LEARN, "", "", R.drawable.game_icon));
            dashboardNavItems.add(new TypedEntry("Jokes", FUN_AND_LEARN, "", "", R.drawable.joke_icon));
            dashboardNavItems.add(new TypedEntry("English Gyan", FUN_AND_LEARN, "", "", R.drawable.english_gyan));
            dashboardNavItems.add(new TypedEntry("Essays", INFORMATION_CENTRE, "", "", R.drawable.essays));
            dashboardNavItems.add(new TypedEntry("Infographics", FUN_AND_LEARN, "", "", R.drawable.infographics_icon));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return dashboardNavItems;
    }


    /**
     * Every news entry uses INFORMATION_CENTRE, and each opens MoreContentActivity with its name
     * as the Title extra.
     */
    private ArrayList<TypedEntry> getNewsAndNotificationDashboardNavItems() {
        ArrayList<TypedEntry> newsAndNotificationDashboardNavItems = new ArrayList<>();
        try {
            newsAndNotificationDashboardNavItems.add(new TypedEntry("Exam Dates & Results", INFORMATION_CENTRE, "", "", R.drawable.exam_notifications));
            newsAndNotificationDashboardNavItems.add(new TypedEntry("Internships", INFORMATION_CENTRE, "", "", R.drawable.internships));
            newsAndNotificationDashboardNavItems.add(new TypedEntry("Job Notifications", INFORMATION_CENTRE, "", "", R.drawable.job_notifications));
            newsAndNotificationDashboardNavItems.add(new TypedEntry("Scholarships", INFORMATION_CENTRE, "", "", R.drawable.sholarships));
            newsAndNotificationDashboardNavItems.add(new TypedEntry("Teacher Vacancies", INFORMATION_CENTRE, "", "", R.drawable.teacher_notific));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return newsAndNotificationDashboardNavItems;
    }

    /**
     * Redraws the grid with its current items without rebuilding them; the null check covers calls
     * made before init created the adapter.
     */
    public void refreshProfile() {
        try {
            if (Dashboardadapter != null) {
                Dashboardadapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The second argument selects the action. "GoToBook" opens book details for the banner's book
     * id, with the other extras empty. "GoToStore" reads level and syllabus from the banner's
     * action URL and passes them to the landing activity with hyphens replaced by spaces. Any
     * other value does nothing.
     */
    public void bannerImageClicked(Banners banner, String bookId) {
        try {
            if (bookId.equalsIgnoreCase("GoToBook")) {
                Intent intent = new Intent(mContext, WSBookDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("BOOK_ID", banner.getBookId());
                intent.putExtra("BOOK_PUBLISHER", "");
                intent.putExtra("RELATED_BOOKS", "");
                intent.putExtra("BEST_BOOKS", "");
                intent.putExtra("BOOK_IMAGE", "");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else if (bookId.equalsIgnoreCase("GoToStore")) {
                // The action is appended to the library base URL only so its query can be parsed;
                // an action ending in "?level=Class-10&syllabus=State-Board" yields "Class 10" and
                // "State Board". If either parameter is absent, replace throws, the catch below
                // absorbs it, and the tap has no effect.
                Uri uri = Uri.parse(ApiEndpoints.wsLibraryBaseUrl + banner.getAction());
                String examDate = uri.getQueryParameter("level");
                String syllabusOfBook = uri.getQueryParameter("syllabus");
                ((WSLandingActivity) getActivity()).setevelAndSyllabusActionDateFunction(examDate.replace("-", " "), syllabusOfBook.replace("-", " "));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a bottom-tab index to the host captured in onAttach; the store uses 1 and study
     * groups uses 2.
     */
    public void OnBottomNavigationChange(int position) {
        bottomNavigationChangeListener.OnBottomNavigationChangeListener(position);
    }


    /**
     * Routes a tapped entry by its type key. An empty key does nothing, and any key not matched
     * below is treated as an institute id, opening the library on that institute with its batch
     * and name.
     */
    public void onItemClicked(TypedEntry itemText, String itemType, String batchId, int position) {
        if (!itemType.isEmpty()) {
            Intent intent;
            switch (itemType) {

                case "dailyTest":
                    intent = new Intent(getActivity(), WSDailyTestActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                    break;
                case "mylibrary":
                    intent = new Intent(mContext, LibraryActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP reuses a LibraryActivity already in the
                    // task instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("NavigateMyLibrary", true);
                    intent.putExtra("Type", "new_ui");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;
                case "myHistory":
                    intent = new Intent(mContext, HistoryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("Type", "new_ui");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;
                case "trophyRoom":
                    intent = new Intent(mContext, TrophyRoomActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("Type", "new_ui");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;
                case "myTodoList":

                    intent = new Intent(getActivity(), WSToDoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("isAddToDo", false);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;
                case "myNotes":
                    intent = new Intent(getActivity(), WSResourceWebview.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("Resource", "notes");
                    // Started through the activity rather than the fragment, so the result for
                    // request code 101 goes to the host activity's onActivityResult. Flashcards
                    // use 100 the same way, while current affairs uses the fragment's own
                    // startActivityForResult with 102.
                    getActivity().startActivityForResult(intent, 101);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;
                case "myVideos":
                    intent = new Intent(getActivity(), WSResourceWebview.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("Resource", "videos");
                    getActivity().startActivityForResult(intent, 101);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;
                case "myMCQs":
                    intent = new Intent(getActivity(), WSResourceWebview.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("Resource", "tests");
                    getActivity().startActivityForResult(intent, 101);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;
                case "myFlashcards":

                    intent = new Intent(getActivity(), WSFlashCardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivityForResult(intent, 100);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;

                case "testGenerator":
                    intent = new Intent(getActivity(), GenerateTestActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;

                case "ebookStore":
                    // Store opens as bottom tab 1 in the host rather than as a new activity.
                    OnBottomNavigationChange(1);

                    break;
                case "accesscode":
                    // The access-code sheet opens only when online, and redemption checks
                    // connectivity again on submit.
                    if (new InternetConnectionChecker().isNetworkConnected(getActivity())) {
                        ShowAccessCodeDialog();
                    } else {
                        Toast.makeText(getActivity(), "Device is offline, please check you internet", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "Study Groups":
                    OnBottomNavigationChange(2);
                    break;
                // Groups Wall is accepted as a key but does nothing, which keeps it out of the
                // institute default branch.
                case "Groups Wall":
                    break;
                case "currentAffairs":
                    intent = new Intent(getActivity(), WSCurrentAffairsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivityForResult(intent, 102);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;

                case FUN_AND_LEARN:
                    intent = new Intent(mContext, MoreContentActivity.class);
                    intent.putExtra("Title", itemText.getName());
                    intent.putExtra("sectionName", FUN_AND_LEARN);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;
                case INFORMATION_CENTRE:

                    intent = new Intent(mContext, MoreContentActivity.class);
                    intent.putExtra("Title", itemText.getName());
                    intent.putExtra("sectionName", INFORMATION_CENTRE);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;
                case "Doubts":
                    intent = new Intent(getActivity(), DashboardDoubts.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;
                default:
                    intent = new Intent(mContext, LibraryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("Type", "new_ui");
                    intent.putExtra("NavigateMyInstitute", true);
                    intent.putExtra("InstitutionId", itemType);
                    intent.putExtra("InstitutionBatchId", batchId);
                    intent.putExtra("InstitutionName", itemText.getName());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    break;
            }
        }
    }

    /**
     * Shows the rating dialog when the stored open count is 3 or a multiple of 6 and the rating
     * status is "later": counts 3, 6, 12 and 18 qualify, while 4, 5 and 9 do not. Once the status
     * becomes "done", the dialog stops appearing.
     */
    @Override
    public void onResume() {
        try {
            // getChapterOpen is checked for null first, so the equality and modulo tests that
            // follow do not fail on a missing value.
            if (WonderPrefs.getInstance(mContext).getChapterOpen() != null
                    && (WonderPrefs.getInstance(mContext).getChapterOpen() == 3 || WonderPrefs.getInstance(mContext).getChapterOpen() % 6 == 0)
                    && WonderPrefs.getInstance(mContext).getRateUsStatus().equalsIgnoreCase("later")) {
                Log.d("showRatingDialog", "==================    " + WonderPrefs.getInstance(mContext).getChapterOpen() + "     " + WonderPrefs.getInstance(mContext).getRateUsStatus());
                showRatingDialog();
            }

            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Non-cancelable rating dialog that opens at 4 stars labelled "Very Good"; its buttons update
     * the counter and status that onResume checks.
     */
    private void showRatingDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);

            dialog.setCanceledOnTouchOutside(false);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.rate_us_dialog);

            TextView ratetitle = dialog.findViewById(R.id.RateAppTitle);
            ratetitle.setText("Rate The App");

            RatingBar ratingBarFeed = (RatingBar) dialog.findViewById(R.id.ratingBarFeed);
            final EditText editText = (EditText) dialog.findViewById(R.id.feedbackedittextRate);
            editText.setVisibility(View.GONE);
            TextView laterButton = (TextView) dialog.findViewById(R.id.text_later);
            TextView cancelButton = (TextView) dialog.findViewById(R.id.text_cancel);
            TextView submitFeedback = (TextView) dialog.findViewById(R.id.text_submit);
            TextView FeedText = (TextView) dialog.findViewById(R.id.text_feedback);

            List<String> list = new ArrayList<String>(Arrays.asList("Very Bad", "Not good", "Quite ok", "Very Good", "Excellent !!!"));
            FeedText.setText("" + list.get(3));
            // Label and stars are set together so the initial text matches 4 stars.
            ratingBarFeed.setRating(4.0f);
            ratingBarFeed.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    try {


                        // Star count maps to the label at index stars - 1, so 1 star gives "Very
                        // Bad" and 5 gives "Excellent !!!". The feedback box is visible only at 2
                        // stars or fewer.
                        FeedText.setText("" + list.get((int) ratingBarFeed.getRating() - 1));
                        if (ratingBar.getRating() <= 2) {
                            editText.setVisibility(View.VISIBLE);
                        } else {
                            editText.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Later and cancel both advance the counter by one and keep status "later", so
                    // the next onResume check uses the new count: 3 becomes 4, which does not
                    // qualify.
                    WonderPrefs.getInstance(mContext).setChapterOpen(WonderPrefs.getInstance(mContext).getChapterOpen() + 1);
                    WonderPrefs.getInstance(mContext).setRateUsStatus("later");
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WonderPrefs.getInstance(mContext).setChapterOpen(WonderPrefs.getInstance(mContext).getChapterOpen() + 1);
                    WonderPrefs.getInstance(mContext).setRateUsStatus("later");
                    dialog.dismiss();
                }
            });
            submitFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Status is set to "done" before validation, so even a low rating with empty
                    // text, which keeps the dialog open, stops onResume from showing the dialog
                    // again.
                    WonderPrefs.getInstance(mContext).setRateUsStatus("done");

                    // Low ratings need non-empty trimmed text, which is sent with the whole star
                    // count. Higher ratings close the dialog and open the store listing, falling
                    // back to the web page.
                    if (ratingBarFeed.getRating() <= 2) {
                        if (!editText.getText().toString().trim().isEmpty()) {
                            String s = String.valueOf((int) ratingBarFeed.getRating());
                            submitUserFeedBack(editText.getText().toString().trim(), s);

                            dialog.dismiss();
                        } else {
                            Toast.makeText(getContext(), "Please write us your probleam.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        dialog.dismiss();
                        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
                            startActivity(intent);
                        }
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends feedback text with a star string. On status ok it shows a thank-you dialog, on any
     * other status a toast, and on a failed request an error toast for its code. It uses
     * mainLoader, so setMainLoader must have been called first.
     */
    public void submitUserFeedBack(String message, String rating) {
        mainLoader.smoothToShow();
        RequestHelper requestHelper = new RequestHelper();
        requestHelper.submitFeedback(message, rating, new ResultListener() {
            @Override
            public void onWSResultFailed(String errorMessage, int errorCode) {
                mainLoader.smoothToHide();
                Utils.showErrorToast(mContext, errorCode);
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int responseCode) {
                mainLoader.smoothToHide();
                try {
                    // Only status ok counts as success; any other status takes the error toast
                    // branch.
                    if (response.optString("status").equalsIgnoreCase("ok")) {
                        final Dialog dialog = new Dialog(mContext);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setContentView(R.layout.dialog_feedback);
                        TextView feedbackTitle = dialog.findViewById(R.id.feedbackTitle);
                        feedbackTitle.setText(R.string.dashboard_feedback_text);

                        Button feedBackSubmitBtn = dialog.findViewById(R.id.feedbacksubmitbtn);
                        feedBackSubmitBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        Toast.makeText(mContext, "" + getResources().getString(R.string.dashboard_feedback_error_message), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * The host provides the loader shown during network work; this is the only place the field is
     * assigned, so every method using mainLoader needs this setter called first.
     */
    public void setMainLoader(AVLoadingIndicatorView mainLoader) {
        this.mainLoader = mainLoader;
    }

}
