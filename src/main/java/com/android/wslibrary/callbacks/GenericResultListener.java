/*
 * Receives a result of type T with a status, or an error message with a status.
 */
package com.android.wslibrary.callbacks;

public interface GenericResultListener<T> {
	public abstract void onWSResultSuccess(T object, int status);
    public abstract void onWSResultFailed(String error, int status);
}
