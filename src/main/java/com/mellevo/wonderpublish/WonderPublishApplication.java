/*
 * Sets up the application process and holds state that other parts of the app share. onCreate
 * registers this object as the singleton, applies fonts, library and crash-screen settings, and
 * then replaces the default uncaught exception handler. Four quiz slots hold WonderQuizFinder data
 * keyed by the SLOT constants, and public static flags carry screen and sync state between
 * activities. Session changes go through a WonderPrefs that is built on first use. A crash ends by
 * relaunching either the login screen or the landing screen, and then the process exits.
 */
package com.mellevo.wonderpublish;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.util.Log;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.models.WonderQuizFinder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mellevo.wonderpublish.utils.FontOverrider;
import com.mellevo.wonderpublish.views.activity.CustomErrorActivity;
import com.mellevo.wonderpublish.views.activity.MainActivity;
import com.mellevo.wonderpublish.views.activity.NewLoginActivity;
import com.mellevo.wonderpublish.views.activity.NewSplashScreen;

import drift.com.drift.Drift;

import net.danlew.android.joda.JodaTimeAndroid;

public class WonderPublishApplication extends androidx.multidex.MultiDexApplication  {

    private WonderQuizFinder slotZeroData;

    private WonderQuizFinder slotOneData;

    private WonderQuizFinder slotTwoData;

    private Context appContext;

    /**
     * Built on first use from appContext, so a first call before onCreate has set that field
     * passes a null context.
     */
    private WonderPrefs sessionManager = null;

    /**
     * The tab index handed to the landing screen when the app relaunches after a crash; it is read
     * when the crash happens, so the value set last wins.
     */
    public static Integer relaunchTab = 0;

    private void configureStrictMode() {
        // permitAll drops every StrictMode check on the calling thread, which is the main thread
        // when this is called from onCreate.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    public static int getSelectedTab() {
        return selectedTab;
    }

    public static final Integer SLOT_ZERO = 0;

    public static final Integer SLOT_ONE = 1;

    public static final Integer SLOT_TWO = 2;

    public static final Integer SLOT_THREE = 3;

    public static final Boolean FALSE_FLAG = Boolean.valueOf(false);

    public static String selectedSection = "";
    public static boolean isRunning = false;
    public static boolean isActive = true;
    public static boolean isVisible = true;
    public static boolean isLoading = false;

    private static WonderPublishApplication instance = null;

    public static void setSelectedTab(int selectedTab) {
        WonderPublishApplication.selectedTab = selectedTab;
    }

    private static int selectedTab = 0;

    public static boolean isSyncing = false;

    public static boolean isOffline = false;

    public static boolean isPaused = false;

    public static boolean isRefreshing = false;

    public static boolean isUpdating = false;

    public static boolean isDownloading = false;

    /**
     * The running application once onCreate has registered it; a bare instance, without a
     * context, only if nothing has started the application yet.
     */
    public static WonderPublishApplication getInstance() {
        // onCreate overwrites instance with the real application, so a bare instance created here
        // before that is dropped, together with anything stored in it.
        if (instance == null) {
            instance = new WonderPublishApplication();
            instance.slotZeroData = null;
            instance.slotOneData = null;
        }
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run this early, before classes from secondary dex files are
        // loaded.
        androidx.multidex.MultiDex.install(this);
    }

    /**
     * Slot numbers other than 0 to 3 return null.
     */
    public WonderQuizFinder getSlotData(Integer slot) {
        if (SLOT_ZERO == slot) {
            return slotZeroData;
        }

        if (SLOT_ONE == slot) {
            return slotOneData;
        }

        if (SLOT_TWO == slot) {
            return slotTwoData;
        }

        if (SLOT_THREE == slot) {
            return slotThreeData;
        }

        return null;
    }

    public Context getAppContext() {
        return this.appContext;
    }

    public WonderPrefs getSessionManager() {
        if (sessionManager == null) {
            sessionManager = WonderPrefs.getInstance(appContext);
        }

        return sessionManager;
    }

    /**
     * Here slot is an int, so each comparison unboxes the constant; a slot outside 0 to 3 changes
     * nothing.
     */
    public void setSlotData(WonderQuizFinder data, int slot) {
        if (SLOT_ZERO == slot) {
            slotZeroData = data;
        }

        if (SLOT_ONE == slot) {
            slotOneData = data;
        }

        if (SLOT_TWO == slot) {
            slotTwoData = data;
        }

        if (SLOT_THREE == slot) {
            slotThreeData = data;
        }
    }

    public void setAppContext(Context mAppContext) {
        this.appContext = mAppContext;
    }

