/*
 * Holds one process-wide Mellevo created by init from a Context and a token. Until init runs,
 * getInstance returns null. Afterwards the instance hands out that Context, a WonderPrefs built
 * lazily from it, and the token, which also serves as the site id. applyServerUrls reads string
 * resources through the stored Context and writes them into public static URL fields, so it needs
 * an instance obtained after init. The static fields stay null until it has run.
 */
package com.android.wslibrary;

import android.content.Context;

import com.android.wslibrary.prefs.WonderPrefs;

public final class Mellevo {

    /**
     * Stays null until the first init call, so getInstance returns null before then.
     */
    private static Mellevo instance = null;
    private Context context;
    /**
     * Set once, by init; getSessionToken and getSiteId both return this same value.
     */
    private String sessionToken = "";
    private WonderPrefs wonderPrefs = null;
    private String appName;
    /**
     * This field and the URL fields below are static, so all callers share whatever
     * applyServerUrls wrote last.
     */
    public static Servers server;

    public static String serverUrl;
    public static String currentServerUrl;
    public static String metaInfoBaseUrl;
    public static String rankBaseUrl;
    public static String mainBaseUrl;
    public static String securityBaseUrl;
    public static String contentBaseUrl;
    public static String wonderpublishBaseUrl;
    public static String baseUrl;

    public static final Integer flagOff = 0;
    public static final Integer flagOn = 1;

    /**
     * Does not create anything; returns null if init has not been called yet.
     */
    public static Mellevo getInstance() {
		return instance;
	}

	/**
	 * Synchronized so two concurrent first calls cannot both build an instance. Later calls change
	 * nothing, so a different context or token passed afterwards is ignored.
	 */
	public static synchronized void init(Context context, String token) {
        if (instance == null) {
            instance = new Mellevo(context);
            instance.setSessionToken(token);
            instance.setContext(context);
        }
    }

    private Mellevo(Context con) {
        this.context = con;
    }

    public enum Servers {LOCAL, DEV, QA, STAGING, PUBLISH, LIVE}

    private void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Built on first use from the context given to init, then cached and reused on every later
     * call.
     */
    public WonderPrefs getWonderPrefs() {
        if (wonderPrefs == null)
            wonderPrefs = WonderPrefs.getInstance(context);

        return wonderPrefs;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * The site id sent with every request is the session token given to init.
     */
    public String getSiteId() {
        return sessionToken;
    }

    private void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * Every branch calls context.getResources(), so the context set by init must not be null.
     */
    public void applyServerUrls(String serverURL) {
        // The server is always LIVE; the argument is not used.
        server = Servers.LIVE;

        // Server was just set to LIVE, so only the LIVE case runs; the other cases are not reached
        // as written.
        switch (server) {

            case QA:

                serverUrl = context.getResources().getString(R.string.wcbHostQA);

                metaInfoBaseUrl = context.getResources().getString(R.string.wcbHostQA);

                rankBaseUrl = context.getResources().getString(R.string.wcbHostQA);

                mainBaseUrl = context.getResources().getString(R.string.wcbHostQA);

                securityBaseUrl = context.getResources().getString(R.string.wcbHostQA);

                contentBaseUrl = context.getResources().getString(R.string.wcbHostQA);

                wonderpublishBaseUrl = context.getResources().getString(R.string.wcbHostQA);

                baseUrl = context.getResources().getString(R.string.wcbHostQA);

                break;

            case STAGING:

                serverUrl = context.getResources().getString(R.string.wcbHostStaging);

                metaInfoBaseUrl = context.getResources().getString(R.string.wcbHostStaging);

                rankBaseUrl = context.getResources().getString(R.string.wcbHostStaging);

                mainBaseUrl = context.getResources().getString(R.string.wcbHostStaging);

                securityBaseUrl = context.getResources().getString(R.string.wcbHostStaging);

                contentBaseUrl = context.getResources().getString(R.string.wcbHostStaging);

                wonderpublishBaseUrl = context.getResources().getString(R.string.wcbHostStaging);

                baseUrl = context.getResources().getString(R.string.wcbHostStaging);

                break;

            // PUBLISH takes serverUrl from the live host resource and every other field from the
            // publish host resource.
            case PUBLISH:

                serverUrl = context.getResources().getString(R.string.wcbHostLive);

                metaInfoBaseUrl = context.getResources().getString(R.string.wcbHostPublish);

                rankBaseUrl = context.getResources().getString(R.string.wcbHostPublish);

                mainBaseUrl = context.getResources().getString(R.string.wcbHostPublish);

                securityBaseUrl = context.getResources().getString(R.string.wcbHostPublish);

                contentBaseUrl = context.getResources().getString(R.string.wcbHostPublish);

                wonderpublishBaseUrl = context.getResources().getString(R.string.wcbHostPublish);

                baseUrl = context.getResources().getString(R.string.wcbHostPublish);

                break;

            // LIVE reads a separate resource for each field, unlike QA and STAGING, which use one
            // host for all of them.
            case LIVE:

                serverUrl = context.getResources().getString(R.string.wcbHostLive);

                metaInfoBaseUrl = context.getResources().getString(R.string.imageUrlLive);

                rankBaseUrl = context.getResources().getString(R.string.downloadUrlLive);

                mainBaseUrl = context.getResources().getString(R.string.uploadUrlLive);

                securityBaseUrl = context.getResources().getString(R.string.syncUrlLive);

                contentBaseUrl = context.getResources().getString(R.string.signupUrlLive);

                wonderpublishBaseUrl = context.getResources().getString(R.string.loginUrlLive);

                baseUrl = context.getResources().getString(R.string.baseUrlLive);

                break;

            // LOCAL and DEV fall here and leave every URL field holding its previous value.
            default:

                break;
        }

        // Keeps currentServerUrl in step with serverUrl after each call.
        currentServerUrl = serverUrl;
    }
}
