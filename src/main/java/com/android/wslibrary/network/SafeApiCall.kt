package com.android.wslibrary.network

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs a request and gives its result, or null when it fails; the failure is logged.
 */
suspend fun <T> safeApiCall(block: suspend () -> T): T? {
    return try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("WSLib Network", "request failed", e)
        null
    }
}
