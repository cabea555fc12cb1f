/*
 * Callbacks that signal success or failure with no payload.
 */
package com.mellevo.wonderpublish.webinterface;

public interface ResultListener {
    void onSuccess();
    void onFailed();
}
