/*
 * Stand-in for PendingDynamicLinkData of Firebase Dynamic Links (see FirebaseDynamicLinks here): the deep link
 * that an opened link carries.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
