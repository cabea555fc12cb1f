/*
 * Provides the shared base for the app's screens: it applies the saved language, marks the window
 * secure, inflates the subclass layout, and wires up a connectivity banner, a slow-response timer
 * for API calls and a 25-minute usage countdown. A connectivity broadcast receiver is registered
 * in onResume and unregistered in onPause. It drives the banner and the networkStatusChecker hook
 * that subclasses may override. The countdown also starts in onResume and is cancelled in onPause;
 * cancelling saves the elapsed seconds, and a finished run sends a summed total and then restarts.
 * Subclasses supply getLayoutResource and may wrap slow requests in startApiTimer/stopApiTimer.
 */
package com.mellevo.wonderpublish.views.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.LoginUtils;
import com.android.wslibrary.chapter.ConnectionSpeedTest;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.models.LabelHolder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.util.ServerTimeHelper;
import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.LocaleContextWrapper;
import com.mellevo.wonderpublish.utils.SignOutHelper;
import com.mellevo.wonderpublish.utils.SnackbarHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    private IntentFilter intentFilter;
    private InternetConnectionChecker broadcastReceiver;
    private Handler apiTimeHandler;
    private boolean isAPiTimerRunning;
    private RelativeLayout networkLayout;
    /**
     * Static, so every activity shares one value: each onCreate reloads it from resources, and
     * tapping OK on the slow-connection snackbar sets it to 15 seconds.
     */
    private static int API_TIME_DURATION;
    private Dialog dialog;
    public SnackbarHelper customSnackBar;
    protected FlavorSettings flavorSettings;
    private WonderPrefs prefs;
    private RequestHelper userLogUpdate;
    private String date;
    private WSTextView txttimer;
    /**
     * Null until initCountDownTimer first runs, which needs a layout with R.id.txttimer.
     */
    private CountDownTimer AppUsageCountDownTimer;
    private ProgressBar progressBarView;
    private final int timerSeconds=0;
    /**
     * AppUsageTime holds the seconds elapsed in the current countdown run; initial_time holds the
     * run's starting length in milliseconds.
     */
    int AppUsageTime=0,initial_time=0;
    int progress = 1, endTime = 25 * 60; // 25 minutes in seconds
    /**
     * Set when a top snackbar from showApiCallTimeOutMsg appears, and cleared only when its OK
     * action is tapped. Until then, later timeout ticks show nothing new.
     */
    private boolean isShowingSnackBar;
    private RelativeLayout relativeLayoutTimer;

    @Override
    protected void attachBaseContext(Context context) {
        // Reads prefs from the incoming context because this runs before onCreate, before the
        // activity's own resources exist.
        WonderPrefs prefs = WonderPrefs.getInstance(context);
        Locale newLocale = new Locale(prefs.getUserLangPref());
        // Wrapping before super means every resource this activity resolves afterwards uses the
        // user's chosen language.
        Context contextWrapper = LocaleContextWrapper.wrap(context, newLocale);
        super.attachBaseContext(contextWrapper);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays for
            // every subclass.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

            customSnackBar = new SnackbarHelper(this, findViewById(android.R.id.content));

            flavorSettings = new FlavorSettings(this);

            // Resets the shared timeout to the resource value on each new screen. This also undoes
            // a 15-second override set by an earlier screen.
            API_TIME_DURATION = getResources().getInteger(R.integer.api_time_out_duration);

            // Must come before the findViewById calls below, or the banner, timer and progress
            // views would all be null.
            setContentView(getLayoutResource());

            prefs = WonderPrefs.getInstance(Mellevo.getInstance().getContext());

            Log.d("BaseActivity: ", prefs.getTokenStoredDate());

            date = prefs.getTokenStoredDate();

            apiTimeHandler = new Handler();

            dialog = new Dialog(this);

            userLogUpdate = new RequestHelper();

            // Generates a random key only once, when none is stored yet, and marks the first run
            // as done at the same moment.
            if (prefs.getKeys().isEmpty()) {
                prefs.setKeys(UUID.randomUUID().toString());
                prefs.setFirstRun(false);
            }

            networkLayout = (RelativeLayout) findViewById(R.id.noConnectionLayout);
            intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // Both the banner and the subclass hook get the live state on every connectivity
            // broadcast. Registration is tied to onResume/onPause.
            broadcastReceiver = new InternetConnectionChecker() {
                @Override
                public void onReceive(Context context, Intent arg1) {
                    netViewController(isNetworkAvailable());
                    networkStatusChecker(isNetworkAvailable());
                }
            };

            // The only case that shows the offline banner here is offline with the banner not
            // already visible. Every other combination takes the online path.
            netViewController(isNetworkAvailable() || networkLayout == null || networkLayout.getVisibility() == View.VISIBLE);

            txttimer = (WSTextView) findViewById(R.id.txttimer);
            
            relativeLayoutTimer = findViewById(R.id.layout_timer);

            progressBarView = findViewById(R.id.view_progress_bar);

            // Screens without the timer pill skip this. On screens that have it, a tap opens the
            // trophy dialog unless the trophy room is already active.
            if (relativeLayoutTimer != null) {
                relativeLayoutTimer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TrophyRoomActivity.isTrophyRoomActive) {
                            ShowTrophyDialog(txttimer.getText().toString());
                        }
                    }
                });
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling API for user actions
     * @param actionName
     */
    protected void logActions(HashMap<String,String> actionName){
        // Uses a fresh RequestHelper per call instead of the shared userLogUpdate field.
        RequestHelper request = new RequestHelper();
        request.postUserLog(actionName);
    }

    private boolean isTokenExpired(String date){
        DateTimeFormatter f = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
        LocalDateTime newLocal = f.parseLocalDateTime(LocalDateTime.now().toString(f));
        LocalDateTime old = LocalDateTime.parse(date, f);
        LocalDateTime changed = old.plusDays(2);
        return newLocal.isAfter(changed);
    }

    /**
     * Returns false when there is no active network at all, because getActiveNetworkInfo then
     * gives null.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Online: shows the online text, waits 1.5 s, fades the banner to alpha 0 over 1 s, then sets
     * it GONE, and flushes pending logs. Offline: shows the banner at once.
     */
    private void netViewController(boolean isInternetAvailable) {
        if (networkLayout == null) return;
        TextView errorView = (TextView) networkLayout.findViewById(R.id.errorTxt);
        if (isInternetAvailable) {
            errorView.setBackgroundColor(getResources().getColor(R.color.grant_permission_background));
            errorView.setText(R.string.internet_connection_online_text);
            errorView.setTextColor(getResources().getColor(R.color.white));
            networkLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    networkLayout.animate()
                            .setDuration(1000)
                            .alpha(0.0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    networkLayout.setVisibility(View.GONE);
                                }
                            });
                }
            }, 1500L);
            // Runs at once, without waiting for the fade, so queued user logs go out as soon as
            // connectivity returns.
            userLogUpdate.sendPendingLogs();
        } else {
            errorView.setBackgroundColor(getResources().getColor(R.color.quiz_wrong_selection));
            errorView.setTextColor(getResources().getColor(R.color.white));
            errorView.setText(R.string.internet_connection_offline_text);
            networkLayout.setVisibility(View.VISIBLE);
            // Restores full alpha with no delay, because an earlier fade leaves the banner
            // transparent. Clearing the listener stops an old fade's end callback from hiding it
            // again.
            networkLayout.animate()
                    .setDuration(0)
                    .alpha(1.0f)
                    .setListener(null);
        }
    }

    /**
     * Triggers when internet connection is available/not available
     *
     * @param isInternetAvailable
     */
    protected void networkStatusChecker(boolean isInternetAvailable) {

    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected abstract int getLayoutResource();

    @Override
    protected void onResume() {
        // Paired with unregisterReceiver in onPause, so the receiver is only live while the
        // activity is in the foreground.
        registerReceiver(broadcastReceiver, intentFilter);
        super.onResume();
        // The usage timer runs while a screen with the timer pill is in front.
        initCountDownTimer();
    }

    @Override
    protected void onPause() {
        // Unregistering before cancelTimer keeps this pairing balanced even if cancelling the
        // timer throws. That exception is caught inside cancelTimer anyway.
        unregisterReceiver(broadcastReceiver);
        cancelTimer();
        super.onPause();
    }


    /**
     * Repeats: after each API_TIME_DURATION it runs the speed check and re-posts itself until the
     * flag is cleared. The static duration is read on every re-post, so a change to 15 s applies
     * from the next cycle.
     */
    protected void startApiTimer() {
        isAPiTimerRunning = true;
        apiTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAPiTimerRunning) {
                    showApiCallTimeOutMsg();
                    apiTimeHandler.postDelayed(this, API_TIME_DURATION);
                }
            }
        }, API_TIME_DURATION);

    }

    /**
     * Clears the flag and removes any queued timer runnables, so none of them fire after this.
     */
    protected void stopApiTimer() {
        isAPiTimerRunning = false;
        apiTimeHandler.removeCallbacksAndMessages(null);
    }

    protected boolean isAPiTimerRunning() {
        return isAPiTimerRunning;
    }

    /**
     * Runs once after milliSeconds, and only if the flag is still set. It shares the flag and
     * handler with the repeating timer, so stopApiTimer cancels both kinds.
     */
    protected void startApiTimer(Runnable runnable, int milliSeconds) {
        isAPiTimerRunning = true;
        apiTimeHandler.postDelayed(() -> {
            if (isAPiTimerRunning) {
                runnable.run();
            }
        }, milliSeconds);
    }

    /**
     * Runs a connection speed check. A successful check shows the "taking more time" message; a
     * failed check shows the slow-connection message. On Lollipop and above these are indefinite
     * top snackbars; older versions show a toast each time.
     */
    private void showApiCallTimeOutMsg() {
        new ConnectionSpeedTest().check(new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject response, int responseCode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (isShowingSnackBar) return;
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.taking_more_time_than_expected_please_be_patient, Snackbar.LENGTH_INDEFINITE);
                    View snackBarView = snackbar.getView();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
                    params.gravity = Gravity.TOP;
                    snackBarView.setLayoutParams(params);
                    // Dismissing and clearing the flag lets a later timeout tick show a new
                    // snackbar.
                    snackbar.setAction("OK", view -> {
                        snackbar.dismiss();
                        isShowingSnackBar = false;
                    }).show();
                    isShowingSnackBar = true;
                } else {
                    Toast.makeText(BaseActivity.this, R.string.taking_more_time_than_expected_please_be_patient, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onWSResultFailed(String errorMsg, int responseCode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (isShowingSnackBar) return;
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.slow_internet_connection, Snackbar.LENGTH_INDEFINITE);
                    View snackBarView = snackbar.getView();

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
                    params.gravity = Gravity.TOP;
                    snackBarView.setLayoutParams(params);

                    snackbar.setAction("OK", view -> {
                        snackbar.dismiss();
                        // Shortens the shared repeat interval to 15000 ms for the rest of this
                        // screen's timer, and for any other screen until that screen's onCreate
                        // reloads it.
                        API_TIME_DURATION = 1000 * 15; // check again after 15 seconds
                        isShowingSnackBar = false;
                    }).show();
                    isShowingSnackBar = true;
                } else {
                    Toast.makeText(BaseActivity.this, R.string.slow_internet_connection, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Shows a non-cancelable session-expired dialog whose OK builds a SignOutHelper, dismisses,
     * and then calls the optional callback. If the window is gone, it falls back to an
     * application-context toast.
     */
    protected void showSessionTimeOutDialog(LoginSessionDialogInterface lsdi) {
        final String title = "Session Expired!";
        final String message = "Your Login Session has been expired. Please Login again";

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Passing null here and setting the real listener after show() is needed because getButton
        // returns null before the dialog is shown. The custom listener also stops the automatic
        // dismiss, so dismiss is called by hand.
        builder.setPositiveButton("OK", null);
        final AlertDialog sessionDialog = builder.create();
        sessionDialog.setCancelable(false);
        if (!isDestroyed() && !isFinishing()) {
            sessionDialog.show();
            Button okButton = sessionDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setOnClickListener(view -> {
                SignOutHelper signOutHelper = new SignOutHelper(BaseActivity.this, null, null, "");
                sessionDialog.dismiss();
                if (lsdi != null) {
                    lsdi.onOKClicked();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback run after the user confirms the session-expired dialog; it may be null.
     */
    interface LoginSessionDialogInterface {
        void onOKClicked();
    }

    /**
     * A top snackbar with an OK action, except for the "Please Wait..." message (compared ignoring
     * case), which gets no action and disappears after the long duration.
     */
    protected void showTopSnackBar(String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
            View snackBarView = snackbar.getView();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.CENTER;
            snackBarView.setLayoutParams(params);
            if (!message.equalsIgnoreCase("Please Wait...")) {
                snackbar.setAction("OK", view -> {
                    snackbar.dismiss();
                }).show();
            } else {
                snackbar.show();
            }
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets both max and secondary progress to endTime, so the secondary track fills the whole bar
     * behind the primary value. A layout without the progress bar throws here, and the exception
     * is swallowed.
     */
    public void setProgress(int progress, int endTime) {
        try {
            progressBarView.setMax(endTime);
            progressBarView.setSecondaryProgress(endTime);

            progressBarView.setProgress(progress);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Starts a one-second-tick countdown from the saved remaining milliseconds, or from 1500000 ms
     * (25 min) when the saved value is 0. A non-numeric saved value throws and is caught, leaving
     * no timer running.
     */
    private void initCountDownTimer() {
        try {
            if (txttimer == null) return;
            // Resume from the stored remaining time, or start a fresh 25 minute session
            int a =Integer.valueOf(prefs.getLastAppUsageTime());
            initial_time=a==0?1500000:a;
            AppUsageCountDownTimer = new CountDownTimer(initial_time, 1000) {
                @SuppressLint("SetTextI18n")
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        // Example: millisUntilFinished 1234567 is 1234 s, which gives minutes 20
                        // and seconds 34, so the text shows "20:34" and remainingSeconds is 1234.
                        int seconds = (int) (millisUntilFinished / 1000) % 60;
                        int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                        txttimer.setText("" + String.format("%02d", minutes) + ":"
                                + String.format("%02d", seconds));

                        // Plotted against endTime (1500), so the bar shrinks as time runs out.
                        int remainingSeconds=minutes*60+seconds;

                        setProgress(remainingSeconds,endTime);
                        // Saves the remaining time on every tick, so the next onResume resumes
                        // from here instead of restarting at 25 minutes.
                        prefs.setLastAppUsageTime(""+millisUntilFinished);
                        // Elapsed seconds in this run. Example: starting at 1500000 with 1234567
                        // left gives 265433/1000 = 265.
                        AppUsageTime= (int) ((initial_time-millisUntilFinished)/1000);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        // Resetting to "0" makes the restart below begin a fresh 1500000 ms run.
                        prefs.setLastAppUsageTime("0");
                        Log.e("Time used in sec",""+AppUsageTime);
                        setProgress(1,endTime);
                        showSessionCompleteToast();
                        // The finished session is kept with the earlier study time and sent; the
                        // server then grows a tree for it.
                        cancelTimer();
                        sendAppUseDataToServer();
                        // Restarts at once, so the countdown loops for as long as the activity
                        // stays resumed.
                        initCountDownTimer();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stops the countdown and saves this run's elapsed seconds under the server date. It is called
     * from onPause and after a run finishes.
     */
    private void cancelTimer() {
        try {
            Log.e("Time used in sec",""+AppUsageTime);
            if (AppUsageCountDownTimer != null) {
                AppUsageCountDownTimer.cancel();
            }

            String s = String.valueOf(ServerTimeHelper.getInstance().getServerTime());
            // Keeps the part before the first "T" of the server time, which is the date part of an
            // ISO-style timestamp.
            final String[] parts = s.split("T");
            new ChapterApi().saveAppUsage(parts[0], String.valueOf(AppUsageTime));
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    private void showSessionCompleteToast() {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_layout,
                    (ViewGroup) findViewById(R.id.toast_layout_root));
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.TOP, 0, 10);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds up the summary of every saved usage entry and sends the total with the caption of the
     * last entry. With a null or empty list, it sends 0 with a null date. Example: summaries "120"
     * and "300" send 420.
     */
    private void sendAppUseDataToServer() {
        int totalTime=0;
        String date=null;
        try {
            List<LabelHolder> timeUseList = new ChapterApi().getAppUsageList();
            if (timeUseList != null) {
                for (LabelHolder data : timeUseList
                ) {
                    date = data.getCaption();
                    String time = data.getSummary();
                    // A non-numeric summary throws here, and the catch skips the send entirely.
                    totalTime += Integer.parseInt(time);
                }
            }
            new ChapterApi().sendAppUsage(date, String.valueOf(totalTime));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the microphone is in use by another app.
     */
    private String audioRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return "no permission";
        }
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile("/dev/null");
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        try {
            recorder.prepare();
            recorder.start();
            Log.e("MediaRecorder", "start() successful: MIC is free");
            recorder.stop();
            recorder.release();
            return "not recording";
        } catch (RuntimeException | IOException e) {
            recorder.release();
            Log.e("MediaRecorder", "start() failed: MIC is busy");
            return "recording";
        }
    }

    private void showAudioRecordingAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Audio Recording")
                .setCancelable(false)
                .setMessage("Audio Recording Is Not Allowed!")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void internalLogin(String username, String password) {
        JSONObject credentials = new JSONObject();
        try {
            credentials.put("username", username);
            credentials.put("password", password);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        LoginUtils.login(credentials, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject response, int responseCode) {
                if (response.length() > 0) {
                    Mellevo.getInstance().getWonderPrefs().setAccessToken(response.optString("access_token"));
                }
                Log.d(TAG, "Login response received");
            }

            @Override
            public void onWSResultFailed(String errorMsg, int responseCode) {
            }
        });
    }

    /**
     * A boolean resource chooses between a mail chooser and the dialer. For the dialer, a contact
     * without "tel:" gets the prefix added, so "12345" becomes "tel:12345".
     */
    protected void openContact() {
        if (getResources().getBoolean(R.bool.send_mail_intent)) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", getResources().getString(R.string.contact), null));
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } else {
            Intent intent;
            if (getResources().getString(R.string.contact).contains("tel:"))
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(getResources().getString(R.string.contact)));
            else
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.contact)));
            startActivity(intent);
        }
    }
    /**
     * Shows the timer text and picks tree images from the minutes left: above 20 shows the start
     * tree, 11 to 20 the half tree, and 10 or fewer the full tree. For example, "15:42" gives 15,
     * so the half tree is shown.
     */
    private void ShowTrophyDialog(String txttimer){

        try {
            final Dialog dialogTrophy = new Dialog(this);
            dialogTrophy.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTrophy.setCancelable(false);
            dialogTrophy.setCanceledOnTouchOutside(false);
            dialogTrophy.setContentView(R.layout.dialog_trophyroom_info);

            TextView timeTitle = (TextView) dialogTrophy.findViewById(R.id.TrophyTimeLeftTitle);
            timeTitle.setText(txttimer);

            TextView treehelptext = (TextView) dialogTrophy.findViewById(R.id.usagelefttext);
            treehelptext.setText(getResources().getString(R.string.minutes_left_for_your_next_tree));

            TextView pomodoro_tree = (TextView) dialogTrophy.findViewById(R.id.TrophyTreeHelptext);
            pomodoro_tree.setText(getResources().getString(R.string.pomodo_tree));

            TextView pomodoro_garden = (TextView) dialogTrophy.findViewById(R.id.TrophyGardanHelptext);
            pomodoro_garden.setText(getResources().getString(R.string.pomodoro_garden));

            TextView pomodoro_forest = (TextView) dialogTrophy.findViewById(R.id.TrophyForeshHelptext);
            pomodoro_forest.setText(getResources().getString(R.string.pomodoro_forest));

            Button trophyroom = (Button) dialogTrophy.findViewById(R.id.BtnViewForest);

            ImageView close = (ImageView) dialogTrophy.findViewById(R.id.close_dialog);
            ImageView trophytree = (ImageView) dialogTrophy.findViewById(R.id.trophytree);
            ImageView trophytreeStart = (ImageView) dialogTrophy.findViewById(R.id.trophytreeStart);
            ImageView trophytreebg = (ImageView) dialogTrophy.findViewById(R.id.trophy_tree_bg);

            // Expects "MM:SS" text from onTick. If the first two characters are not digits, this
            // throws, and the catch leaves the dialog unshown.
            int mTime = Integer.parseInt(txttimer.substring(0, 2));
            if (mTime > 20) {
                trophytree.setVisibility(View.GONE);
                trophytreeStart.setVisibility(View.VISIBLE);
                trophytreeStart.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_trophy_tree_start));
                trophytreebg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_trophy_tree_start_bg));
            } else if (mTime > 10) {
                trophytree.setVisibility(View.VISIBLE);
                trophytreeStart.setVisibility(View.GONE);
                trophytree.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_trophy_tree));
                trophytreebg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_trophy_tree_half_bg));
            } else {
                trophytree.setVisibility(View.VISIBLE);
                trophytreeStart.setVisibility(View.GONE);
                trophytree.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_trophy_tree_full));
                trophytreebg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_trophy_tree_full_bg));

            }


            // Dismisses before navigating, so the dialog does not stay attached to this activity's
            // window behind the trophy room.
            trophyroom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTrophy.dismiss();
                    Intent intent = new Intent(BaseActivity.this, TrophyRoomActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTrophy.dismiss();
                }
            });

            dialogTrophy.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
