/*
 * Stand-in for ShortDynamicLink of Firebase Dynamic Links (see FirebaseDynamicLinks here): the short link made.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class ShortDynamicLink {
    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }
}
