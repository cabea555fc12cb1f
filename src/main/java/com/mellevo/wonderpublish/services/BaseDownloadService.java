package com.mellevo.wonderpublish.services;

import android.app.IntentService;
import android.content.Intent;

/**
 * Base of the app's download services. Downloads are queued and run one at a time on the
 * IntentService worker thread; the "pause", "cancel" and "cancelAll" actions (with the resource id
 * in "download_service_id") are not queued but handed at once to the running download.
 */
public abstract class BaseDownloadService extends IntentService {

    public BaseDownloadService(String name) {
        super(name);
    }

    protected abstract void cancelAll();

    protected abstract boolean cancelDownload(String id);

    protected abstract boolean pauseDownload(String id);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        String id = action != null ? intent.getStringExtra("download_service_id") : null;
        if ("pause".equals(action)) {
            pauseDownload(id);
        } else if ("cancel".equals(action)) {
            cancelDownload(id);
        } else if ("cancelAll".equals(action)) {
            cancelAll();
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
        super.onStartCommand(null, flags, startId);
        return START_NOT_STICKY;
    }
}
