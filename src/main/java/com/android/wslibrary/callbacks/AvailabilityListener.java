/*
 * Receives a yes-or-no availability result, and separately a JSON success or an error message,
 * each with a status code.
 */
package com.android.wslibrary.callbacks;

import org.json.JSONObject;

public interface AvailabilityListener {
	public abstract void availabilityStatus(boolean available);
	public abstract void onWSResultSuccess(JSONObject jsonObject, int status);
    public abstract void onWSResultFailed(String error, int status);
}
