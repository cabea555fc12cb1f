package com.android.wslibrary.processing;

import com.android.wslibrary.endpoints.RequestExecutor;

/**
 * Prepares the library's request processing when the app starts: the request executor's thread
 * pool is built once, on the main thread, before any screen can submit a request.
 */
public final class ProcessingSetup {

    private ProcessingSetup() {
    }

    public static void init() {
        RequestExecutor.getInstance();
    }
}
