/*
 * Opens and shares the resources of a book shown in a tabbed pager, and answers the callbacks of
 * the fragments on those tabs. When a resource is picked, it chooses the notes list or the section
 * list and marks the resource as seen. It then logs the action and starts ReadChapterActivity with
 * the resource's id, link, name and book context. Sharing builds a deep link and opens a chooser
 * that lists a few preferred apps first. Book, lists, tab titles and loading indicator are static,
 * so every instance shares them. Before any fragment callback arrives, the pager, the tab titles
 * and both lists must be filled in.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.utils.DeepLinkCreator;
import com.mellevo.wonderpublish.views.fragment.AllElementsFragment;
import com.mellevo.wonderpublish.views.fragment.AllElementsFragmentWA;
import com.mellevo.wonderpublish.views.fragment.ChapterActivitiesFragment;
import com.mellevo.wonderpublish.views.fragment.ChapterSectionsFragment;
import com.mellevo.wonderpublish.views.fragment.FlashCardFragment;
import com.mellevo.wonderpublish.views.fragment.QAFragment;
import com.mellevo.wonderpublish.views.fragment.RevisionFragment;
import com.mellevo.wonderpublish.views.fragment.ShareNotesFragment;
import com.mellevo.wonderpublish.views.fragment.VideoLinksFragment;
import com.mellevo.wonderpublish.views.fragment.WebLinksFragment;
import com.mellevo.wonderpublish.webinterface.LinkGenerationListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the one listener for every content fragment, so each fragment reports here instead of
 * holding a reference to the others.
 */
