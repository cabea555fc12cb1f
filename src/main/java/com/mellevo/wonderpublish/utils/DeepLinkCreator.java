/*
 * Turns a resource, book or information page into a long deep-link URL, then asks Firebase Dynamic
 * Links to shorten it with social preview metadata and hands the short link or a failure message
 * to a listener. Each constructor fills the fields one kind of link needs, and createDeepLink
 * picks the URL template from resType, so a caller must pair a constructor with the matching
 * resource type. Fields a constructor leaves unset stay null. The result arrives later, through a
 * callback tied to the activity.
 */
package com.mellevo.wonderpublish.utils;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.webinterface.LinkGenerationListener;

import java.util.Objects;

import org.jsoup.Jsoup;

public class DeepLinkCreator {
    private final String reserved0 = "";
    private final Activity activity;
    private final String bookId;
    private final String resType;
    private final String description;
    private final String imageUrl;
    private final boolean resPaid;
    private String chapterId;
    private String title = "";
    private String chapterIndex;
    private String resourceName;
    private Uri imageUri;
    private Uri shortLink;
    private String resId;
    private String reserved1 = "";
    private String resLink;
    private String reserved2 = "";
    private boolean readType;
    private String resPlayer;
    private String showDetailsPage = "";
    private String informationListPage = "";

