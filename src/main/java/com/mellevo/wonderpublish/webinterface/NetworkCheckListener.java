package com.mellevo.wonderpublish.webinterface;

/**
 * Told whether to go on after a network check: onProceed when the connection will do, or when
 * the user chose to continue; onCancel when the user gave up.
 */
public interface NetworkCheckListener {
    void onProceed();

    void onCancel();
}