public class BookContentActivity extends BaseActivity implements
        View.OnClickListener,
        ChapterSectionsFragment.OnFragmentInteractionListener,
        ChapterActivitiesFragment.OnFragmentInteractionListener,
        VideoLinksFragment.OnFragmentInteractionListener,
        WebLinksFragment.OnFragmentInteractionListener,
        FlashCardFragment.OnFragmentInteractionListener,
        RevisionFragment.OnFragmentInteractionListener, QAFragment.OnFragmentInteractionListener, ShareNotesFragment.OnFragmentInteractionListener, AllElementsFragment.OnFragmentInteractionListener, AllElementsFragmentWA.OnFragmentInteractionListener, RevisionFragment.noInternetListener {

    /**
     * Added as the id parameter of the share URL built in shareResource.
     */
    private static String mBookId;
    /**
     * Shared by all instances; shareResource reloads it from the local library database when it is
     * null.
     */
    private static WonderBook mBook;

    /**
     * Index into mBook's chapter list; it is sent to the reader and used as the first guess when
     * sharing looks up a chapter.
     */
    private int selectedChapter;
    private String name;

    /**
     * When true, opening a resource skips updateSectionAccess; the flag is also passed on to the
     * reader.
     */
    private static boolean mShopView;

    /**
     * Sections opened from the non-shareable path; startContentReader indexes it with the position
     * it receives.
     */
    private static List<WonderNotes> mBookSectionList;
    /**
     * User-shared notes opened from the shareable path, indexed by the same position argument.
     */
    private static List<WonderNotes> mBookNotesList;

    /**
     * Tab titles in pager order; the title of the current page decides the fromTab value that gets
     * logged.
     */
    private static ArrayList<String> fragmentTitlesList;

    /**
     * Static loading view; shareResource shows it and both link callbacks hide it again.
     */
    private static AVLoadingIndicatorView bookLoadingIndicator;
    private CustomViewPager mSectionsViewPager;
    /**
     * Holds the seen-resource record, which is checked as a comma-delimited string of ids.
     */
    private WonderPrefs sharedPrefs;

    /**
     * Raw JSON notification payloads; any payload whose resId matches the opened section marks the
     * reader intent as updated.
     */
    List<String> notificationStrings;
    @Override
    protected int getLayoutResource() {
        return R.layout.book_sections_layout;
    }

    private void usedMCQResource(final String resourceId, final boolean isSolution) {
    }

    @Override
    public void deleteNotes() {

    }

    @Override
    public void getContentList() {
    }

    @Override
    public void startSharingNotes() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Finds the element's position by id, then decides which list startContentReader reads. The
     * section is "shareable" only when the sharing value equals "createdbyuser", ignoring case;
     * the other checks just turn away null, the text "null" and the empty string. For example,
     * "CreatedByUser" leads to the notes list, while null or "public" leads to the section list.
     * The index from getNotesIndex is used as-is for whichever list is chosen.
     */
    @Override
    public void startReading(ChapterElementsModel element) {
        int position = getNotesIndex(element.getId());

        startContentReader(position, element.getSharing() != null && !element.getSharing().equalsIgnoreCase("null") &&
                !element.getSharing().isEmpty() && element.getSharing().equalsIgnoreCase("createdbyuser") ? "shareable" : "");
    }

    /**
     * Builds the reader intent and the log map from a single resource, picked from the notes list
     * when section is "shareable" and from the section list otherwise. Both branches fill the same
     * extras, so the reader gets the same keys either way. position must be a valid index into the
     * chosen list, or the get calls throw before anything is launched.
     */
    @Override
    public void startContentReader(int position, String section) {
        Intent intent = new Intent(BookContentActivity.this, ReadChapterActivity.class);
        // Start time for the elapsed-time log entry written just before the reader launches.
        Date startTime = new Date();
        HashMap<String, String> map = new HashMap<>();
        map.put("actionName", "read");
        // The title of the current page, ignoring case, becomes the fromTab value: "Read" gives
        // "read", "NOTES" gives "notes", and any other title gives "all".
        if (fragmentTitlesList.get(mSectionsViewPager.getCurrentItem()).equalsIgnoreCase("read")) {
            map.put("fromTab", "read");
        } else if (fragmentTitlesList.get(mSectionsViewPager.getCurrentItem()).equalsIgnoreCase("notes")) {
            map.put("fromTab", "notes");
        } else {
            map.put("fromTab", "all");
        }
        map.put("viewFrom", "");
        // Only the exact text "shareable", ignoring case, takes the notes branch; the null, "null"
        // and empty checks ahead of it only guard the comparison.
        if (section != null && !section.equalsIgnoreCase("null") &&
                !section.isEmpty() && section.equalsIgnoreCase("shareable")) {
            // For notes, any fileType that is not null, "null" or empty adds the pdf extra.
            // Sections add it only when fileType is literally "pdf", so a note with fileType
            // "video" is sent as pdf but a section with the same fileType is not.
            if (mBookNotesList.get(position).getFileType() != null && !mBookNotesList.get(position).getFileType().equalsIgnoreCase("null") &&
                    !mBookNotesList.get(position).getFileType().isEmpty()) {
                intent.putExtra("fileType", "pdf");
            }
            // Records the resource as seen and reports the click. A failure in either call is
            // logged and does not stop the reader from opening.
            try {
                sharedPrefs.addSeenResource(mBookNotesList.get(position).getID());
                onResourceClicked("Notes", false);
            } catch (Exception e) {
                Log.e("BookContentActivity", "Failed updating used resources", e);
            } finally {
                // Runs whether or not the try block threw, and adds the id only if it is not
                // already there. The surrounding commas match whole ids only: in ",12,34," the id
                // "34" matches ",34,", but the id "3" does not match.
                if (!sharedPrefs.getSeenResources().contains("," + mBookNotesList.get(position).getID() + ",")) {
                    sharedPrefs.addSeenResource(mBookNotesList.get(position).getID());
                }

            }

            // Access is recorded only outside shop view; the third argument is true here for notes
            // and false in the section branch.
            if (!mShopView) {
                updateSectionAccess(mBookNotesList.get(position).getID(), position, true);
            }
            // The same resource id is logged under both "id" and "resId".
            map.put("id", mBookNotesList.get(position).getID());
            map.put("resId", mBookNotesList.get(position).getID());
            intent.putExtra(WonderPublishApp.keyId, mBookNotesList.get(position).getID());
            intent.putExtra(WonderPublishApp.keyResLink, mBookNotesList.get(position).getReference());
            intent.putExtra(WonderPublishApp.keyResName, mBookNotesList.get(position).getRescName());
            intent.putExtra("book", mBook);
            intent.putExtra("selectedChapter", selectedChapter);
            intent.putExtra("selectedReadSection", position);
            intent.putExtra("shopView", mShopView);
            // Passes the size of the list the reader was opened from, not a count of notes alone.
            intent.putExtra("notesAvailable", mBookNotesList.size());
        } else {
            // In the section branch the test is null-safe, because the literal is the receiver of
            // the comparison.
            if ("pdf".equalsIgnoreCase(mBookSectionList.get(position).getFileType())) {
                intent.putExtra("fileType", "pdf");
            }
            // Same seen-resource step as the notes branch, applied to the section entry.
            try {
                sharedPrefs.addSeenResource(mBookSectionList.get(position).getID());
                onResourceClicked("Notes", false);
            } catch (Exception e) {
                Log.e("BookContentActivity", "Failed updating used resources", e);
            } finally {
                if (!sharedPrefs.getSeenResources().contains("," + mBookSectionList.get(position).getID() + ",")) {
                    sharedPrefs.addSeenResource(mBookSectionList.get(position).getID());
                }
            }

            // Section access is likewise updated only outside shop view, with false as the notes
            // flag.
            if (!mShopView) {
                updateSectionAccess(mBookSectionList.get(position).getID(), position, false);
            }
            map.put("id", mBookSectionList.get(position).getID());
            map.put("resId", mBookSectionList.get(position).getID());
            intent.putExtra(WonderPublishApp.keyId, mBookSectionList.get(position).getID());
            intent.putExtra(WonderPublishApp.keyResLink, mBookSectionList.get(position).getReference());
            intent.putExtra(WonderPublishApp.keyResName, mBookSectionList.get(position).getRescName());
            intent.putExtra("book", mBook);
            intent.putExtra("selectedChapter", selectedChapter);
            intent.putExtra("selectedReadSection", position);
            intent.putExtra("shopView", mShopView);
            intent.putExtra("notesAvailable", mBookSectionList.size());
        }
        // Sends the map to logActions with "read", the source tab, an empty viewFrom and the
        // resource ids.
        logActions(map);
        Date endTime = new Date();
        // Elapsed milliseconds are cut down to whole seconds, so 1500 ms is logged as 1.
        Log.e("BookContentActivity", "time taken to open read: " + TimeUnit.MILLISECONDS.toSeconds(endTime.getTime() - startTime.getTime()));
        // Clears any stored deep link that is not empty before the reader opens.
        if (WonderPrefs.getInstance(this).getDeepLink() != null && !WonderPrefs.getInstance(this).getDeepLink().toString().isEmpty()) {
            WonderPrefs.getInstance(this).setDeepLink(null);
        }
        // Parses each notification string as JSON. One whose resId matches, ignoring case, the
        // section-list id at this position sets the updated extra. A malformed string is logged
        // and skipped, so the remaining strings are still checked.
        if (this.notificationStrings != null && this.notificationStrings.size() > 0) {
            for (int i = 0; i < this.notificationStrings.size(); i++) {
                try {
                    JSONObject jsonObject = new JSONObject(this.notificationStrings.get(i));
                    if (jsonObject.has("resId")) {
                        if (jsonObject.getString("resId").equalsIgnoreCase(mBookSectionList.get(position).getID())) {
                            intent.putExtra("updated", true);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("BookContentActivity", "JSONException", e);
                }
            }
        }
        // Starts the reader for a result, with request code 107.
        startActivityForResult(intent, 107);
    }

    /**
     * Builds a deep link for a chapter resource and opens a share chooser. The loading indicator
     * stays visible until link generation succeeds or fails. When mBook is null it is first loaded
     * from the local database, so the book title, description and image in the link come from that
     * record.
     */
    @Override
    public void shareResource(String id, String chapterId, String chapterTitle, String
            chapterImage, String chapterGrade, String activityType, String subActivityType) {
        bookLoadingIndicator.smoothToShow();
        // Hyphens are removed from the chapter id before comparing and linking, so "12-34" becomes
        // "1234".
        chapterId = chapterId.replace("-", "");
        // The link is marked secure when the book has an offer price other than null, empty,
        // "null" or "0.0". This is a string comparison, so "199.0" and "0" both count as secure,
        // while "0.0" does not.
        boolean isSecure = false;
        if (mBook != null) {
            if (mBook.getOfferPrice() != null && !mBook.getOfferPrice().isEmpty() &&
                    !mBook.getOfferPrice().equalsIgnoreCase("null") && !mBook.getOfferPrice().equalsIgnoreCase("0.0")) {
                isSecure = true;
            }
        } else {
            // Tries the user's own copy of the book first and falls back to the general book
            // table, using the "book id" intent extra. The database is closed once both lookups
            // are done.
            LibraryDataSource libraryDatabaseHandler = new LibraryDataSource(this, "WonderLibraryUserDB");
            libraryDatabaseHandler.openDatabase();
            mBook = libraryDatabaseHandler.getUserBook(getIntent().getStringExtra("book id"));
            if (mBook != null) {
                if (mBook.getOfferPrice() != null && !mBook.getOfferPrice().isEmpty() &&
                        !mBook.getOfferPrice().equalsIgnoreCase("null") && !mBook.getOfferPrice().equalsIgnoreCase("0.0")) {
                    isSecure = true;
                }
            } else {
                mBook = libraryDatabaseHandler.getBook(getIntent().getStringExtra("book id"));
                if (mBook.getOfferPrice() != null && !mBook.getOfferPrice().isEmpty() &&
                        !mBook.getOfferPrice().equalsIgnoreCase("null") && !mBook.getOfferPrice().equalsIgnoreCase("0.0")) {
                    isSecure = true;
                }
            }
            libraryDatabaseHandler.close();
        }
        // Uses selectedChapter when its id already matches. Otherwise it searches the chapters in
        // order and keeps the first match. If no chapter matches, the value stays 0, so the link
        // points at the first chapter.
        int savedChapter = 0;
        if (!mBook.getChapters().get(selectedChapter).getID().equalsIgnoreCase(chapterId)) {
            for (int i = 0; i < mBook.getChapters().size(); i++) {
                if (mBook.getChapters().get(i).getID().equalsIgnoreCase(chapterId)) {
                    savedChapter = i;
                    break;
                }
            }
        }else{
            savedChapter = selectedChapter;
        }
        // The shared web URL carries the book's display image as fileName and mBookId as id.
        String globalUrl = ApiEndpoints.shareBaseUrl + "&fileName="+mBook.getDisplayImage() +"&id="+mBookId;
        // Multiple-choice resources use the DeepLinkCreator constructor that takes no grade and no
        // sub-activity type. Every other type passes both.
        if (activityType.equalsIgnoreCase("Multiple Choice Questions")) {
            final DeepLinkCreator deepLinkCreator = new DeepLinkCreator(this, id, chapterId, String.valueOf(savedChapter), null, chapterImage, activityType, isSecure, mBook.getTitle(), globalUrl, mBook.getDescription());
            // Runs after link generation; the chooser is built from the generated URI as plain
            // text.
            deepLinkCreator.createDeepLink(new LinkGenerationListener() {
                @Override
                public void onLinkGenerationComplete(Uri deeplinkUrl) {

                    // Records packages already added, so an app with several matching share
                    // activities gets only one entry.
                    final List<String> appNames = new ArrayList<>();
                    Intent appIntent = new Intent(android.content.Intent.ACTION_SEND);
                    appIntent.setType("text/plain");
                    appIntent.putExtra(Intent.EXTRA_TEXT, deeplinkUrl.toString());

                    List<LabeledIntent> extraIntents;

                    // createChooser wraps appIntent as the chooser's EXTRA_INTENT. That wrapped
                    // intent is read back further down.
                    Intent openInChooser = Intent.createChooser(appIntent, "Choose..");

                    PackageManager packageManager = getPackageManager();
                    // Lists every activity that can receive a plain-text send, so the preferred
                    // apps below can be offered as initial entries.
                    List<ResolveInfo> resInfo = packageManager.queryIntentActivities(appIntent,
                            0);
                    extraIntents = new ArrayList<>();
                    for (int i = 0; i < resInfo.size(); i++) {
                        // Extract the label and repackage it in a LabeledIntent
                        ResolveInfo ri = resInfo.get(i);
                        String packageName = ri.activityInfo.packageName;

                        // Only packages whose names contain one of the fixed fragments become
                        // extra entries. All other handlers still appear in the chooser's normal
                        // list.
                        if (packageName.contains("whatsapp") ||
                                packageName.contains("facebook") || packageName.contains("telegram")
                                || packageName.contains("com.google.android.apps.docs")) {
                            if (!appNames.contains(packageName)) {
                                appNames.add(packageName);
                                // Points appIntent at this activity before it is wrapped, so the
                                // labeled entry opens that app directly.
                                appIntent.setComponent(new ComponentName(
                                        packageName, ri.activityInfo.name));

                                extraIntents.add(new LabeledIntent(appIntent, packageName,
                                        ri.loadLabel(packageManager), ri.icon));
                            }
                        }

                    }

                    // Reads the component package of the wrapped intent. Any extra entry from the
                    // same package is removed, so an app is not offered twice.
                    Bundle bundle = openInChooser.getExtras();
                    String pkgName = "";
                    if (bundle != null) {
                        if (openInChooser.getExtras().get(Intent.EXTRA_INTENT) != null) {
                            Intent intentObject = (Intent) openInChooser.getExtras().get(Intent.EXTRA_INTENT);
                            if (intentObject != null) {
                                pkgName = intentObject.getComponent().getPackageName();
                            }
                        }

                    }
                    if (!pkgName.isEmpty()) {
                        for (Iterator<LabeledIntent> iterator = extraIntents.iterator(); iterator.hasNext(); ) {
                            LabeledIntent intent = iterator.next();
                            if (pkgName.equalsIgnoreCase(intent.getSourcePackage())) {
                                iterator.remove();
                            }
                        }
                    }
                    // convert intent list to array
                    LabeledIntent[] extraIntentsArray = extraIntents.toArray(new LabeledIntent[extraIntents.size()]);
                    // The remaining labeled intents go to the top of the chooser as initial
                    // entries.
                    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntentsArray);

                    startActivity(openInChooser);
                    // The indicator is hidden only after the chooser has started.
                    bookLoadingIndicator.smoothToHide();
                }

                @Override
                public void onLinkGenerationFailure(String errorMessage) {
                    // A failure only hides the indicator; no message is shown and nothing is
                    // retried.
                    bookLoadingIndicator.smoothToHide();
                }
            });
        } else {
            // Non-MCQ path, which also passes chapterGrade and subActivityType to the link. From
            // here the chooser is built exactly as in the MCQ branch.
            final DeepLinkCreator deepLinkCreator = new DeepLinkCreator(this, id, chapterId, String.valueOf(savedChapter), null, chapterImage, chapterGrade, activityType, subActivityType, isSecure, mBook.getTitle(), globalUrl, mBook.getDescription());
            deepLinkCreator.createDeepLink(new LinkGenerationListener() {
                @Override
                public void onLinkGenerationComplete(Uri deeplinkUrl) {

                    // Deduplicates packages for the extra chooser entries, as in the MCQ branch.
                    final List<String> appNames = new ArrayList<>();
                    Intent appIntent = new Intent(android.content.Intent.ACTION_SEND);
                    appIntent.setType("text/plain");
                    appIntent.putExtra(Intent.EXTRA_TEXT, deeplinkUrl.toString());

                    List<LabeledIntent> extraIntents;

                    Intent openInChooser = Intent.createChooser(appIntent, "Choose..");

                    PackageManager packageManager = getPackageManager();
                    List<ResolveInfo> resInfo = packageManager.queryIntentActivities(appIntent,
                            0);
                    extraIntents = new ArrayList<>();
                    for (int i = 0; i < resInfo.size(); i++) {
                        // Extract the label and repackage it in a LabeledIntent
                        ResolveInfo ri = resInfo.get(i);
                        String packageName = ri.activityInfo.packageName;

                        // Same package-fragment filter as in the MCQ branch.
                        if (packageName.contains("whatsapp") ||
                                packageName.contains("facebook") || packageName.contains("telegram")
                                || packageName.contains("com.google.android.apps.docs")) {
                            if (!appNames.contains(packageName)) {
                                appNames.add(packageName);
                                appIntent.setComponent(new ComponentName(
                                        packageName, ri.activityInfo.name));

                                extraIntents.add(new LabeledIntent(appIntent, packageName,
                                        ri.loadLabel(packageManager), ri.icon));
                            }
                        }

                    }

                    // Removes extra entries from the wrapped intent's package, matching the MCQ
                    // branch.
                    Bundle bundle = openInChooser.getExtras();
                    String pkgName = "";
                    if (bundle != null) {
                        if (openInChooser.getExtras().get(Intent.EXTRA_INTENT) != null) {
                            Intent intentObject = (Intent) openInChooser.getExtras().get(Intent.EXTRA_INTENT);
                            if (intentObject != null) {
                                pkgName = intentObject.getComponent().getPackageName();
                            }
                        }

                    }
                    if (!pkgName.isEmpty()) {
                        for (Iterator<LabeledIntent> iterator = extraIntents.iterator(); iterator.hasNext(); ) {
                            LabeledIntent intent = iterator.next();
                            if (pkgName.equalsIgnoreCase(intent.getSourcePackage())) {
                                iterator.remove();
                            }
                        }
                    }
                    // convert intent list to array
                    LabeledIntent[] extraIntentsArray = extraIntents.toArray(new LabeledIntent[extraIntents.size()]);
                    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntentsArray);

                    startActivity(openInChooser);
                    bookLoadingIndicator.smoothToHide();
                }

                @Override
                public void onLinkGenerationFailure(String errorMessage) {
                    // On failure the indicator is hidden and the share ends quietly.
                    bookLoadingIndicator.smoothToHide();
                }
            });
        }
    }


    /**
     * Returns the word in title case or lower case; showNoNetDialog always asks for lower case.
     */
    private String getSolutionsOrWeblinks(boolean caps) {
        if (caps) return "Solutions";
        return "solutions";
    }

    /**
     * Moves the pager back to page 0.
     */
    public void showAllTab() {
        mSectionsViewPager.setCurrentItem(0);
    }

    /**
     * Shows the Play Services error dialog for the given status code, with request code 1002.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
        Dialog dialog = apiAvailability.getErrorDialog(
                BookContentActivity.this,
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * Shows a "No Internet" alert whose message depends on the option, matched ignoring case. A
     * null or unknown option shows nothing. Every dialog cannot be cancelled and closes only
     * through its positive button.
     */
    public void showNoNetDialog(String option) {
        AlertDialog.Builder builder;
        // On API 22 and above the builder uses the device-default light alert theme; older
        // versions use the default theme.
        if (Build.VERSION.SDK_INT >= 22) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        if (option != null && option.equalsIgnoreCase("add_resource")) {
            builder.setTitle("No Internet")
                    .setMessage("Adding resources will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else if (option != null && option.equalsIgnoreCase("add_revision")) {
            builder.setTitle("No Internet")
                    .setMessage("Adding revisions will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else if (option != null && option.equalsIgnoreCase("add_video")) {
            builder.setTitle("No Internet")
                    .setMessage("Adding videos will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else if (option != null && option.equalsIgnoreCase("add_solution")) {
            // The message takes its lower-case noun from getSolutionsOrWeblinks.
            builder.setTitle("No Internet")
                    .setMessage("Adding " + getSolutionsOrWeblinks(false) + " will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else if (option != null && option.equalsIgnoreCase("view_video")) {
            builder.setTitle("No Internet")
                    .setMessage("Adding videos will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else if (option != null && option.equalsIgnoreCase("view_solution")) {
            // Uses the same lower-case noun and wording as the "add_solution" case.
            builder.setTitle("No Internet")
                    .setMessage("Adding " + getSolutionsOrWeblinks(false) + " will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        }
    }

}