    /**
     * For resources opened with a read mode, such as Notes, whose template writes readType as true
     * or false.
     */
    public DeepLinkCreator(Activity activity, String bookId, String chapterId, String chapterIndex, String resourceName, String resId, String resLink, String resType, boolean readType, boolean resPaid, String description, String imageUrl, String title) {
        this.activity = activity;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.resourceName = resourceName;
        this.resId = resId;
        this.resLink = resLink;
        this.resType = resType;
        this.resPaid = resPaid;
        this.readType = readType;
        this.chapterIndex = chapterIndex;
        this.description = description;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    /**
     * For video and audio resources, whose templates carry the player value in resPlayer.
     */
    public DeepLinkCreator(Activity activity, String bookId, String chapterId, String chapterIndex, String resourceName, String resId, String resLink, String resType, String resPlayer, boolean resPaid, String description, String imageUrl,String title) {
        this.activity = activity;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.resourceName = resourceName;
        this.resId = resId;
        this.resLink = resLink;
        this.resType = resType;
        this.resPaid = resPaid;
        this.resPlayer = resPlayer;
        this.chapterIndex = chapterIndex;
        this.description = description;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    /**
     * For resources without a link, such as multiple choice questions; resLink stays null.
     */
    public DeepLinkCreator(Activity activity, String bookId, String chapterId, String chapterIndex, String resourceName, String resId, String resType, boolean resPaid, String description,String imageUrl,String title) {
        this.activity = activity;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.resourceName = resourceName;
        this.resId = resId;
        this.resType = resType;
        this.resPaid = resPaid;
        this.chapterIndex = chapterIndex;
        this.description = description;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    /**
     * For book-level links; note that title comes before imageUrl here, the reverse of the other
     * constructors.
     */
    public DeepLinkCreator(Activity activity, String bookId, String resType, boolean resPaid, String description, String title,String imageUrl) {
        this.activity = activity;
        this.bookId = bookId;
        this.resType = resType;
        this.resPaid = resPaid;
        this.description = description;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    /**
     * For information pages; bookId, description and imageUrl become empty text and the title
     * stays empty, so the preview title falls back to the empty description.
     */
    public DeepLinkCreator(Activity activity, String resType, String informationListPage, String showDetailsPage) {
        this.activity = activity;
        this.resType = resType;
        this.bookId = "";
        this.description = "";
        this.resPaid = false;
        this.imageUrl = "";
        this.informationListPage = informationListPage;
        this.showDetailsPage = showDetailsPage;
    }

    /**
     * A null resType makes the switch throw NullPointerException, and an unlisted one throws
     * IllegalStateException before any request is made.
     */
    public void createDeepLink(final LinkGenerationListener listener) {
        String deepLinkUrl = "";
        switch (resType) {
            case "Reference Videos":
                // Unset fields go into the URL as the text "null", because %s formats a null
                // argument that way. Only resLink is URL encoded, so a link holding '&', '=' or
                // '#' stays one parameter.
                deepLinkUrl = String.format(ApiEndpoints.wsLibraryBaseUrl + activity.getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resLink=%s&resType=%s&resPlayer=%s&resPaid=%s&boughtBook=false&chapterIndex=%s", bookId, chapterId, resId, Uri.encode(resLink), resType, resPlayer, resPaid, chapterIndex);
                break;
            case "Reference Web Links":
                deepLinkUrl = String.format(ApiEndpoints.wsLibraryBaseUrl + activity.getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resLink=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s", bookId, chapterId, resId, Uri.encode(resLink), resType, resPaid, chapterIndex);
                break;
            case "Multiple Choice Questions":
                // resName is always written as empty text, so the URL ends with resName=.
                deepLinkUrl = String.format(ApiEndpoints.wsLibraryBaseUrl + activity.getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&resName=%s", bookId, chapterId, resId, resType, resPaid, chapterIndex,"");
                break;
            case "AUDIOLINK":
                // Audio links name the resource parameter id rather than resId.
                deepLinkUrl = String.format(ApiEndpoints.wsLibraryBaseUrl + activity.getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&id=%s&resLink=%s&resType=%s&resPlayer=%s&resPaid=%s&boughtBook=false&chapterIndex=%s", bookId, chapterId, resId, Uri.encode(resLink), resType, resPlayer, resPaid, chapterIndex);
                break;
            case "Notes":
                deepLinkUrl = String.format(ApiEndpoints.wsLibraryBaseUrl + activity.getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resLink=%s&resType=%s&readType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&resName=%s", bookId, chapterId, resId, Uri.encode(resLink), resType, readType, resPaid, chapterIndex,"");
                break;
            case "BOOKDETAILS":
                // The three arguments fill the resource string's placeholders in order: bookId,
                // resType, resPaid.
                deepLinkUrl = String.format(ApiEndpoints.wsLibraryBaseUrl + activity.getResources().getString(R.string.book_deep_link_url), bookId, resType, resPaid);
                break;
            case "CHAPTERLIST":
                // Same template as BOOKDETAILS; only the resType value in the URL differs.
                deepLinkUrl = String.format(ApiEndpoints.wsLibraryBaseUrl + activity.getResources().getString(R.string.book_deep_link_url), bookId, resType, resPaid);
                break;
            case "KeyValues":
                // No URL is built for this type, so deepLinkUrl stays empty and the request below
                // still runs with it.
                break;
            case "information details":
                // Unlike resLink, these page values are inserted without URL encoding.
                deepLinkUrl = String.format(ApiEndpoints.wsLibraryBaseUrl + activity.getResources().getString(R.string.information_details_url) + "resType=%s&showDetailsPage=%s&informationListPage=%s", resType, showDetailsPage, informationListPage);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + resType);
        }

        Log.d("DeepLinkCreator", "full deep link url: " + deepLinkUrl);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Without an image URL, imageUri keeps its previous value, which is null on first use.
            imageUri = Uri.parse(imageUrl);
        }

        // Strip markup from the title and cut it to at most 300 characters
        if (title != null && !title.isEmpty()) {
            // Jsoup drops tags and decodes entities, so <b>Unit 1</b> &amp; 2 becomes Unit 1 & 2.
            title = Jsoup.parse(title).text();
            // The ellipsis is added even to short titles: a 20-character title becomes 23
            // characters and a 500-character one 303. Since the field itself is rewritten, a
            // second call works on the already shortened title.
            title = title.substring(0, Math.min(title.length(), 300)) + "...";
        } else {
            title = description;
        }
        // The long URL is the link target; the preview tags carry the cleaned title, the image and
        // the description, and the Android and iOS parameters name the apps that should open it.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(deepLinkUrl))
                .setDomainUriPrefix("https://links.example")
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(title)
                        .setImageUrl(imageUri)
                        .setDescription(description)
                        .build())
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish")
                        .build())
                .setIosParameters(new DynamicLink.IosParameters.Builder(activity.getResources().getString(R.string.ios_package_name))
                        .setAppStoreId(activity.getString(R.string.ios_app_store_id))
                        .build())
                .buildShortDynamicLink().addOnCompleteListener(activity, task -> {
                    // Registering with the activity ties the callback to its lifecycle, so if the
                    // activity stops before the request ends the listener may never hear back.
                    if (task.isSuccessful()) {
                        // Successfully created the dynamic link
                        shortLink = Objects.requireNonNull(task.getResult()).getShortLink();
                        listener.onLinkGenerationComplete(shortLink);
                    } else {
                        // Handle errors while creating dynamic link
                        Log.e("DeepLinkCreator", "Dynamic link error", task.getException());
                        // The listener only gets a fixed message; the cause is written to the log.
                        listener.onLinkGenerationFailure("Failure while generating deep link");
                    }
                });

    }
}
