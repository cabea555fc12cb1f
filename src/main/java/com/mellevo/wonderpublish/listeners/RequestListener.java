/*
 * Callbacks that report a request starting, failing with an error message, or succeeding.
 */
package com.mellevo.wonderpublish.listeners;

public interface RequestListener {
    void started();
    void failed(String error);
    void success();
}
