/*
 * Callbacks for a status flow: a detection message, the start, the send, and a failure with error
 * text.
 */
package com.mellevo.wonderpublish.listeners;

public interface StatusListener {
    void detected(String message);
    void failed(String error);
    void started();
    void sent();
}
