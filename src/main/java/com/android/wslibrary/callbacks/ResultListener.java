/*
 * Receives a parsed JSON object with a status, or an error message with a status; RegistrationApi
 * and ChatApi both report through it.
 */
package com.android.wslibrary.callbacks;

import org.json.JSONObject;

public interface ResultListener {
	public abstract void onWSResultSuccess(JSONObject jsonObject, int status);
    public abstract void onWSResultFailed(String error, int status);
}
