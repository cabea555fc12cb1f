/*
 * Signs the user out: it first logs the device or the session out on the server, then clears the
 * session held by the application, LoginManager, Razorpay Checkout and the Drift chat SDK. Other code
 * can construct it with a context and an optional loader, and the constructor starts the sign-out
 * at once; it can also be launched as an activity, where onCreate marks the logout as forced and
 * posts signOut. When a device id is stored, the device is logged out first and the session only
 * if that succeeds; otherwise the session is logged out directly. A full sign-out also
 * cancels video downloads, stops audio, deletes downloaded book and video folders in the
 * background and opens a login screen. A 401 failure gets the same cleanup without the file
 * deletion, and every failure hides the loader and shows an error toast.
 */
package com.mellevo.wonderpublish.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LoginUtils;
import com.android.wslibrary.chapter.RegistrationApi;
import com.android.wslibrary.prefs.WonderPrefs;
import com.facebook.login.LoginManager;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.razorpay.Checkout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.services.VideoDownloadService;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.views.PrefManager;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.MobileLoginActivity;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import drift.com.drift.Drift;

public class SignOutHelper extends AppCompatActivity {
    /**
     * Gives the login activity class used when the force_login resource is true; it is built from
     * the context when the caller passes null.
     */
    private FlavorSettings activityRouter;
    private GoogleSignInOptions googleSignInOptions;
    private Context context;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Read from PrefManager. A null, empty or literal "null" value counts as no device and selects
     * the token-only path.
     */
    private String deviceId;
    PrefManager prefManager;
    /**
     * False when constructed directly and true when launched as an activity; sent to the login
     * screen as the "isForceLogout" extra.
     */
    private boolean forceLogout;
    /**
     * Both are captured at the start of signOut and written back as the last logged user and time
     * once the session has been cleared.
     */
    private String savedUserId="";
    private String savedUserType="0";

    /**
     * Android needs a public no-argument constructor to create this as an activity; when it does,
     * onCreate sets the fields instead.
     */
    public SignOutHelper() {}

    /**
     * Removes three folders under the app's external files directory. If a book path exists as a
     * plain file, it is deleted directly; the video path is handled only when it is a directory.
     */
    private void deleteBooksData() {
        File booksFolder = new File(context.getExternalFilesDir(null)+
                "/.BooksMojo/");
        File booksFolder2 = new File(context.getExternalFilesDir(null)+
                "/.Books2Mojo/");

        File videoDownloadPath = new File(context.getExternalFilesDir(null)+
                  "/.Videos/");

        if(booksFolder2.exists() && booksFolder2.isDirectory()){
            deleteChildRecursive(booksFolder2);
        } else if(booksFolder2.exists()){
            booksFolder2.delete();
        }

        if(videoDownloadPath.exists() && videoDownloadPath.isDirectory()){
            deleteChildRecursive(videoDownloadPath);
        }

        if(booksFolder.exists() && booksFolder.isDirectory()){
            deleteChildRecursive(booksFolder);
        } else if(booksFolder.exists()){
            booksFolder.delete();
        }

    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory, and then removes
     * the root itself. Example: .Videos/a/b.mp4 deletes b.mp4, then a, then .Videos.
     */
    private void deleteChildRecursive(File dirToDel){
        if(!dirToDel.exists()){
            return;
        }
         if(dirToDel.isDirectory()){
             for(File dir : dirToDel.listFiles()){
                 deleteChildRecursive(dir);
             }
         }
         dirToDel.delete();
    }

    /**
     * Moves the folder deletion off the main thread. onPostExecute is empty and nothing waits for
     * it, so the login screen can open while files are still being deleted.
     */
    private class DeleteBooksTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unused) {
            deleteBooksData();
            return (null);
        }

