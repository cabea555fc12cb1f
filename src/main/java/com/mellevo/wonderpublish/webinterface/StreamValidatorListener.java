/*
 * Single callback that passes the response code from a stream check.
 */
package com.mellevo.wonderpublish.webinterface;

public interface StreamValidatorListener {
    void onWSStreamValidatorResponse(int responseCode);
}
