/*
 * Callbacks that pass a string result on success, or a result and error text on failure.
 */
package com.mellevo.wonderpublish.webinterface;

public interface StringResultListener {
    void onSuccess(String result);

    void onError(String result, String error);
}
