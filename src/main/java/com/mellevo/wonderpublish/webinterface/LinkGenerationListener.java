package com.mellevo.wonderpublish.webinterface;

import android.net.Uri;

/**
 * Receives the short link made for a share, or the reason none could be made.
 */
public interface LinkGenerationListener {
    void onLinkGenerationComplete(Uri shortLink);

    void onLinkGenerationFailure(String error);
}