    public void updateSession(Boolean isLoggedIn, String userName) {
        // siteMst is read before clearSession and written back at the end, so the site setting
        // survives a logout; on login it is written back unchanged.
        String siteMst = getSessionManager().getSiteMst();
        // A null isLoggedIn throws NullPointerException when it is unboxed here.
        if (isLoggedIn) {
            getSessionManager().setUserName(userName);
        } else {
            getSessionManager().clearSession();
            // Only slot zero's item list is emptied on logout; the other slots keep their data.
            if (slotZeroData != null) {
                if (slotZeroData.getItems() != null) {
                    slotZeroData.getItems().clear();
                }
            }

            // An empty or missing value becomes {} before it is stored.
            if (siteMst == null || siteMst.toString().isEmpty() || siteMst.toString().equalsIgnoreCase("")) {
                siteMst = "{}";
            }
        }
        getSessionManager().setSiteMst(siteMst);
    }

    private WonderQuizFinder slotThreeData;

    public static boolean isReferenceActivityLaunching = false;

    public static boolean isPostLinkShared = false;

    public static String sharedPostLink = "";

    public static boolean isShopDataAvailable = false;

    public static boolean isTestGenActive = false;

    public static boolean isTestGenRequest = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that getInstance returns this object from here on instead of creating a
        // bare one.
        instance = this;
        appContext = getApplicationContext();
        com.android.wslibrary.processing.ProcessingSetup.init();
        FontOverrider.overrideFont(this, "DEFAULT", "fonts/Barlow-Regular.ttf");
        FontOverrider.overrideFont(this, "MONOSPACE", "fonts/Merriweather-Bold.ttf");
        FontOverrider.overrideFont(this, "SERIF", "fonts/Rubik-Medium.ttf");
        FontOverrider.overrideFont(this, "SANS_SERIF", "fonts/Merriweather-Regular.ttf");
        configureStrictMode();
        JodaTimeAndroid.init(this);
        // The library is initialised before the lines below call its getInstance.
        Mellevo.init(this, "1");
        // The server URLs come from the string resources; the library reads them from these fields.
        Mellevo.getInstance().applyServerUrls(getString(R.string.wcbHostLive));
        Mellevo.getInstance().setAppName("Mellevo");

        // In the background a crash is handled silently; the error screen hides details but offers
        // a restart into NewSplashScreen, and crashes closer than 2000 ms apart are not shown
        // again.
        CaocConfig.Builder.create()
                .backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT)
                .showErrorDetails(false)
                .showRestartButton(true)
                .logErrorOnRestart(true)
                .trackActivities(true)
                .minTimeBetweenCrashesMs(2000)
                .restartActivity(NewSplashScreen.class)
                .errorActivity(CustomErrorActivity.class)
                .apply();

        // Register the app token with the support chat SDK
        Drift.setupDrift(this, "YOUR_APP_TOKEN");

        // This handler is installed last and replaces whatever default handler was set before it,
        // so an uncaught exception on any thread ends in handleUncaughtException.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            handleUncaughtException(thread, throwable);
        });
    }

    private void handleUncaughtException(Thread thread, Throwable e) {
        Log.e("WonderApplication", "Uncaught Exception: ", e);
        String relaunchMessage = "Something went wrong! Please try again.";
        // OutOfMemoryError gets its own message; every other throwable keeps the generic one.
        if (e instanceof OutOfMemoryError) {
            relaunchMessage = "Memory Overload! Unable to load more.";
        }


        // An access token equal to nil, ignoring case, sends the user to the login screen, which
        // gets no message or tab; any other token relaunches the landing screen.
        if (Mellevo.getInstance().getWonderPrefs().getAccessToken().equalsIgnoreCase("nil")) {
            // Restart on the login screen
            Intent intent1 = new Intent(this, NewLoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context and not from an activity.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
        } else {
            startMainActivity(relaunchMessage, relaunchTab);
        }

        // Crashlytics records the exception under the current user id before System.exit ends the
        // process with status 1.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(Mellevo.getInstance().getWonderPrefs().getUserId());
        crashlytics.recordException(e);
        System.exit(1);
    }

    private void startMainActivity(String relaunchMessage, Integer relaunchTab) {
        Class<?> cls = MainActivity.class;
        try {
            // The class named in the landing_screen_name string resource is used; if it cannot be
            // loaded, the error is logged and MainActivity stays the target.
            cls = Class.forName(getResources().getString(R.string.landing_screen_name));
        } catch (ClassNotFoundException cnfe) {
            Log.e("WonderApplication", "startMainActivity: ", cnfe);
        }

        Intent intent = new Intent(this, cls);
        intent.putExtra("relaunchMessage", relaunchMessage);
        intent.putExtra("relaunchTab", relaunchTab);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
