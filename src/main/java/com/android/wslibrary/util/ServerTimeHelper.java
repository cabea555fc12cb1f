/*
 * Keeps a process-wide estimate of server time. updateServerTime asks OpenUtils.checkConnection
 * for a response and parses its "Date" value. The result is shifted by the device zone offset and
 * stored in a static field, and a single background ticker then adds one second to it each second.
 * Until a fetch completes, or after one fails, getServerTime returns the current Asia/Kolkata wall
 * time instead. The updating flag allows one fetch in flight at a time; calls made meanwhile, or
 * made once a time is cached without force, get the cached or Kolkata time at once with status
 * 200.
 */
package com.android.wslibrary.util;

import android.util.Log;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.OpenUtils;

import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * Helper class to manage server time for the library
 * Singleton class
 */
public class ServerTimeHelper {
    /**
     * Guards only the creation of the singleton in getInstance.
     */
    private static final Object lock = new Object();
    /**
     * Static and volatile so the ticker thread's increments are seen by readers on other threads;
     * it stays null until the first fetch completes.
     */
    private static volatile LocalDateTime cachedServerTime;
    private ScheduledExecutorService tickExecutor;
    private ScheduledFuture tickFuture;
    private Runnable tickTask;
    /**
     * Set true when a fetch stores a time, including the local-time fallback, and false when
     * checkConnection reports failure; getServerTime chooses its source by it.
     */
    private boolean timeSynced = false;
    /**
     * True while a checkConnection call is pending and cleared on both outcomes; while it is set,
     * new calls skip the fetch.
     */
    public static boolean updating = false;

    private static ServerTimeHelper instance;
    private ServerTimeHelper() {
        super();
    }

    /**
     * The first null test runs without the lock, so once the instance exists later calls never
     * synchronise.
     */
    public static ServerTimeHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ServerTimeHelper();
                }
            }
        }

        return instance;
    }

    /**
     * The status passed here comes from checkConnection after a fetch, or is 200 when a cached or
     * Kolkata time is returned without one.
     */
    public interface TimeCallback {
        void onSuccess(LocalDateTime dateTime, int status);
        void onFailed(String message, int status);
    }

    /**
     * Starts a task that updates the cached server time by 1 second every second
     */
    private void startTickTask() {
        // Each tick adds one second to the cached value, and does nothing while nothing is cached.
        tickTask = new Runnable() {
            @Override
            public void run() {
                if (cachedServerTime != null) {
                    cachedServerTime = cachedServerTime.plusSeconds(1);
                }
            }
        };

        // Every call creates a new executor; the previous executor is shut down first, so only
        // one ticker runs.
        if (tickExecutor != null) {
            tickExecutor.shutdownNow();
        }
        tickExecutor = Executors.newSingleThreadScheduledExecutor();
        // The initial delay is 0, so the first second is added at once, then one more each second
        // until the executor is shut down.
        tickFuture = tickExecutor.scheduleAtFixedRate(tickTask, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Get current date/time at (0530)Kolkata
     * @return LocalDateTime object
     */
    public LocalDateTime currentKolkataTime() {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

        // Reads the Kolkata wall time in ISO form, swaps "T" for a space and cuts off the fraction
        // before parsing again, so the result is whole seconds: 10:15:30.987 becomes 10:15:30.
        return formatter.parseLocalDateTime(LocalDateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Asia/Kolkata"))).toString().replace("T"," ").split("\\.")[0]);
    }

    /**
     * Get the current server time
     * @return LocalDateTime object
     */
    public LocalDateTime getServerTime() {
        // A failed fetch clears timeSynced, so callers then get Kolkata time rather than the older
        // cached value, which is kept.
        return timeSynced ? cachedServerTime : currentKolkataTime();
    }

    /**
     * Fetches the server time and caches it locally
     * First checks if time has been cached already
     * @param callback TimeCallback listener
     */
    public void fetchServerTime(TimeCallback callback) {
        updateServerTime(false, callback);
    }

    /**
     * synchronized on the singleton, so two callers cannot both pass the check below and start two
     * fetches; force bypasses the cache test but not the updating flag.
     */
    public synchronized void updateServerTime(boolean force, TimeCallback callback) {
        if ((cachedServerTime == null || force) && !updating) {
            updating = true;
            OpenUtils.checkConnection(new ResultListener() {
                @Override
                public void onWSResultFailed(String error, int status) {
                    timeSynced = false;
                    updating = false;
                    callback.onFailed(error, status);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int status) {
                    try {
                        // Keeps the text after ", " in the "Date" value and strips a " +0000" or "
                        // GMT" suffix, leaving the dd MMM yyyy HH:mm:ss form. A value without ", "
                        // throws here and lands in the fallback.
                        String dateStr =
                                jsonObject.optString("Date")
                                        .split(", ")[1]
                                        .replace(" +0000", "")
                                        .replace(" GMT","");
                        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd MMM yyyy HH:mm:ss");
                        // The pattern has no zone, so Joda parses the text in the device's default
                        // zone. The offset of that zone is then added back, plus one second: with
                        // a +05:30 default zone the offset is 19,800,000 ms, and 10:15:30 becomes
                        // 15:45:31.
                        DateTime serverTime = DateTime.parse(dateStr, formatter);
                        // extract timezone offset
                        int offset = serverTime.getZone().getOffset(serverTime);
                        // apply the offset
                        LocalDateTime finalTime = serverTime.toLocalDateTime()
                                .plusMillis(offset)
                                .plusSeconds(1);
                        DateTimeFormatter formatter2 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

                        // The round trip through text drops the ".000" milliseconds. A non-zero
                        // fraction would not match the pattern, would throw, and would send
                        // control to the fallback.
                        cachedServerTime = formatter2.parseLocalDateTime(finalTime.toString().replace("T"," ").replace(".000", ""));
                    } catch (Exception e) {
                        // fallback to local time
                        DateTime localTime = DateTime.now();
                        DateTimeFormatter formatter2 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

                        // Uses device local time in the default zone, cut to whole seconds, with
                        // no extra second added; this value still counts as synced below.
                        cachedServerTime = formatter2.parseLocalDateTime(localTime.toLocalDateTime().toString().replace("T", " ").replace(".000","").split("\\.")[0]);
                    }

                    if (cachedServerTime != null) {
                        // Restarts the ticker from the new value. timeSynced and updating are set
                        // before the callback, so the callback itself can start a forced update.
                        startTickTask();
                        timeSynced = true;
                        updating = false;

                        callback.onSuccess(cachedServerTime, status);
                    } else {
                        timeSynced = false;
                        updating = false;
                        callback.onFailed("Failed to parse", status);
                    }
                }
            });


        } else {
            // If a fetch is in flight and nothing is cached yet, the Kolkata device time is returned.
            callback.onSuccess(cachedServerTime != null ? cachedServerTime : currentKolkataTime(), 200);
        }
    }

    /**
     * Not forced, so it fetches only when nothing is cached; both outcomes are logged at error
     * level.
     */
    public void refreshAndLogTime() {
        fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(LocalDateTime dateTime, int status) {
                Log.e("ServerTimeHelper", "Time updated "+dateTime);
            }

            @Override
            public void onFailed(String message, int status) {
                Log.e("ServerTimeHelper", "Failed to update time "+message);
            }
        });
    }

    public boolean isTimeSynced() {
        return timeSynced;
    }
}