        @Override
        protected void onPostExecute(Void unused) {
        }
    }

    /**
     * Sends the "cancelAll" action to VideoDownloadService. Any exception from startService is
     * printed and swallowed so the rest of the sign-out still runs.
     */
    private void cancelVideoDownloads(){
        try {
            Intent intent = new Intent(context, VideoDownloadService.class);
            intent.setAction("cancelAll");
            context.startService(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the sign-out as soon as it is constructed. A flow of "mobileFlow", in any case, runs
     * signOutFromMobile; any other value, including empty, runs signOut. flow must be non-null
     * because isEmpty is called on it.
     */
    public SignOutHelper(Context context, FlavorSettings flavorSettings,AVLoadingIndicatorView loaderView, String flow){
        this.context = context;
        this.activityRouter = flavorSettings;
        if(this.activityRouter == null){
            this.activityRouter = new FlavorSettings(context);
        }
        prefManager = new PrefManager(this.context);
        deviceId=prefManager.getDeviceID();
        this.loadingIndicator = loaderView;
        forceLogout = false;
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // The isEmpty test is redundant with equalsIgnoreCase but harmless; only an exact
        // case-insensitive match picks the mobile path.
        if(!flow.isEmpty() && flow.equalsIgnoreCase("mobileFlow")){
            signOutFromMobile();
        }else{
            signOut();
        }
    }

    /**
     * The activity only runs signOut. Posting to the main looper defers signOut until after
     * onCreate returns, and finish() is called at once, so the activity never shows any UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        prefManager = new PrefManager(this);
        deviceId = prefManager.getDeviceID();
        this.loadingIndicator = null;
        forceLogout = true;
        activityRouter = new FlavorSettings(context);
        new Handler(Looper.getMainLooper())
                .post(this::signOut);
        finish();
    }

    /**
     * Makes the same server calls as signOut but only clears the session stores. It deletes no
     * files, cancels no downloads, stops no audio and opens no login screen.
     */
    private void signOutFromMobile(){
        if(deviceId == null || deviceId.isEmpty() || deviceId.equalsIgnoreCase("null")){
            new LoginUtils().mobileLogout(WonderPrefs.getInstance(context).getAccessToken(), new ResultListener() {
                @Override
                public void onWSResultFailed(String result, int resultCode) {
                    // A 401 means the server rejected the session, so local state is cleared
                    // anyway; other codes leave the session intact and only show the toast.
                    if(resultCode==401){
                        WonderPublishApplication.getInstance().updateSession(false, "nil");
                        LoginManager.getInstance().logOut();
                        Checkout.clearUserData(context);
                        Drift.logout();
                    }
                    if(loadingIndicator!=null){
                        loadingIndicator.smoothToHide();
                    }
                    Utils.showErrorToast(context, resultCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject output, int resultCode) {
                    if(loadingIndicator!=null){
                        loadingIndicator.smoothToHide();
                    }
                    WonderPublishApplication.getInstance().updateSession(false, "nil");
                    LoginManager.getInstance().logOut();
                    Checkout.clearUserData(context);
                    Drift.logout();
                }
            });
        }else{
            // The session logout is nested in the device logout's success callback, so it runs
            // only after the device is logged out; a failed device logout never reaches it.
            RegistrationApi.logOutFromDevice(deviceId, new ResultListener() {
                @Override
                public void onWSResultFailed(String result, int resultCode) {

                    if(resultCode==401){
                        WonderPublishApplication.getInstance().updateSession(false, "nil");
                        LoginManager.getInstance().logOut();
                        Checkout.clearUserData(context);
                        Drift.logout();
                    }
                    if(loadingIndicator!=null){
                        loadingIndicator.smoothToHide();
                    }
                    Utils.showErrorToast(context, resultCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject output, int resultCode) {
                    // Runs before the session logout, inside the device logout's success path.
                    new WSFirebaseMessagingService(context).registerDeviceIfNeeded();
                    new LoginUtils().mobileLogout(WonderPrefs.getInstance(context).getAccessToken(), new ResultListener() {
                        @Override
                        public void onWSResultFailed(String result, int resultCode) {
                            if(resultCode==401){
                                WonderPublishApplication.getInstance().updateSession(false, "nil");
                                LoginManager.getInstance().logOut();
                                Checkout.clearUserData(context);
                                Drift.logout();
                            }
                            if(loadingIndicator!=null){
                                loadingIndicator.smoothToHide();
                            }
                            Utils.showErrorToast(context, resultCode);
                        }

                        @Override
                        public void onWSResultSuccess(JSONObject output, int resultCode) {
                            if(loadingIndicator!=null){
                                loadingIndicator.smoothToHide();
                            }
                            WonderPublishApplication.getInstance().updateSession(false, "nil");
                            LoginManager.getInstance().logOut();
                            Checkout.clearUserData(context);
                            Drift.logout();

                            deleteFirebaseToken();
                        }
                    });
                }
            });
        }

    }
    /**
     * The whole body is wrapped in a catch-all, so an exception thrown while the requests are
     * being set up is printed and the user stays signed in. Exceptions thrown later inside the
     * callbacks are not caught here.
     */
    private void signOut(){
        try {
            // Kept so they can be restored after the session is cleared
            savedUserId= WonderPrefs.getInstance(context).getUserId();
            savedUserType = WonderPrefs.getInstance(context).getLastAppLogedTime();
            // Uses the same device-id test as signOutFromMobile to pick the session-only path or the
            // device-then-session path.
            if(deviceId == null || deviceId.isEmpty() || deviceId.equalsIgnoreCase("null")){
                new LoginUtils().mobileLogout(WonderPrefs.getInstance(context).getAccessToken(), new ResultListener() {
                    @Override
                    public void onWSResultFailed(String result, int resultCode) {

                        // On a 401 this clears the session and redirects, but unlike success it
                        // does not delete downloaded files.
                        if(resultCode==401){
                            cancelVideoDownloads();
                            stopAudio();
                            WonderPublishApplication.getInstance().updateSession(false, "nil");
                            LoginManager.getInstance().logOut();
                            Checkout.clearUserData(context);
                            Drift.logout();
                            WonderPrefs.getInstance(context).setLastAppLogedUser(savedUserId);
                            WonderPrefs.getInstance(context).setLastAppLogedTime(savedUserType);
                            // force_login is checked first, so if both flags are true the flavor's
                            // login class wins. If neither is true no screen opens, but the
                            // context is still finished.
                            if (context.getResources().getBoolean(R.bool.force_login)) {
                                Intent intent = new Intent(context, activityRouter.getLoginClass());
                                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot
                                // return to screens from the signed-in session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("isForceLogout", forceLogout);
                                context.startActivity(intent);
                            } else if (context.getResources().getBoolean(R.bool.force_mobile_login)) {
                                Intent intent = new Intent(context, MobileLoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            }
                            ((Activity) context).finish();
                        }
                        // Runs for every failure code, including after a 401 redirect, so the
                        // loader is always hidden and a toast always appears.
                        if(loadingIndicator!=null){
                            loadingIndicator.smoothToHide();
                        }
                        Utils.showErrorToast(context, resultCode);
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject output, int resultCode) {

                        // File deletion starts first and runs in parallel with the cleanup that
                        // follows.
                        new DeleteBooksTask().execute();
                        cancelVideoDownloads();
                        stopAudio();
                        if(loadingIndicator!=null){
                            loadingIndicator.smoothToHide();
                        }
                        WonderPublishApplication.getInstance().updateSession(false, "nil");
                        LoginManager.getInstance().logOut();
                        Checkout.clearUserData(context);
                        Drift.logout();

                        WonderPrefs.getInstance(context).setLastAppLogedUser(savedUserId);
                        WonderPrefs.getInstance(context).setLastAppLogedTime(savedUserType);
                        if (context.getResources().getBoolean(R.bool.force_login)) {
                            Intent intent = new Intent(context, activityRouter.getLoginClass());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("isForceLogout", forceLogout);
                            context.startActivity(intent);
                        } else if (context.getResources().getBoolean(R.bool.force_mobile_login)) {
                            Intent intent = new Intent(context, MobileLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                        ((Activity) context).finish();
                    }
                });
            }else {
                // The device is logged out before the session; the nested session logout below
                // runs only if this call succeeds.
                RegistrationApi.logOutFromDevice(deviceId, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String result, int resultCode) {

                        // This 401 branch cancels downloads and stops audio, like the other 401
                        // branches.
                        if(resultCode==401){
                            cancelVideoDownloads();
                            stopAudio();
                            WonderPublishApplication.getInstance().updateSession(false, "nil");
                            LoginManager.getInstance().logOut();
                            Checkout.clearUserData(context);
                            Drift.logout();
                            WonderPrefs.getInstance(context).setLastAppLogedUser(savedUserId);
                            WonderPrefs.getInstance(context).setLastAppLogedTime(savedUserType);
                            if (context.getResources().getBoolean(R.bool.force_login)) {
                                Intent intent = new Intent(context, activityRouter.getLoginClass());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("isForceLogout", forceLogout);
                                context.startActivity(intent);
                            } else if (context.getResources().getBoolean(R.bool.force_mobile_login)) {
                                Intent intent = new Intent(context, MobileLoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            }
                            ((Activity) context).finish();
                        }
                        if(loadingIndicator!=null){
                            loadingIndicator.smoothToHide();
                        }
                        Utils.showErrorToast(context, resultCode);
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject output, int resultCode) {
                        // Firebase device registration happens before the session logout, as in
                        // signOutFromMobile.
                        new WSFirebaseMessagingService(context).registerDeviceIfNeeded();
                        new LoginUtils().mobileLogout(WonderPrefs.getInstance(context).getAccessToken(), new ResultListener() {
                            @Override
                            public void onWSResultFailed(String result, int resultCode) {
                                if(resultCode==401){
                                    stopAudio();
                                    cancelVideoDownloads();
                                    WonderPublishApplication.getInstance().updateSession(false, "nil");
                                    LoginManager.getInstance().logOut();
                                    Checkout.clearUserData(context);
                                    Drift.logout();
                                    WonderPrefs.getInstance(context).setLastAppLogedUser(savedUserId);
                                    WonderPrefs.getInstance(context).setLastAppLogedTime(savedUserType);
                                    if (context.getResources().getBoolean(R.bool.force_login)) {
                                        Intent intent = new Intent(context, activityRouter.getLoginClass());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("isForceLogout", forceLogout);
                                        context.startActivity(intent);
                                    } else if (context.getResources().getBoolean(R.bool.force_mobile_login)) {
                                        Intent intent = new Intent(context, MobileLoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);
                                    }
                                    ((Activity) context).finish();
                                }
                                if(loadingIndicator!=null){
                                    loadingIndicator.smoothToHide();
                                }
                                Utils.showErrorToast(context, resultCode);
                            }

                            @Override
                            public void onWSResultSuccess(JSONObject output, int resultCode) {

                                // This is the most complete path. It deletes files, stops
                                // downloads and audio, clears every session store, makes the
                                // FirebaseInstanceId call, restores the saved user fields and
                                // redirects.
                                new DeleteBooksTask().execute();
                                cancelVideoDownloads();
                                stopAudio();
                                if(loadingIndicator!=null){
                                    loadingIndicator.smoothToHide();
                                }
                                WonderPublishApplication.getInstance().updateSession(false, "nil");
                                LoginManager.getInstance().logOut();
                                Checkout.clearUserData(context);
                                Drift.logout();

                                // The restore and redirect below do not wait for the token's deletion.
                                deleteFirebaseToken();

                                WonderPrefs.getInstance(context).setLastAppLogedUser(savedUserId);
                                WonderPrefs.getInstance(context).setLastAppLogedTime(savedUserType);
                                if (context.getResources().getBoolean(R.bool.force_login)) {
                                    Intent intent = new Intent(context, activityRouter.getLoginClass());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("isForceLogout", forceLogout);
                                    context.startActivity(intent);
                                } else if (context.getResources().getBoolean(R.bool.force_mobile_login)) {
                                    Intent intent = new Intent(context, MobileLoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    context.startActivity(intent);
                                }
                                ((Activity) context).finish();
                            }
                        });
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The blocking FirebaseInstanceId call runs on its own thread. An IOException from it is only
     * logged, so the session that has already been cleared stays cleared.
     */
    private void deleteFirebaseToken() {
        new Thread(() -> {
            try {
                FirebaseInstanceId.getInstance().deleteToken(FirebaseInstanceId.getInstance().getId(), "FCM");
            } catch (IOException ioe) {
                Log.e("SignOutHelper", "IOException", ioe);
            }
        }).start();
    }

    /**
     * Acts only when the static AudioPlayerService.isPlayerActive flag is set. ExoPlayer's
     * Util.startForegroundService uses startForegroundService on API 26+ and startService below
     * that to deliver "Stop_Service".
     */
    private void stopAudio(){
        if(AudioPlayerService.isPlayerActive) {
            Intent intentPlayerService = new Intent(context, AudioPlayerService.class);
            intentPlayerService.setAction("Stop_Service");
            Util.startForegroundService(context, intentPlayerService);
        }
    }
}
