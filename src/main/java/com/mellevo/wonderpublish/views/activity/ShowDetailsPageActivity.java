/*
 * Shows one information item as HTML in a WebView, together with its title, previous/next bars for
 * moving to neighbouring items, and a button that shares a generated deep link. The item is
 * fetched by id through LibraryRepository. onCreate reads the intent extras, starts the fetch,
 * binds the views and attaches the listeners. The fetch callback parses the "infoDetails" array,
 * records the ids and titles of the next and previous items, and renders the first element. The
 * isLoading flag is shared by the fetch, the navigation clicks, onResume and the dialog helpers.
 * It stops a second fetch from starting and decides when the loading dialog is dismissed. Every
 * failed fetch shows an animation and leaves the screen one second later.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.loader.overlay.dialog.LoadingOverlay;

import com.airbnb.lottie.LottieAnimationView;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.models.ResourceItem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.DeepLinkCreator;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.webinterface.LinkGenerationListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowDetailsPageActivity extends BaseActivity {

    private WebView webView;
    private WSTextView title;
    private RelativeLayout rlBackBtn;
    private LottieAnimationView LvShare_page;
    private ImageView ivBackbtn;
    /**
     * Raw animation resource shown by the startShowAnimation overload that takes a string.
     */
    private int animationLoading;
    private AppCompatImageView viPreviousbtn, viNextbtn;
    private RelativeLayout nextBar, previousBar;
    private TextView previousPageTitleName, NextPageTitleName;
    private String tag;
    /**
     * id comes from the intent and is used to build the share deep link; navigation does not
     * change it, because only contentId is updated there.
     */
    String object, id;
    /**
     * Boxed Boolean set by getExtraIntent with a default of false, so onBackPressed can unbox it
     * once getExtraIntent has run.
     */
    private Boolean deeplink;
    private String parentTitleName;
    private InternetConnectionChecker internetConnectionChecker;

    /**
     * An id of 0 means there is no neighbour: the matching bar is hidden, and a click resets the
     * id to 0 before fetching.
     */
    private int nextPageID = 0;
    private String nextPageName = "null";
    private int previousPageID = 0;
    private String previousPageName = "null";

    /**
     * The id passed to fetchInformationDetails; it starts as the intent id and is replaced by a
     * neighbour id on navigation, so nextPageID 42 becomes "42".
     */
    private String contentId = "null";

    /**
     * Reassigned for every parsed element; once parsing finishes it holds element 0, the item
     * being displayed.
     */
    private ResourceItem contentModel;
    private boolean isCalled;
    /**
     * Resource type of the last array element whose type is non-empty; it is passed to
     * MoreContentActivity when going back from a deep-linked launch.
     */
    private String parentTag;
    /**
     * True from the start of a fetch until a callback or the offline path clears it; it blocks
     * navigation fetches and controls dialog dismissal.
     */
    private boolean isLoading;


   /**
    * Deep-linked launches carry the item id under "deeplink_for_Title" and other launches under
    * "id"; both are copied into contentId for the first fetch.
    */
   private void getExtraIntent() {
        deeplink = getIntent().getBooleanExtra("deepLinked", false);
        if (deeplink) {
            id = getIntent().getStringExtra("deeplink_for_Title");
            contentId = id;
        } else {
            id = getIntent().getStringExtra("id");
            contentId = id;
        }
        object = getIntent().getStringExtra("object");
        tag = getIntent().getStringExtra("tag");
        animationLoading = R.raw.informtion_center;
        parentTitleName = getIntent().getStringExtra("parent title name");
        // This later assignment is the value the string overload of startShowAnimation shows.
        animationLoading = R.raw.puzzles_animation;
    }

    private void getItemInfomation() {
        // Set before the network check; the offline branch below clears it again.
        isLoading = true;
        boolean isNetworkConnected = new InternetConnectionChecker().isNetworkConnected(this);
        if (isNetworkConnected) {
            String messages = "loading please wait";
            startShowAnimation(this, messages);
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.fetchInformationDetails(contentId, new ResultListener() {

                // On failure the loader is replaced by an error animation, and after 1000 ms the
                // screen goes back and finishes.
                @Override
                public void onWSResultFailed(String errorMessage, int errorCode) {
                    isLoading = false;
                    FirebaseCrashlytics.getInstance().recordException(new Exception(errorMessage));
                    LoadingOverlay.dismiss(ShowDetailsPageActivity.this);
                    startShowAnimation(ShowDetailsPageActivity.this, R.raw.error_three);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                            finish();
                        }
                    }, 1000);

                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int currentPage) {

                    // An empty response object takes the "No item found" branch instead of
                    // parsing.
                    if (jsonObject.length() > 0) {
                        String infoDetails = jsonObject.optString("infoDetails");
                        JSONObject object;

                        try {
                            JSONArray jsonArray = new JSONArray(infoDetails);

                            // Each element may be tagged "next" or "previous"; if several carry
                            // the same tag, the last one wins. A null position or resource type
                            // throws inside the try block and takes the error path.
                            for(int i =0; i < jsonArray.length(); i++){
                                object = jsonArray.optJSONObject(i);

                                contentModel = new Gson().fromJson(object.toString(), ResourceItem.class);

                                if (contentModel.getPosition().equalsIgnoreCase("next")) {
                                    nextPageID = contentModel.getId();
                                    nextPageName = contentModel.getTitle();
                                }

                                if (contentModel.getPosition().equalsIgnoreCase("previous")) {
                                    previousPageID = contentModel.getId();
                                    previousPageName = contentModel.getTitle();
                                }

                                if (! contentModel.getResourceType().isEmpty()) {
                                    parentTag = contentModel.getResourceType();
                                }
                            }

                            // The bars are shown or hidden from the ids gathered above; an id left
                            // at 0 hides its bar.
                            if (nextPageID != 0) {
                                nextBar.setVisibility(View.VISIBLE);
                                NextPageTitleName.setText(nextPageName);
                            } else {
                                nextBar.setVisibility(View.GONE);
                            }

                            if (previousPageID != 0) {
                                previousBar.setVisibility(View.VISIBLE);
                                previousPageTitleName.setText(previousPageName);
                            } else {
                                previousBar.setVisibility(View.GONE);
                            }

                            // Element 0 is the item that is rendered; an empty array gives a null
                            // object here, which throws and takes the error path.
                            object = jsonArray.optJSONObject(0);
                            contentModel = new Gson().fromJson(object.toString(), ResourceItem.class);

                            // Image paths relative to the site become absolute, so
                            // "/informationMst/image/a.png" turns into Mellevo.baseUrl +
                            // "informationMst/image/a.png", which the null base URL below could
                            // not resolve otherwise.
                            String content = contentModel.getDescription().
                                    replaceAll("/informationMst/image",

                                            Mellevo.baseUrl + "informationMst/image");

                            title.setText(contentModel.getTitle());
                            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        } catch (Exception exception) {
                            FirebaseCrashlytics.getInstance().recordException(exception);
                            LoadingOverlay.dismiss(ShowDetailsPageActivity.this);
                            startShowAnimation(ShowDetailsPageActivity.this, R.raw.error_three);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onBackPressed();
                                    finish();
                                }
                            }, 1000);
                            isLoading = false;
                            return;
                        }

                        // Runs after the try block completes, clearing the flag and
                        // dismissing the dialog.
                        isLoading = false;
                        LoadingOverlay.dismiss(ShowDetailsPageActivity.this);
                    } else {
                        isLoading = false;
                        LoadingOverlay.dismiss(ShowDetailsPageActivity.this);
                        startShowAnimation(ShowDetailsPageActivity.this, R.raw.empty, "No item found", 200);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                                finish();
                            }
                        }, 1000);
                    }
                }

            });
        } else {
            // Offline: nothing is fetched, the failure is logged, the no-internet animation is
            // shown, and the screen leaves after one second.
            isLoading = false;
            FirebaseCrashlytics.getInstance().recordException(new Exception("Respone is empty coming"));
            startShowAnimation(this, R.raw.no_internet);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                    finish();
                }
            }, 1000);
        }
    }


    private void init() {
        internetConnectionChecker = new InternetConnectionChecker();
        LvShare_page = findViewById(R.id.share_page);
        webView = findViewById(R.id.wb_contentView);
        title = findViewById(R.id.pageTitle);
        rlBackBtn = findViewById(R.id.layout_back_icon);
        ivBackbtn = findViewById(R.id.btnBack);
        viPreviousbtn = findViewById(R.id.previousImageView);
        viNextbtn = findViewById(R.id.nextImageView);
        previousPageTitleName = findViewById(R.id.previousChapterNameTxt);
        NextPageTitleName = findViewById(R.id.chapterNameTxt);
        previousBar = findViewById(R.id.leftBar);
        nextBar = findViewById(R.id.rightBar);
    }


    /**
     * Runs the default back handling first; a deep-linked launch then opens MoreContentActivity
     * with parentTag as "titleParentName".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (deeplink) {
            Intent i = new Intent(this, MoreContentActivity.class);
            i.putExtra("titleParentName", parentTag);
            startActivity(i);
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }

    private void initListener() {
        LvShare_page.setOnClickListener(v -> {
            boolean isNetworkConnected = internetConnectionChecker.isNetworkConnected(this);
            if (isNetworkConnected) {
                // The link is built from id, the item first opened, not from contentId.
                new DeepLinkCreator(this, "information details", "", id).
                        createDeepLink(new LinkGenerationListener() {
                            @Override
                            public void onLinkGenerationComplete(Uri uri) {
                                // packagess records which packages have been added, so each
                                // package gets one LabeledIntent, taken from its first resolved
                                // activity.
                                List<String> packagess = new ArrayList<>();
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                String shareBody = uri.toString();
                                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                                Intent shareIntent = Intent.createChooser(share, "Choose..");
                                final PackageManager pm = getPackageManager();
                                List<ResolveInfo> activitiesList = pm.queryIntentActivities(share, 0);
                                List<LabeledIntent> intentList = new ArrayList<>();
                                for (int i = 0; i < activitiesList.size(); i++) {
                                    ResolveInfo ri = activitiesList.get(i);
                                    String packageName = ri.activityInfo.packageName;
                                    if (!packagess.contains(packageName)) {
                                        packagess.add(packageName);
                                        // The same share intent gets a new component on each pass
                                        // before it is wrapped in a LabeledIntent.
                                        share.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                                        intentList.add(new LabeledIntent(share, packageName, ri.loadLabel(pm), ri.icon));
                                    }
                                }
                                // Reads the intent the chooser wraps under EXTRA_INTENT; if it
                                // names a component, every list entry from that package is
                                // removed.
                                String chosenPackage = "";
                                Bundle extras = shareIntent.getExtras();
                                if (extras != null && shareIntent.getExtras().get(android.content.Intent.EXTRA_INTENT) != null) {
                                    Intent chosenIntent = (Intent) shareIntent.getExtras().get(android.content.Intent.EXTRA_INTENT);
                                    if (chosenIntent != null)
                                        chosenPackage = chosenIntent.getComponent().getPackageName();
                                }
                                if (!chosenPackage.isEmpty()) {
                                    Iterator<LabeledIntent> iterator = intentList.iterator();
                                    while (iterator.hasNext()) {
                                        if (chosenPackage.equalsIgnoreCase(iterator.next().getSourcePackage())) {
                                            iterator.remove();
                                        }
                                    }
                                }
                                // The labeled intents are added as extra chooser targets through
                                // EXTRA_INITIAL_INTENTS.
                                shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[]{}));
                                startActivity(shareIntent);
                            }

                            @Override
                            public void onLinkGenerationFailure(String error) {
                                // A duration of 1 equals Toast.LENGTH_LONG.
                                Toast.makeText(ShowDetailsPageActivity.this, "failed while shareing", Toast.LENGTH_LONG).show();
                            }
                        });
            } else {
                // Offline: the no-internet animation is shown and dismissed after one second, and
                // the screen stays open.
                startShowAnimation(this, R.raw.no_internet);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingOverlay.dismiss(ShowDetailsPageActivity.this);
                    }
                }, 1000);
            }
        });

        // Both back controls dismiss the dialog and call finish directly, so the deep-link
        // redirect in onBackPressed does not run.
        rlBackBtn.setOnClickListener(v -> {
            LoadingOverlay.dismiss(this);
            finish();
        });
        ivBackbtn.setOnClickListener(v -> {
            LoadingOverlay.dismiss(this);
            finish();
        });

        // contentId and nextPageID change only when a fetch starts, so a click during a load or
        // while offline leaves nextPageID as it was.
        viNextbtn.setOnClickListener(v -> {
            boolean isNetworkConnected = new InternetConnectionChecker().isNetworkConnected(this);
            if (isNetworkConnected) {
                if(!isLoading) {
                    contentId = nextPageID + "";
                    nextPageID = 0;
                    getItemInfomation();
                }
            } else {
                startShowAnimation(this, R.raw.no_internet);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingOverlay.dismiss(ShowDetailsPageActivity.this);
                    }
                }, 1000);
            }
        });

        // Works like the next button, but the listener is on the whole previous bar and it reads
        // previousPageID.
        previousBar.setOnClickListener(v -> {
            boolean isNetworkConnected = new InternetConnectionChecker().isNetworkConnected(this);
            if (isNetworkConnected) {
                if(!isLoading) {
                    contentId = previousPageID + "";
                    previousPageID = 0;
                    getItemInfomation();
                }
            } else {
                startShowAnimation(this, R.raw.no_internet);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingOverlay.dismiss(ShowDetailsPageActivity.this);
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_show_detail;
    }

    /**
     * getExtraIntent must run before getItemInfomation because the fetch reads contentId; init
     * binds the views that the fetch callback writes to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraIntent();
        getItemInfomation();
        init();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Dismisses any leftover dialog when no fetch is in progress.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!isLoading){
            LoadingOverlay.dismiss(ShowDetailsPageActivity.this);
        }
    }

    private void initBackNextPage() {
    }

    /**
     * All three overloads follow one pattern: if a fetch is running, the current dialog is
     * dismissed first, then the static configurator is set and the dialog is shown at a square
     * size converted by Utils.calculateDPI from 150.
     */
    public void startShowAnimation(Context context, int rawID) {
        if(isLoading){
            LoadingOverlay.dismiss(ShowDetailsPageActivity.this);
        }
        int size = 150;
        int width = Utils.calculateDPI(size, context.getResources().getDisplayMetrics());
        int height = width;
        // The configurator is a static field on LoadingOverlay, so it applies to the show call that
        // follows and stays in place until it is replaced.
        LoadingOverlay.configurator = config -> {
            config.animationRes = rawID;
            config.loop = false;
            config.width = width;
            config.height = height;
        };
        LoadingOverlay.show(context);
    }

    /**
     * Shows animationLoading instead of a resource passed in by the caller.
     */
    public void startShowAnimation(Context context, String string) {
        if(isLoading){
            LoadingOverlay.dismiss(ShowDetailsPageActivity.this);
        }
        int size = 150;
        int width = Utils.calculateDPI(size, context.getResources().getDisplayMetrics());
        int height = width;
        LoadingOverlay.configurator = config -> {
            config.animationRes = animationLoading;
            config.loop = false;
            config.width = width;
            config.height = height;
        };
        LoadingOverlay.show(context);
    }

    /**
     * Takes its own size and message, so the "No item found" case shows a 200-unit dialog with
     * text.
     */
    public void startShowAnimation(Context context, int rawID, String message, int size) {
        if(isLoading){
            LoadingOverlay.dismiss(ShowDetailsPageActivity.this);
        }
        int width = Utils.calculateDPI(size, context.getResources().getDisplayMetrics());
        int height = width;
        LoadingOverlay.configurator = config -> {
            config.animationRes = rawID;
            config.text = message;
            config.loop = false;
            config.width = width;
            config.height = height;
        };
        LoadingOverlay.show(context);

    }
}
