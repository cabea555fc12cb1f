/*
 * Receives a boolean result with a status, or an error message with a status.
 */
package com.android.wslibrary.callbacks;

public interface BooleanResultListener {
	public abstract void onWSResultSuccess(boolean bool, int status);
    public abstract void onWSResultFailed(String error, int status);
}
