/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), whose client asks Play
 * services to shorten and to resolve links; there are no Play services here, so every call of the served
 * client failed. This one does the service's work in the app's process: a short link is made under the
 * link's domainUriPrefix and remembered with its long link (the prefix with link, apn, ibi, isi, st, sd and
 * si parameters), and getDynamicLink answers with the deep link that the intent's link carries: a short link
 * made here gives its long link's link parameter, a long link its link parameter, any other link itself, and
 * an intent without a link gives no data. The answers come as completed Tasks of play-services-tasks, whose
 * listeners run on the main thread as with the service.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();
    private final Map<String, Uri> longLinks = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri link = intent.getData();
        if (link == null) {
            return Tasks.forResult(null);
        }
        Uri longLink = longLinks.get(link.toString());
        if (longLink != null) {
            link = longLink;
        }
        String deepLink = link.isHierarchical() ? link.getQueryParameter("link") : null;
        return Tasks.forResult(new PendingDynamicLinkData(deepLink != null ? Uri.parse(deepLink) : link));
    }

    Task<ShortDynamicLink> shorten(String domainUriPrefix, Uri longLink) {
        Uri shortLink;
        do {
            shortLink = Uri.parse(domainUriPrefix + "/" + Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
        } while (longLinks.putIfAbsent(shortLink.toString(), longLink) != null);
        return Tasks.forResult(new ShortDynamicLink(shortLink));
    }
}
