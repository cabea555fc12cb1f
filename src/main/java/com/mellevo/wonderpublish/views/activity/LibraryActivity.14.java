package com.mellevo.wonderpublish.views.activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.network.NetworkHelper;
import com.android.wslibrary.util.ServerTimeHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.LibraryFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenNumqsFragment;
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;
import com.mellevo.wonderpublish.views.fragment.UserTestFragment;
import java.util.HashMap;
import org.joda.time.LocalDateTime;

/**
 * Screen that receives item clicks from the library, user-books, user-test and test-generator
 * fragments, and opens the matching resource screen for each one.
 */
public class LibraryActivity extends BaseActivity implements LibraryFragment.OnFragmentInteractionListener, UserBooksFragment.OnFragmentInteractionListener, UserTestFragment.OnFragmentInteractionListener, TestGeneratorFragment.OnFragmentInteractionListener, TestGenBooksFragment.OnFragmentInteractionListener, TestGenChapterFragment.OnFragmentInteractionListener, TestGenMCQTypeFragment.OnFragmentInteractionListener, TestGenNumqsFragment.OnFragmentInteractionListener {

    private HashMap<String, String> downloadedVideoMap;
    public int selectedChapter;

    /**
     * Maps the resource type label to a small code, then dispatches on that code and on the button
     * label in action. Types 6 to 9 get a code but no branch below, so clicking them does nothing.
     * An unknown label leaves type at -1 and nothing happens. A null resource type or a null
     * action throws from the string switch.
     */
    public void onItemClicked(ChapterElementsModel selectedItem, String action, int adapterPosition, int position) {
        int type = -1;
        switch (selectedItem.getResType()) {
            case "QA":
                type = 0;
                break;
            case "KeyValues":
                type = 1;
                break;
            case "Multiple Choice Questions":
                type = 2;
                break;
            case "Notes":
                type = 3;
                break;
            case "Reference Web Links":
                type = 4;
                break;
            case "Reference Videos":
                type = 5;
                break;
            case "Show Related Videos":
                type = 6;
                break;
            case "Show Solutions":
                type = 7;
                break;
            case "Show Work Sheet":
                type = 8;
                break;
            case "Show previous year paper":
                type = 9;
                break;
        }

        // Most branches log an analytics event, open the target screen and then call resourceUsed
        // with both positions, so the list can mark the row as used.
        switch (type){
            case 0:
                Bundle bundle = new Bundle();
                bundle.putString("item_name","BookId: "  +  selectedItem.getBookId());
                bundle.putString("item_id","ChapterId: "  +  selectedItem.getTopicId());
                bundle.putString("QA_ID","QuizId: "  +  selectedItem.getId());
                bundle.putString("FROM_SHOP","From_Shop: "  +  false);
                bundle.putString("content_type","item_qa");

                FirebaseAnalytics.getInstance(this).logEvent("Book_Open_QA", bundle);

                HashMap<String, String> params = new HashMap<>();
                params.put("id",selectedItem.getId());
                params.put("resId",selectedItem.getId());
                params.put("fromTab","all");
                params.put("actionName","practice");
                params.put("viewFrom","");
                new RequestHelper().logResourceAction(params);
                Intent intent = new Intent(this, PracticeActivity.class);
                intent.putExtra("activityType", selectedItem.getResName());
                intent.putExtra("bookId", selectedItem.getBookId());
                intent.putExtra("chapterid", selectedItem.getTopicId());
                intent.putExtra("quizId", selectedItem.getResLink());
                intent.putExtra("shopview", false);
                intent.putExtra("quizType", "QA");
                intent.putExtra("resId", selectedItem.getId());
                intent.putExtra("pageContext", "learn");
                intent.putExtra("SHOW_NEW_HEADER", true);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                startActivity(intent);

                resourceUsed(selectedItem.getId(), selectedItem.getResType(), adapterPosition, position);

                break;

            case 2:
                switch(action){
                    case "PRACTICE NOW":
                    case "TAKE TEST":
                    case "RE-ATTEMPT":
                        Bundle testBundle = new Bundle();
                        testBundle.putString("item_name","BookId: "  +  selectedItem.getBookId());
                        testBundle.putString("item_id","ChapterId: "  +  selectedItem.getTopicId());
                        testBundle.putString("QUIZ_ID","QuizId: "  +  selectedItem.getId());
                        testBundle.putString("FROM_SHOP","From_Shop: "  +  false);
                        testBundle.putString("content_type","item_practice");

                        FirebaseAnalytics.getInstance(this).logEvent("Book_Open_Practice", testBundle);

                        String startTest = "";

                        if(selectedItem.getTestStartDate() != null)
                            startTest = selectedItem.getTestStartDate().replace("#", ":");

                        // The time window applies only when a start date is set. In that case an
                        // end date must also be present, because it is read without a null check.
                        // Dates arrive with "#" in place of ":", so they are turned back into
                        // "HH:mm" form before parsing.
                        if(!startTest.isEmpty()) {
                            String endTest = selectedItem.getTestEndDate().replace("#", ":");

                            LocalDateTime startTestTime = stringToDate(startTest);
                            LocalDateTime endTestTime = stringToDate(endTest);

                            // Server time is used, not device time, so a changed phone clock
                            // cannot open a test early or after it ends. Both messages return
                            // without starting the test.
                            if (ServerTimeHelper.getInstance().getServerTime().isBefore(startTestTime)) {
                                customSnackBar.show("Cannot start test before time.", "OK",
                                        Snackbar.LENGTH_INDEFINITE, () -> {

                                        });
                                return;
                            } else if (ServerTimeHelper.getInstance().getServerTime().isAfter(endTestTime)) {
                                customSnackBar.show("This test has expired", "OK",
                                        Snackbar.LENGTH_INDEFINITE, () -> {

                                        });
                                return;
                            }
                        }

                        // The topic id is parsed as an int here, so a topic id that is not numeric
                        // throws NumberFormatException before checkType runs. The seventh argument
                        // tells checkType whether this is a timed test.
                        checkType(selectedItem.getResType(), selectedItem.getResLink(), selectedItem.getBookId(), Integer.parseInt(selectedItem.getTopicId()), selectedItem.getId(), false, isNotNullorEmpty(selectedItem.getTestStartDate()),false, true);
                        break;

                    case "LEARN":
                        bundle = new Bundle();
                        bundle.putString("item_name","BookId: "  +  selectedItem.getBookId());
                        bundle.putString("item_id","ChapterId: "  +  selectedItem.getTopicId());
                        bundle.putString("QUIZ_ID","QuizId: "  +  selectedItem.getId());
                        bundle.putString("FROM_SHOP","From_Shop: "  +  false);
                        bundle.putString("content_type","item_learn");

                        FirebaseAnalytics.getInstance(this).logEvent("Book_Open_Learn", bundle);
                        openLearn(selectedItem, true);
                        resourceUsed(selectedItem.getId(), selectedItem.getResType(), adapterPosition, position);
                        break;

                    case "SHOW RANK":
                        bundle = new Bundle();
                        bundle.putString("item_name","BookId: "  +  selectedItem.getBookId());
                        bundle.putString("item_id","ChapterId: "  +  selectedItem.getTopicId());
                        bundle.putString("QUIZ_ID","QuizId: "  +  selectedItem.getId());
                        bundle.putString("FROM_SHOP","From_Shop: "  +  false);
                        bundle.putString("content_type","item_show_rank");

                        FirebaseAnalytics.getInstance(this).logEvent("Book_Open_Show_Rank", bundle);

                        params = new HashMap<>();
                        params.put("id",selectedItem.getId());
                        params.put("resId",selectedItem.getId());
                        params.put("fromTab","all");
                        params.put("actionName","rank");
                        params.put("viewFrom","");
                        new RequestHelper().logResourceAction(params);
                        intent = new Intent(this, RankActivity.class);
                        intent.putExtra("bookId", selectedItem.getBookId());
                        intent.putExtra("testSeriesBook", true);
                        intent.putExtra("resId", selectedItem.getId());
                        intent.putExtra("SHOW_NEW_HEADER", true);
                        startActivity(intent);

                        resourceUsed(selectedItem.getId(), selectedItem.getResType(), adapterPosition, position);
                        break;
                }
                break;

            case 1:
                bundle = new Bundle();
                bundle.putString("item_name","BookId: "  +  selectedItem.getBookId());
                bundle.putString("item_id","ChapterId: "  +  selectedItem.getTopicId());
                bundle.putString("REVISION_ID","RevisionId: "  +  selectedItem.getId());
                bundle.putString("FROM_SHOP","From_Shop: "  +  false);
                bundle.putString("content_type","item_revision");

                FirebaseAnalytics.getInstance(this).logEvent("Book_Open_Revision", bundle);

                params = new HashMap<>();
                params.put("id",selectedItem.getId());
                params.put("resId",selectedItem.getId());
                params.put("fromTab","all");
                params.put("actionName","revision");
                params.put("viewFrom","");
                new RequestHelper().logResourceAction(params);
                intent = new Intent(this, RevisionActivity.class);
                intent.putExtra("quizId", selectedItem.getId());
                intent.putExtra("type", selectedItem.getResType());
                intent.putExtra("title", selectedItem.getResName());
                intent.putExtra("chapterName", selectedItem.getTopicName());
                intent.putExtra("resId", selectedItem.getId());
                intent.putExtra("syllabus", selectedItem.getSyllabus());
                intent.putExtra("chapterId", selectedItem.getTopicId());
                intent.putExtra("SHOW_NEW_HEADER", true);
                intent.putExtra("chapterDetail", selectedItem);
                startActivity(intent);

                resourceUsed(selectedItem.getId(), selectedItem.getResType(), adapterPosition, position);
                break;

            case 4:
                bundle = new Bundle();
                bundle.putString("item_name","BookId: "  +  selectedItem.getBookId());
                bundle.putString("item_id","ChapterId: "  +  selectedItem.getTopicId());
                bundle.putString("RES_ID","ResId: "  +  selectedItem.getId());
                bundle.putString("FROM_SHOP","From_Shop: "  +  false);
                bundle.putString("content_type","item_solution");

                FirebaseAnalytics.getInstance(this).logEvent("Book_Open_Solution", bundle);
                handleWebClicked(selectedItem);
                resourceUsed(selectedItem.getId(), selectedItem.getResType(), adapterPosition, position);
                break;

            case 5:
                NetworkHelper networkHelper = new NetworkHelper();

                String videoPath = "";

                // An entry in downloadedVideoMap means the video is stored on the device. With
                // "WATCH NOW" it plays offline, and this runs before the network check, so
                // downloaded videos still play with no connection.
                if(downloadedVideoMap.containsKey(selectedItem.getId()))
                    videoPath = downloadedVideoMap.get(selectedItem.getId());

                // Offline playback passes empty videoUrl and resLink and sets playOffline to true,
                // so the player uses videoPath.
                if(videoPath != null && !videoPath.isEmpty() && action.equalsIgnoreCase("WATCH NOW")){
                    stopAudio();
                    // The current audio id is cleared and audio is stopped before any video or
                    // player opens, so the two never play at the same time.
                    Mellevo.getInstance().getDatabaseHelper().setCurrentAudioId("");
                    intent = new Intent(this, CustomPlayerActivity.class);
                    intent.putExtra("videoUrl", "");
                    intent.putExtra("shopView", false);
                    intent.putExtra("intent", "videos");
                    intent.putExtra("resLink", "");
                    intent.putExtra("playOffline", true);
                    intent.putExtra("videoPath", videoPath);
                    intent.putExtra("chapterDetail", selectedItem);
                    intent.putExtra("SHOW_NEW_HEADER", true);
                    startActivity(intent);
                } else if(networkHelper.isNetworkAvailable(this)) {
                    bundle = new Bundle();
                    bundle.putString("item_name", "BookId: " + selectedItem.getBookId());
                    bundle.putString("item_id", "ChapterId: " + selectedItem.getTopicId());
                    bundle.putString("RES_ID", "ResId: " + selectedItem.getId());
                    bundle.putString("FROM_SHOP", "From_Shop: " + false);
                    bundle.putString("content_type", "item_video");

                    FirebaseAnalytics.getInstance(this).logEvent("Book_Open_Video", bundle);

                    // An empty action only logs the event and opens nothing.
                    if (!action.isEmpty()) {
                        if (action.equalsIgnoreCase("LISTEN NOW")) {
                            // Only a "custom" video player starts an audio channel. For any other
                            // player, "LISTEN NOW" does nothing after the analytics event.
                            if (selectedItem.getVideoPlayer() != null && selectedItem.getVideoPlayer().equalsIgnoreCase("custom")) {
                                String playTime = "";
                                LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
                                dataSource.openDatabase();
                                // The book is looked up first in the library table and then in the
                                // user-book table. If neither has it, userBook is null and reading
                                // its price throws.
                                WonderBook book = dataSource.getBook(selectedItem.getBookId());

                                boolean isPaid;

                                if (book != null) {
                                    // A book counts as free when its offer price is missing,
                                    // empty, the text "null" or exactly "0.0". Any other text,
                                    // even "0", counts as paid. The result goes into the resPaid
                                    // parameter of the link.
                                    if (book.getOfferPrice() == null || book.getOfferPrice().isEmpty() || book.getOfferPrice().equalsIgnoreCase("null") || book.getOfferPrice().equalsIgnoreCase("0.0")) {
                                        isPaid = false;
                                    } else {
                                        isPaid = true;
                                    }
                                } else {
                                    WonderBook userBook = dataSource.getUserBook(selectedItem.getBookId());
                                    if (userBook.getOfferPrice() == null || userBook.getOfferPrice().isEmpty() || userBook.getOfferPrice().equalsIgnoreCase("null") || userBook.getOfferPrice().equalsIgnoreCase("0.0")) {
                                        isPaid = false;
                                    } else {
                                        isPaid = true;
                                    }
                                }
                                // Closed before the async link request, since the database is not
                                // used after this point.
                                dataSource.close();

                                // For an audio item the test start date is the scheduled air time.
                                // The literal text "null" is treated as no schedule.
                                if (selectedItem.getTestStartDate() != null && !selectedItem.getTestStartDate().isEmpty() && !selectedItem.getTestStartDate().equalsIgnoreCase("null"))
                                    playTime = selectedItem.getTestStartDate().replace("#", ":");

                                if (playTime != null && !playTime.isEmpty()) {
                                    LocalDateTime lProgressDate = stringToDate(playTime);

                                    // A negative value means the scheduled time has passed, so the
                                    // stream can start. For example, a start of 10:00 with server
                                    // time 10:05 gives -300000 ms. Zero or more means it has not
                                    // started yet.
                                    long millis = lProgressDate.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();


                                    if (millis < 0) {
                                        // A one-element array lets the completion lambda store the
                                        // short link, because a captured local must be effectively
                                        // final.
                                        final String[] shortLink = new String[1];

                                        String appLinkUrl;
                                        // chapterIndex comes from selectedChapter, which the
                                        // hosting code must set before the click. The resource id
                                        // fills both resId and id, and resType is always
                                        // "AUDIOLINK". Values are put into the query without URL
                                        // encoding, so a chapter name containing "&" or "=" breaks
                                        // the parameters that follow it.
                                        appLinkUrl = String.format(ApiEndpoints.wsLibraryBaseUrl + getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s",
                                                selectedItem.getBookId(), selectedItem.getTopicId(), selectedItem.getId(), "AUDIOLINK", isPaid, selectedChapter, "allTab", selectedItem.getTopicName(), selectedItem.getId());

                                        // The indefinite snackbar stays up while the short link is
                                        // built. It is not dismissed when the task finishes.
                                        customSnackBar.show("Preparing Audio Channel", "OK",
                                                Snackbar.LENGTH_INDEFINITE, () -> {

                                                });

                                        // Captured so the lambda can build its intent from the
                                        // activity context.
                                        Context context = this;

                                        // The short dynamic link is built asynchronously. The
                                        // player opens only in the completion callback, and only
                                        // on success. A failed request leaves the snackbar up and
                                        // gives no further feedback.
                                        FirebaseDynamicLinks.getInstance().createDynamicLink()
                                                .setLink(Uri.parse(appLinkUrl))
                                                .setDomainUriPrefix("https://links.example")
                                                // Open links with this app on Android
                                                .setAndroidParameters(
                                                        new DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish")
                                                                .build())
                                                // Open links with the iOS app
                                                .setIosParameters(
                                                        new DynamicLink.IosParameters.Builder(getString(R.string.ios_package_name))
                                                                .setAppStoreId(getString(R.string.ios_app_store_id))
                                                                .build())
                                                .buildShortDynamicLink()
                                                .addOnCompleteListener(task -> {
                                                    // The short link is used both as the video id in the
                                                    // URL and as resLink, so the player receives the
                                                    // dynamic link, not a video id.
                                                    if (task.isSuccessful()) {
                                                        // Short link created
                                                        shortLink[0] = task.getResult().getShortLink().toString();
                                                        Intent playerIntent = new Intent(context, CustomPlayerActivity.class);
                                                        playerIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + shortLink[0]);
                                                        playerIntent.putExtra("shopView", false);
                                                        playerIntent.putExtra("intent", "videos");
                                                        playerIntent.putExtra("resLink", shortLink[0]);
                                                        playerIntent.putExtra("chapterDetail", selectedItem);
                                                        playerIntent.putExtra("SHOW_NEW_HEADER", true);
                                                        startActivity(playerIntent);
                                                        resourceUsed(selectedItem.getId(), selectedItem.getResType(), adapterPosition, position);
                                                    }
                                                });

                                    } else {
                                        // Shown when the scheduled time is still ahead. Nothing
                                        // opens in this case.
                                        customSnackBar.show("Video has not started", "OK",
                                                Snackbar.LENGTH_INDEFINITE, () -> {

                                                });
                                    }
                                } else {
                                    // Same as the scheduled path above, but with no time gate when
                                    // there is no air time set.
                                    final String[] shortLink = new String[1];

                                    String appLinkUrl;
                                    appLinkUrl = String.format(ApiEndpoints.wsLibraryBaseUrl + getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s",
                                            selectedItem.getBookId(), selectedItem.getTopicId(), selectedItem.getId(), "AUDIOLINK", isPaid, selectedChapter, "allTab", selectedItem.getTopicName(), selectedItem.getId());
                                    customSnackBar.show("Preparing Audio Channel", "OK",
                                            Snackbar.LENGTH_INDEFINITE, () -> {

                                            });

                                    Context context = this;

                                    FirebaseDynamicLinks.getInstance().createDynamicLink()
                                            .setLink(Uri.parse(appLinkUrl))
                                            .setDomainUriPrefix("https://links.example")
                                            // Open links with this app on Android
                                            .setAndroidParameters(
                                                    new DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish")
                                                            .build())
                                            // Open links with the iOS app
                                            .setIosParameters(
                                                    new DynamicLink.IosParameters.Builder(getString(R.string.ios_package_name))
                                                            .setAppStoreId(getString(R.string.ios_app_store_id))
                                                            .build())
                                            .buildShortDynamicLink()
                                            .addOnCompleteListener(task -> {
                                                // As above, the player opens only when the link is
                                                // created, and resourceUsed is recorded only then.
                                                if (task.isSuccessful()) {
                                                    // Short link created
                                                    shortLink[0] = task.getResult().getShortLink().toString();
                                                    Intent playerIntent = new Intent(context, CustomPlayerActivity.class);
                                                    playerIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + shortLink[0]);
                                                    playerIntent.putExtra("shopView", false);
                                                    playerIntent.putExtra("intent", "videos");
                                                    playerIntent.putExtra("resLink", shortLink[0]);
                                                    playerIntent.putExtra("chapterDetail", selectedItem);
                                                    playerIntent.putExtra("SHOW_NEW_HEADER", true);
                                                    startActivity(playerIntent);
                                                    resourceUsed(selectedItem.getId(), selectedItem.getResType(), adapterPosition, position);
                                                }
                                            });
                                }
                            }
                        } else if (action.equalsIgnoreCase("Stop Audio")) {
                            Mellevo.getInstance().getDatabaseHelper().setCurrentAudioId("");
                            stopAudio();
                        } else if (action.equalsIgnoreCase("WATCH NOW")) {
                            if (selectedItem.getVideoPlayer() != null && selectedItem.getVideoPlayer().equalsIgnoreCase("custom")) {
                                // Uses the same "#" to ":" rule for the scheduled start. A missing
                                // date means the video plays straight away.
                                String playTime = selectedItem.getTestStartDate() != null ? selectedItem.getTestStartDate().replace("#", ":") : "";
                                if (playTime != null && !playTime.isEmpty()) {
                                    LocalDateTime lProgressDate = stringToDate(playTime);

                                    long millis = lProgressDate.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();

                                    // A negative value means the scheduled start has passed. This
                                    // is the same rule used for audio above.
                                    if (millis < 0) {
                                        Mellevo.getInstance().getDatabaseHelper().setCurrentAudioId("");
                                        stopAudio();
                                        // The custom player gets the YouTube URL built from
                                        // resLink, which here holds the video id.
                                        intent = new Intent(this, CustomMediaPlayer.class);
                                        intent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + selectedItem.getResLink());
                                        intent.putExtra("shopView", false);
                                        intent.putExtra("intent", "videos");
                                        intent.putExtra("resLink", selectedItem.getResLink());
                                        intent.putExtra("chapterDetail", selectedItem);
                                        intent.putExtra("SHOW_NEW_HEADER", true);
                                        startActivity(intent);
                                        resourceUsed(selectedItem.getId(), selectedItem.getResType(), adapterPosition, position);
                                    } else {
                                        customSnackBar.show("Video has not started", "OK",
                                                Snackbar.LENGTH_INDEFINITE, () -> {

                                                });
                                    }
                                } else {
                                    Mellevo.getInstance().getDatabaseHelper().setCurrentAudioId("");
                                    stopAudio();
                                    intent = new Intent(this, CustomMediaPlayer.class);
                                    intent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + selectedItem.getResLink());
                                    intent.putExtra("shopView", false);
                                    intent.putExtra("intent", "videos");
                                    intent.putExtra("resLink", selectedItem.getResLink());
                                    intent.putExtra("chapterDetail", selectedItem);
                                    intent.putExtra("SHOW_NEW_HEADER", true);
                                    startActivity(intent);
                                    resourceUsed(selectedItem.getId(), selectedItem.getResType(), adapterPosition, position);
                                }
                            } else {
                                // For a non-custom player the video goes to any app that can view
                                // the YouTube URL.
                                Mellevo.getInstance().getDatabaseHelper().setCurrentAudioId("");

                                stopAudio();
                                Intent mediaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + selectedItem.getResLink()));
                                try {
                                    startActivity(mediaIntent);
                                    resourceUsed(selectedItem.getId(), selectedItem.getResType(), adapterPosition, position);
                                } catch (ActivityNotFoundException ex) {
                                    intent = new Intent(this, WebLinkResourceWebView.class);
                                    intent.putExtra("resourceUrl_View", "http://www.youtube.com/watch?v=" + selectedItem.getResLink());
                                    intent.putExtra("shopView", false);
                                    intent.putExtra("intent", "videos");
                                    intent.putExtra("SHOW_NEW_HEADER", true);
                                    intent.putExtra("chapterDetail", selectedItem);
                                    startActivity(intent);
                                    resourceUsed(selectedItem.getId(), selectedItem.getResType(), adapterPosition, position);
                                }
                            }
                        }
                    }
                } else {
                    // Shown only when there is no local copy to play and no network. The "Stop
                    // Audio" action also lands here when offline.
                    customSnackBar.show("No network available.", "OK",
                            Snackbar.LENGTH_INDEFINITE, () -> {

                            });
                }
                break;

            // Reading does not call resourceUsed here, unlike the other branches.
            case 3:
                bundle = new Bundle();
                bundle.putString("item_name","BookId: "  +  selectedItem.getBookId());
                bundle.putString("item_id","ChapterId: "  +  selectedItem.getTopicId());
                bundle.putString("RES_ID","ResId: "  +  selectedItem.getId());
                bundle.putString("FROM_SHOP","From_Shop: "  +  false);
                bundle.putString("content_type","item_read");

                FirebaseAnalytics.getInstance(this).logEvent("Book_Open_Read_All_Tab", bundle);
                // Note that "Reference Web Links" above uses content_type "item_solution" and the
                // event "Book_Open_Solution", not a web-link name.
                startReading(selectedItem);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is consumed here with no action, so the superclass never handles it.
        if (item.getItemId() == R.id.action_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
