package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderQuizFinder;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.utils.CustomBottomSheetBehavior;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.LoadingDialogHelper;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.IndiaStatesData;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.fragment.AssignmentFragment;
import com.mellevo.wonderpublish.views.fragment.DownloadedVideoFragment;
import com.mellevo.wonderpublish.views.fragment.FilterDialogFragment;
import com.mellevo.wonderpublish.views.fragment.FilterMainFragment;
import com.mellevo.wonderpublish.views.fragment.FilterOptionFragment;
import com.mellevo.wonderpublish.views.fragment.HomeFragment;
import com.mellevo.wonderpublish.views.fragment.LevelFragment;
import com.mellevo.wonderpublish.views.fragment.LibraryFragment;
import com.mellevo.wonderpublish.views.fragment.NotificationFragment;
import com.mellevo.wonderpublish.views.fragment.ProfileFragment;
import com.mellevo.wonderpublish.views.fragment.ShopFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenNumqsFragment;
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;
import com.mellevo.wonderpublish.views.fragment.UserTestFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends BaseActivity
        implements ShopFragment.OnFragmentInteractionListener, AssignmentFragment.OnFragmentInteractionListener,
        ProfileFragment.OnFragmentInteractionListener, TabLayout.d_2, SearchView.l,
        HomeFragment.OnFragmentInteractionListener, LevelFragment.OnFragmentInteractionListener,
        FilterDialogFragment.FilterDialogInterface, TestGeneratorFragment.OnFragmentInteractionListener,
        TestGenBooksFragment.OnFragmentInteractionListener, TestGenChapterFragment.OnFragmentInteractionListener,
        TestGenMCQTypeFragment.OnFragmentInteractionListener, TestGenNumqsFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener, UserTestFragment.OnFragmentInteractionListener,
        FilterMainFragment.OnFragmentInteractionListener, FilterOptionFragment.OnFragmentInteractionListener,
        NotificationFragment.OnFragmentInteraction, DownloadedVideoFragment.OnFragmentInteractionListener,
        View.OnClickListener, LibraryFragment.OnFragmentInteractionListener {

    private LoadingDialogHelper deepLinkLoader;

    private TestGenBooksFragment mTestGenBooksFrag;
    private TestGenChapterFragment mTestGenChapterFrag;
    private TestGenMCQTypeFragment mTestGenMCQTypeFrag;
    private TestGenNumqsFragment mTestGenNumqsFrag;

    private BroadcastReceiver notificationReceiver;
    private BroadcastReceiver notificationDeleteReceiver;
    private BroadcastReceiver notificationDismissReceiver;

    private RelativeLayout mTestGenBottomSheet;
    private BottomSheetBehavior testGenBooksBottomSheetBehavior;

    private CustomFragmentAdapter adapter;

    private TextView notificationTitleText;
    private CardView searchCardView;

    private static TabLayout mainBottomNavView;
    private CustomViewPager fragmentViewPager;
    private CustomFragmentAdapter fragmentAdapter;
    private ShopFragment mShopFragment;
    private LibraryFragment mLibraryFragment;
    private AssignmentFragment mAssignmentFragment;
    private ProfileFragment profileFragment;
    private DownloadedVideoFragment downloadedVideoFragment;
    private NotificationFragment mNotificationFragment;
    private TextView tabBadgeTxt;

    FlavorSettings flavorsSettingHelper;

    private CustomViewPager testGenViewPager;

    private List<String> purchasedBookIds;

    private com.google.android.gms.auth.api.signin.GoogleSignInClient mGoogleSignInClient;
    Boolean googleSignInStatus = false;

    class CustomBottomSheetCallBack extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            // Swiping is turned on only once the sheet reaches the expanded state, and only when
            // the behavior is the custom subclass; a plain BottomSheetBehavior is left as it is.
            if (newState == BottomSheetBehavior.STATE_EXPANDED && testGenBooksBottomSheetBehavior instanceof CustomBottomSheetBehavior) {
                ((CustomBottomSheetBehavior) testGenBooksBottomSheetBehavior).setSwipeable(true);
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {
        }
    }

    /**
     * Builds the bottom tabs from the flavor's tab_string resource. A tab is added whenever its
     * keyword appears anywhere in that string. The order of the checks below fixes each tab's
     * index, so reordering them moves the tabs.
     */
    private void setupFragmentSlide() {
        String flavorTabString = getResources().getString(R.string.tab_string);
        if (flavorTabString.contains("Shop")) {
            mShopFragment = new ShopFragment();
            fragmentAdapter.addFragment(mShopFragment, "Shop");
        }
        if (flavorTabString.contains("Library")) {
            mLibraryFragment = new LibraryFragment();
            fragmentAdapter.addFragment(mLibraryFragment, "Library");
        }
        if (flavorTabString.contains("Assignments")) {
            mAssignmentFragment = new AssignmentFragment();
            fragmentAdapter.addFragment(mAssignmentFragment, "Assignments");
        }
        if (flavorTabString.contains("Profile")) {
            profileFragment = new ProfileFragment();
            // This fragment is registered under the title "You", and the switch below matches on
            // that title.
            fragmentAdapter.addFragment(profileFragment, "You");
        }
        if (flavorTabString.contains("Notification")) {
            mNotificationFragment = new NotificationFragment();
            fragmentAdapter.addFragment(mNotificationFragment, "Notification");
        }
        if (flavorTabString.contains("Downloaded Video")) {
            downloadedVideoFragment = new DownloadedVideoFragment();
            fragmentAdapter.addFragment(downloadedVideoFragment, "Downloads");
        }

        fragmentViewPager.setAdapter(fragmentAdapter);
        fragmentAdapter.notifyDataSetChanged();

        mainBottomNavView.setupWithViewPager(fragmentViewPager);
        // The offscreen limit equals the tab count, so every tab fragment stays alive and keeps
        // its state while the user switches tabs.
        fragmentViewPager.setOffscreenPageLimit(mainBottomNavView.getTabCount());

        // Styling is chosen by page title, so each title string given to addFragment must match a
        // case label exactly.
        for (int i = 0; i < fragmentAdapter.getCount(); i++) {
            TabLayout.g_2 tabAt = mainBottomNavView.v(i);
            String title = fragmentAdapter.getPageTitle(i).toString();

            switch (title) {
                case "Shop":

                    if (getSupportActionBar() != null) {
                        getSupportActionBar().D(null);
                    }

                    searchCardView.setVisibility(View.GONE);
                    notificationTitleText.setVisibility(View.GONE);

                    //Tab title and icon setup
                    tabAt.q("shop");
                    tabAt.n(R.drawable.shop_tab_selector);
                    // This assumes child 0 of the TabLayout is the tab strip and that each tab
                    // view holds its label TextView at child index 1. A different layout would
                    // make these casts fail.
                    LinearLayout linearLyaoutShop = (LinearLayout) mainBottomNavView.getChildAt(0);
                    LinearLayout tabShop = (LinearLayout) linearLyaoutShop.getChildAt(i);
                    TextView secondTabTxtShop = (TextView) tabShop.getChildAt(1);
                    secondTabTxtShop.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
                    Typeface myTypefaceShop = Typeface.createFromAsset(getAssets(), "fonts/Rubik-Medium.ttf");
                    secondTabTxtShop.setTypeface(myTypefaceShop);
                    break;

                case "Library":

                    //Tab title and icon setup
                    tabAt.q("library");
                    tabAt.n(R.drawable.library_tab_selector);
                    LinearLayout linearLayoutLibrary = (LinearLayout) mainBottomNavView.getChildAt(0);
                    LinearLayout tabLibrary = (LinearLayout) linearLayoutLibrary.getChildAt(i);
                    TextView tabTextLibrary = (TextView) tabLibrary.getChildAt(1);
                    tabTextLibrary.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
                    Typeface myTypefaceLibrary = Typeface.createFromAsset(getAssets(), "fonts/Rubik-Regular.ttf");
                    tabTextLibrary.setTypeface(myTypefaceLibrary);
                    break;

                case "Assignments":
                    tabAt.q("assignments");
                    LinearLayout linearLayoutAssignments = (LinearLayout) mainBottomNavView.getChildAt(0);
                    LinearLayout tabAssignments = (LinearLayout) linearLayoutAssignments.getChildAt(i);
                    TextView tabTextAssignments = (TextView) tabAssignments.getChildAt(1);
                    Typeface myTypefaceAssignments = Typeface.createFromAsset(getAssets(), "fonts/Rubik-Regular.ttf");
                    tabTextAssignments.setTypeface(myTypefaceAssignments);
                    flavorsSettingHelper.setupTabView(tabAt, 2, tabTextAssignments);
                    break;

                case "Profile":
                    //tab title and icon setup
                    tabAt.q("profile");

                    LinearLayout linearLayoutProfile = (LinearLayout) mainBottomNavView.getChildAt(0);
                    LinearLayout tabProfile = (LinearLayout) linearLayoutProfile.getChildAt(i);
                    TextView tabTextProfile = (TextView) tabProfile.getChildAt(1);
                    Typeface myTypefaceProfile = Typeface.createFromAsset(getAssets(), "fonts/Rubik-Medium.ttf");
                    tabTextProfile.setTypeface(myTypefaceProfile);
                    flavorsSettingHelper.setupTabView(tabAt, 3, tabTextProfile);
                    break;
                case "You":
                    //tab title and icon setup
                    tabAt.q("profile");

                    LinearLayout linearLayoutYou = (LinearLayout) mainBottomNavView.getChildAt(0);
                    LinearLayout tabYou = (LinearLayout) linearLayoutYou.getChildAt(i);
                    TextView tabTextYou = (TextView) tabYou.getChildAt(1);
                    Typeface myTypefaceYou = Typeface.createFromAsset(getAssets(), "fonts/Rubik-Medium.ttf");
                    tabTextYou.setTypeface(myTypefaceYou);
                    flavorsSettingHelper.setupTabView(tabAt, 3, tabTextYou);
                    break;
                case "Notification":

                    tabAt.q("notification");
                    // The notification tab uses a custom view so it can show a badge. Its views
                    // are therefore looked up on that custom view rather than through the tab
                    // strip.
                    tabAt.l(R.layout.notification_tab_view);
                    tabBadgeTxt = tabAt.c().findViewById(R.id.tabBadgeTxt);

                    AppCompatImageView icon = tabAt.c().findViewById(R.id.tabIcon);

                    TextView tabTitleTxt = tabAt.c().findViewById(R.id.tabTitleTxt);
                    tabTitleTxt.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
                    Typeface myTypefaceNotification = Typeface.createFromAsset(getAssets(), "fonts/Rubik-Medium.ttf");
                    tabTitleTxt.setTypeface(myTypefaceNotification);
                    icon.setImageResource(R.drawable.notification_tab_selector);
                    // The three receivers are registered only when the notification tab exists, so
                    // any code that unregisters them has to allow for them being null.
                    notificationReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            refreshNotificationBadge();
                        }
                    };
                    registerReceiver(notificationReceiver, new IntentFilter("notificationReceiver"));
                    notificationDismissReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            notificationDismissed();
                        }
                    };
                    registerReceiver(notificationDismissReceiver, new IntentFilter("notificationDismiss"));
                    notificationDeleteReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // mNotificationFragment is always set here, because this receiver is
                            // only created inside the branch that builds the notification tab.
                            mNotificationFragment.onReceiveNotification();
                            notificationDismissed();
                            WSFirebaseMessagingService messagingService = new WSFirebaseMessagingService(MainActivity.this);
                            messagingService.cancelAllNotifications(MainActivity.this);
                        }
                    };
                    registerReceiver(notificationDeleteReceiver, new IntentFilter("notificationDelete"));
                    break;

                case "Downloads":
                    searchCardView.setVisibility(View.GONE);
                    notificationTitleText.setVisibility(View.GONE);

                    tabAt.q("video");
                    tabAt.n(R.drawable.video_tab_selector);
                    LinearLayout linearLayoutDownloads = (LinearLayout) mainBottomNavView.getChildAt(0);
                    LinearLayout tabDownloads = (LinearLayout) linearLayoutDownloads.getChildAt(i);
                    TextView tabTextDownloads = (TextView) tabDownloads.getChildAt(1);
                    tabTextDownloads.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
                    Typeface myTypefaceDownloads = Typeface.createFromAsset(getAssets(), "fonts/Rubik-Medium.ttf");
                    tabTextDownloads.setTypeface(myTypefaceDownloads);
                    break;
            }
        }

        // The listener is attached after all tabs are styled, so the setup above does not trigger
        // tab-selection callbacks.
        mainBottomNavView.b(this);

        // With a single tab the bar is hidden and the pager padding reserved for it is removed.
        if (fragmentAdapter.getCount() == 1) {
            fragmentViewPager.setPadding(0, 0, 0, 0);
            mainBottomNavView.setVisibility(View.GONE);
        }
    }

    /**
     * Indexes tabs 0, 1 and 2 directly, so it needs at least three tabs to exist.
     */
    private void showFeatures() {

        // highlights the first three tabs one after another
        new c.c.a.c_2(this)

                .a(true)

                .e(
                        // first sequence
                        c.c.a.b_2.l(mainBottomNavView.v(0).h, "Shop", "Search and browse the books.")
                                .o(R.color.colorAccent)
                                .n(0.9f)
                                .q(R.color.white)
                                .y(20)
                                .w(R.color.white)
                                .f(10)
                                .d(android.R.color.holo_red_dark)
                                .t(R.color.white)
                                .u(Typeface.SANS_SERIF)
                                .h(R.color.black)
                                .k(true)
                                .b(true)
                                .v(true)
                                .s(40),

                        // second sequence
                        c.c.a.b_2.l(mainBottomNavView.v(1).h, "Library", "See your added books here.")
                                .o(R.color.colorAccent)
                                .n(0.9f)
                                .q(R.color.white)
                                .y(20)
                                .w(R.color.white)
                                .f(10)
                                .d(android.R.color.holo_red_dark)
                                .t(R.color.white)
                                .u(Typeface.SANS_SERIF)
                                .h(R.color.black)
                                .k(true)
                                .b(true)
                                .v(true)
                                .s(40),

                        // third sequence
                        c.c.a.b_2.l(mainBottomNavView.v(2).h, "Your profile", "Maintain your account here.")
                                .o(R.color.colorAccent)
                                .n(0.9f)
                                .q(R.color.white)
                                .y(20)
                                .w(R.color.white)
                                .f(10)
                                .d(R.color.white)
                                .t(R.color.white)
                                .u(Typeface.SANS_SERIF)
                                .h(R.color.black)
                                .k(true)
                                .b(true)
                                .v(true)
                                .s(40))

                .b(new c.c.a.c_2.b_2() {
                    @Override
                    public void onSequenceFinish() {
                    }

                    @Override
                    public void onSequenceCanceled(c.c.a.b_2 target) {
                    }

                    @Override
                    public void onSequenceStep(c.c.a.b_2 target, boolean clicked) {
                    }
                }).d();

    }

    private void showLocationDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final String rationale = "Go to settings to enable location to improve experience?";

        builder.h(rationale);
        builder.n("Setting", null);
        builder.q("Enable Location");
        builder.i(getString(R.string.crop__cancel), null);

        androidx.appcompat.app.AlertDialog dialog = builder.a();
        dialog.show();

        // Button listeners can only be attached after show(), because the dialog creates its
        // buttons then. Replacing the default listener keeps the dialog open until a handler
        // dismisses it.
        dialog.e(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> onLocationSettingClicked(dialog, view));
        dialog.e(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    private void showLogoutDialog() {

        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onLogoutDialogClicked(dialog, which);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String tabType = flavorsSettingHelper.getDisplayName();

        builder.setTitle(String.format("Logout %s?", tabType));
        builder.setMessage("All downloaded data will be cleared from this device\nAre you sure you want to logout?").setPositiveButton("YES", dialogClickListener)
                .setNegativeButton("NO", dialogClickListener).show();
    }

    /**
     * The book list is handed over through an application slot rather than the intent.
     * SearchActivity must read it from SLOT_ONE.
     */
    private void showResultScreen(List<WonderBook> bookList, String query) {
        WonderQuizFinder bookQuizFinder = new WonderQuizFinder(bookList);
        WonderPublishApplication.getInstance().setSlotData(bookQuizFinder, WonderPublishApplication.SLOT_ONE);

        Intent searchIntent = new Intent(MainActivity.this, SearchActivity.class);
        // This cast needs purchasedBookIds to actually be an ArrayList.
        searchIntent.putStringArrayListExtra("purchaseBookIds", (ArrayList<String>) purchasedBookIds);
        searchIntent.putExtra("screenType", "result");
        searchIntent.putExtra("query", query);
        startActivity(searchIntent);
    }

    private void showSessionExceedDialog(String logoutMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.login_limit_title);
        // Empty, "null" and "0" are all treated as having no logout message, which selects the web
        // description instead. logoutMsg itself must not be null.
        if (!logoutMsg.isEmpty() && !logoutMsg.equalsIgnoreCase("null") && !logoutMsg.equalsIgnoreCase("0")) {
            builder.setMessage(R.string.login_limit_desc);
        } else {
            builder.setMessage(R.string.login_limit_web_desc);
        }
        builder.setPositiveButton("CONTACT US", null);
        builder.setNegativeButton("CANCEL", null);

        AlertDialog dialog = builder.create();
        dialog.show();
        // Listeners are attached after show() for the same reason as in showLocationDialog, so
        // CONTACT US runs its handler instead of closing the dialog straight away.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> onContactUsClicked(dialog, view));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view -> dialog.dismiss());
    }

    private void showUpdateUserDetailsDialog() {
        IndiaStatesData statesInfo = new IndiaStatesData(this);
        final Dialog stateDistrictDialog = new Dialog(this);
        stateDistrictDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so it closes only through the update handler.
        stateDistrictDialog.setCancelable(false);
        stateDistrictDialog.setContentView(R.layout.custom_state_district_dialog);

        AppCompatSpinner stateSpinner = stateDistrictDialog.findViewById(R.id.stateSpinner);
        AppCompatSpinner districtSpinner = stateDistrictDialog.findViewById(R.id.districtSpinner);
        TextView errorTxt = stateDistrictDialog.findViewById(R.id.errorTxt);
        Button updateBtn = stateDistrictDialog.findViewById(R.id.updateBtn);

        //set state adapter
        List<String> stateList = new ArrayList<>(statesInfo.getStates());
        Collections.sort(stateList, String::compareToIgnoreCase);
        // The hint goes at index 0 after sorting, so it stays first. Position 0 therefore never
        // refers to a real state.
        stateList.add(0, "Select State");
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, stateList);
        stateSpinner.setAdapter(stateAdapter);

        //set district adapter
        List<String> districtList = new ArrayList<>();
        districtList.add(0, "Select District");
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, districtList);
        districtSpinner.setAdapter(districtAdapter);
        districtSpinner.setEnabled(false);

        AdapterView.OnItemSelectedListener stateListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner fires this once when it is first set up. Comparing against the
                // stored state skips re-selecting the same entry, which would otherwise reset the
                // district.
                if (!stateList.get(position).equalsIgnoreCase(statesInfo.getState())) {
                    statesInfo.setState(stateList.get(position));

                    // This compares against the select_state resource, not the literal hint added
                    // above, so the two must stay identical.
                    if (String.valueOf(stateSpinner.getSelectedItem()).equalsIgnoreCase(getString(R.string.select_state))) { // if user selects select state hint
                        districtList.clear();
                        districtList.add(0, "Select District");
                        districtAdapter.notifyDataSetChanged();
                        districtSpinner.setEnabled(false);
                        statesInfo.setDistrict(null);
                    } else {
                        districtSpinner.setEnabled(true);

                        // ArrayAdapter.clear() also empties districtList, which backs it. That
                        // removes the "Select District" hint, so for a real state index 0 is the
                        // first district.
                        districtAdapter.clear();
                        districtList.addAll(statesInfo.getDistricts(statesInfo.getState()));
                        districtAdapter.notifyDataSetChanged();
                        districtSpinner.setSelection(0);
                        // The first district becomes the default. getDistricts must return at
                        // least one entry for this state, or get(0) throws.
                        statesInfo.setDistrict(districtList.get(0));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        stateSpinner.setOnItemSelectedListener(stateListener);


        AdapterView.OnItemSelectedListener districtListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The bounds check guards against a position left over from before the list was
                // cleared and refilled.
                if (position < districtList.size()) {
                    statesInfo.setDistrict(districtList.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        districtSpinner.setOnItemSelectedListener(districtListener);

        updateBtn.setOnClickListener(view -> onUpdateDetailsClicked(statesInfo, errorTxt, stateDistrictDialog, view));

        stateDistrictDialog.show();
        // The window size is set after show(), so the full-width layout is applied to the window
        // the dialog actually creates.
        Window window = stateDistrictDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        Log.e("MainActivity", "Starting google login");
        // The flag is set before launching, so the result path can tell that a Google sign-in is
        // in progress.
        googleSignInStatus = true;
        // Request code 111 must match the one checked when the sign-in result comes back.
        startActivityForResult(signInIntent, 111);
    }

    private void startStopDeepLinkLoader(boolean loaderVisibleState) {
        if (loaderVisibleState) {
            // The loader is created lazily on both paths, so dismissing before anything was shown
            // never meets a null helper.
            if (deepLinkLoader == null) {
                deepLinkLoader = new LoadingDialogHelper(this);
            }
            deepLinkLoader.showLoader("deepLink");
        } else {
            if (deepLinkLoader == null) {
                deepLinkLoader = new LoadingDialogHelper(this);
            }
            deepLinkLoader.dismissDialog();
        }
    }


    /**
     * The bottom tabs are hidden while the test generator sheet is shown.
     */
    private void startTestGen(String type) {
        mainBottomNavView.setVisibility(View.GONE);
        mTestGenBottomSheet = findViewById(R.id.testgenlayoutcontainer);
        testGenViewPager = mTestGenBottomSheet.findViewById(R.id.testgencontainer);
        testGenBooksBottomSheetBehavior = BottomSheetBehavior.from(mTestGenBottomSheet);
        testGenBooksBottomSheetBehavior.Q(true);
        testGenBooksBottomSheetBehavior.T(BottomSheetBehavior.STATE_EXPANDED);
        testGenBooksBottomSheetBehavior.O(new CustomBottomSheetCallBack());

        // A fresh adapter is built on every call, but the four fragments are created only once and
        // then reused. Pages keep their instances across repeated starts, while type only takes
        // effect on first creation.
        adapter = new CustomFragmentAdapter(getSupportFragmentManager());
        if (mTestGenBooksFrag == null) {
            mTestGenBooksFrag = TestGenBooksFragment.newInstance(type, "");
        }
        if (mTestGenChapterFrag == null) {
            mTestGenChapterFrag = TestGenChapterFragment.newInstance(type, "");
        }
        if (mTestGenMCQTypeFrag == null) {
            mTestGenMCQTypeFrag = TestGenMCQTypeFragment.newInstance(type, "");
        }
        if (mTestGenNumqsFrag == null) {
            mTestGenNumqsFrag = new TestGenNumqsFragment();
        }

        // The order of addition is the step order of the wizard. Paging is disabled, so pages
        // change only when the code moves them.
        adapter.addFragment(mTestGenBooksFrag, "");
        adapter.addFragment(mTestGenChapterFrag, "");
        adapter.addFragment(mTestGenMCQTypeFrag, "");
        adapter.addFragment(mTestGenNumqsFrag, "");

        testGenViewPager.setPagingEnabled(false);
        testGenViewPager.setAdapter(adapter);
        // A limit of 4 covers all four steps, so none of them is destroyed while the sheet is
        // open.
        testGenViewPager.setOffscreenPageLimit(4);
    }

    private void stopAudio() {
        // Acts only while the service is running. The stored playing-audio marker is cleared
        // before the stop action is sent.
        if (AudioPlayerService.isServiceRunning) {
            Mellevo.getInstance().getDatabaseHelper().setPlayingAudio("");
            Intent intent = new Intent(MainActivity.this, AudioPlayerService.class);
            intent.setAction("Stop_Service");
            Util.startForegroundService(MainActivity.this, intent);
        }
    }

}
