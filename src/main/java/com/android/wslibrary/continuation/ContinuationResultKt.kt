/*
 * Helpers resume a suspended coroutine with either a value or a coded failure.
 */
package com.android.wslibrary.continuation

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

fun <T> CancellableContinuation<T>.resumeWithException(
    errorMessage: String?,
    errorCode: Int
) {
    // Code 404 with message "Missing" yields the text "404 - Missing".
    this.resumeWithException(Exception("$errorCode - $errorMessage"))
}
fun <T> CancellableContinuation<T>.resumeWithValue(value: T) = this.resume(value)
