/*
 * Shows a paged, vertically scrolling list of items for one information or fun-and-learn section,
 * chosen by the title extras the activity is started with. onCreate maps the incoming title to a
 * section key and a loader animation, binds the views, shows a full-screen LoadingOverlay,
 * requests page 0 from LibraryRepository.fetchInformationList, then builds the RecyclerView,
 * adapter and listeners. Each response is parsed into ResourceItem rows whose HTML description is
 * reduced to plain text and whose first img src becomes the image URL, and the rows are appended
 * to the list the adapter was given. Scrolling near the end requests further pages through
 * EndlessScrollListener, and the share button sends a generated deep link through a chooser. The
 * startShowAnimation overloads only set LoadingOverlay.configurator, so each caller in this class
 * follows them with LoadingOverlay.show.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.models.ResourceItem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.listeners.ResourceActionListener;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.DeepLinkCreator;
import com.mellevo.wonderpublish.utils.EndlessScrollListener;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.MoreContentAdapter;
import com.mellevo.wonderpublish.webinterface.LinkGenerationListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import com.loader.overlay.dialog.LoadingOverlay;

public class MoreContentActivity extends BaseActivity {
    /**
     * Each instance has its own list, so a request of an instance that was recreated does not add
     * to the new instance's list. init() sets it, and the adapter holds the reference given at
     * construction.
     */
    private ArrayList<ResourceItem> contentModelArrayList;
    /**
     * Offset for the first request; onCreate sends it as the string "0", and later page values
     * come from EndlessScrollListener.
     */
    private static final int pageNo = 0;
    /**
     * Each instance keeps its own count, starting at 0.
     */
    private int lastListSize=0;
    private final String data = "";
    private ImageView ivBackBtn;
    private RelativeLayout rlBackBtn;
    RecyclerView recyclerView;
    /**
     * Read from the "deepLinked" extra with default false; onBackPressed unboxes it, so
     * getExtraIntent must have run before any back navigation.
     */
    private Boolean deeplink;
    /**
     * Set by getExtraIntent from the section; onCreate's first overlay uses this animation, and
     * the three-argument startShowAnimation uses loaderText as the overlay text.
     */
    private int animationLoading;
    private String loaderText;
    private WSTextView wsTextView;
    private LottieAnimationView sharePage;
    /**
     * Section key after getExtraIntent's mapping; it is sent to fetchInformationList and also used
     * as the page title, the adapter argument, the deep-link value and the "parent title name"
     * extra for the details screen.
     */
    private String userSelectedTitleName ;
    private RelativeLayout btnBack;
    /**
     * Value of the "titleParentName" extra; when non-empty it takes priority over "Title" for
     * starts that are not deep links.
     */
    private String Tag;
    /**
     * Inline loader used for scroll-driven pages, separate from the full-screen LoadingOverlay.
     */
    private AVLoadingIndicatorView progressLoader;
    private MoreContentAdapter adapter;
    private String sectionName;
    private EndlessScrollListener scrollListener;
    /**
     * doc and imageElement are overwritten on each getFirstImageURL call, so they only hold the
     * last parsed description.
     */
    Document doc;
    Element imageElement;
    InternetConnectionChecker inc;
    /**
     * Used by the fun-and-learn sections: the puzzles animation with the generic loading text.
     */
    private void animDataForFunAndLearn() {
        animationLoading = R.raw.puzzles_animation;
        loaderText = "Loading please wait";
    }

    /**
     * Used by the job, scholarship and exam sections, with a section-specific loader text.
     */
    private void animDataForInformationCenter()
    {
        animationLoading = R.raw.informtion_center;
        loaderText = "Collecting information, please wait";
    }

    /**
     * Turns description HTML into plain text. It keeps line breaks instead of reflowing, turns
     * literal backslash-n sequences into newlines, drops "&nbsp;" and cleans the result against
     * the Whitelist.none() list. A null input returns null.
     */
    public static String br2nl(String html) {
        if (html == null) return html;
        Document document = Jsoup.parse(html);
        // Without pretty printing, serialization does not re-indent or add line breaks, so the
        // original whitespace and breaks survive.
        document.outputSettings(new Document.OutputSettings().prettyPrint(false));
        // The whole parsed document is serialized, including the html, head and body wrapper tags;
        // clean() below removes them.
        html = document.html();
        // For example, "<p>Hi&nbsp;there</p>" serializes with the entity intact, and dropping
        // "&nbsp;" leaves the words joined as "Hithere".
        html = html.replaceAll("\\\\n", "\n").replace("&nbsp;", "");
        html = html.replace("\\n\\n", "\n");
        // Whitelist.none() allows no tags, so only text content remains after cleaning.
        html = Jsoup.clean(html, "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false));
        html = html.trim();
        return html;
    }

    private void getExtraIntent(){
        deeplink = getIntent().getBooleanExtra("deepLinked",false);
        Tag = getIntent().getStringExtra("titleParentName");
        // Deep-link starts take the title only from "deeplink_for_Title"; other starts prefer a
        // non-empty "titleParentName" and otherwise fall back to "Title".
        if(deeplink==true){
            userSelectedTitleName =  getIntent().getStringExtra("deeplink_for_Title");
        }else {
            if(Tag!=null && !Tag.isEmpty())
                userSelectedTitleName = Tag;
            else
                userSelectedTitleName = getIntent().getStringExtra("Title");
        }
        // Defaults for titles the switch does not map; each mapped case overwrites both values
        // through one of the anim helpers.
        animationLoading = R.raw.informtion_center;
        loaderText = "Loading please wait";
        // Throws NullPointerException when no title extra is present, because a switch on a String
        // calls hashCode on it. The later cases store the upper-cased section key, for example
        // "Jokes" becomes "HUMOUR", and this value is what fetchInformationList and the adapter
        // receive.
        switch (userSelectedTitleName){
            case "Internships":
            case "Teacher vacancies":
            case "Job notifications":
            case "Scholarships":
                // These four keep their own text upper-cased, e.g. "Scholarships" becomes
                // "SCHOLARSHIPS" with the "Collecting information, please wait" loader text.
                userSelectedTitleName = userSelectedTitleName.toUpperCase(Locale.ROOT);
                animDataForInformationCenter();
                break;
            case "Jokes":
                userSelectedTitleName = "humour".toUpperCase(Locale.ROOT);
                animDataForFunAndLearn();
                break;
            case "Games-Educational":
                userSelectedTitleName = "games".toUpperCase(Locale.ROOT);
                animDataForFunAndLearn();
                break;
            case "Puzzles":
                userSelectedTitleName = "puzzles".toUpperCase(Locale.ROOT);
                animDataForFunAndLearn();
                break;
            case "English Gyan":
                userSelectedTitleName = "English Gyan".toUpperCase(Locale.ROOT);
                animDataForFunAndLearn();
                break;
            case "Infographics":
                userSelectedTitleName = "Infographics".toUpperCase(Locale.ROOT);
                animDataForFunAndLearn();
                break;
            case "Interesting-Facts":
                // The key is not the incoming text: "Interesting-Facts" becomes "INTERESTING
                // FACTS", without the hyphen.
                userSelectedTitleName = "Interesting Facts".toUpperCase(Locale.ROOT);
                animDataForFunAndLearn();
                break;
            case "Exam Dates & Results":
                userSelectedTitleName = "EXAM RESULTS NOTIFICATIONS".toUpperCase(Locale.ROOT);
                animDataForInformationCenter();
                break;
            // Unmapped titles are kept unchanged, in their original case, with the
            // information-center animation and the generic loading text.
            default:
                animationLoading=R.raw.informtion_center;
        }
    }


    /**
     * Requests one page of the current section. offSetbtn is the page value sent to the server.
     * isForceCalled true marks a scroll-driven page: it shows the inline loader, inserts only the
     * new rows and treats an empty result as the end. False marks the first load under the
     * full-screen overlay. When offline, noInternetDialog runs and nothing is requested.
     */
    private void getSelectedSectionItemList(String offSetbtn, Boolean isForceCalled) {
        InternetConnectionChecker inc = new InternetConnectionChecker();
        if(isForceCalled)
            progressLoader.show();
        if(inc.isNetworkConnected(this)){
            new LibraryRepository().fetchInformationList(userSelectedTitleName, offSetbtn, new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int itemCount) {
                    // Result handling is deferred by one second through a Handler bound to the
                    // calling thread's looper; the first request is issued before initRecycleView
                    // creates adapter, and adapter is only touched inside this runnable.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // A response counts as empty when it has no keys or when
                                    // "results" is missing, blank or "[]". On an empty first
                                    // page the screen shows "No item found" and leaves after 3
                                    // seconds; an empty later page only hides the inline loader,
                                    // which ends the paging.
                                    if(jsonObject.length()>0 && !jsonObject.optString("results").equalsIgnoreCase("[]") && !jsonObject.optString("results").equalsIgnoreCase("")){
                                        // "results" is read as text and parsed again into an array
                                        // here; a JSONException skips the remaining rows of this
                                        // page.
                                        String resultArray =jsonObject.optString("results");
                                        try {
                                            org.json.JSONArray jsonArray = new JSONArray(resultArray);
                                            // Each element is converted through its JSON string
                                            // into a ResourceItem with Gson and appended in server
                                            // order.
                                            for (int i = 0; jsonArray.length() > i; i ++) {
                                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                                String jsonStr = jsonObject.toString();
                                                ResourceItem resourceItem = new Gson().fromJson(jsonStr, ResourceItem.class);
                                                // Rows with a missing or empty description get an
                                                // empty description and keep whatever image URL Gson
                                                // parsed. Only rows with a non-empty description get
                                                // the image extraction and cleanup.
                                                if(resourceItem.getDescription() != null && !resourceItem.getDescription().isEmpty()){
                                                    String imageUrl = getFirstImageURL(resourceItem.getDescription());
                                                    if(!imageUrl.isEmpty()){
                                                        // The src of the first img tag is treated as a path
                                                        // relative to Mellevo.wonderpublishBaseUrl. For example,
                                                        // "/img/a.png" becomes wonderpublishBaseUrl plus "/img/a.png".
                                                        imageUrl = Mellevo.wonderpublishBaseUrl+imageUrl;
                                                        resourceItem.setImageUrl(imageUrl);
                                                    }else {
                                                        resourceItem.setImageUrl("");
                                                    }
                                                    // Every new row starts with its answer hidden.
                                                    resourceItem.setShowAnswer(false);
                                                    // When the description contains an image but no text
                                                    // remains after stripping, the literal "hide" is
                                                    // stored so the description is not empty.
                                                    String content = br2nl(resourceItem.getDescription());
                                                    if (!imageUrl.isEmpty() && content.isEmpty())
                                                        content = "hide";
                                                    resourceItem.setDescription(content);
                                                }else
                                                    resourceItem.setDescription("");
                                                contentModelArrayList.add(resourceItem);
                                            }
                                            // For example, with 20 rows already shown and 20 new
                                            // ones, lastListSize is 20, so 20 rows are announced
                                            // as inserted from position 20 and the list scrolls to
                                            // position 20, the first new row.
                                            if(isForceCalled){
                                                adapter.notifyItemRangeInserted(lastListSize, contentModelArrayList.size() - lastListSize);
                                                recyclerView.scrollToPosition(lastListSize);
                                            }else {
                                                // The first page is announced as a full data change.
                                                adapter.notifyDataSetChanged();
                                            }
                                            progressLoader.smoothToHide();
                                            // Recorded after notifying, so the next page's insert
                                            // range starts at the current end of the list.
                                            lastListSize = contentModelArrayList.size();
                                            LoadingOverlay.dismiss(MoreContentActivity.this);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                        // Runs after the try block as well, so the full-screen
                                        // overlay is dismissed even when parsing threw.
                                        LoadingOverlay.dismiss(MoreContentActivity.this);
                                    }else if(isForceCalled){
                                        progressLoader.smoothToHide();
                                    }else{
                                        LoadingOverlay.dismiss(MoreContentActivity.this);
                                        // The overlay is reconfigured to the empty animation with
                                        // "No item found" at size 200, then shown again until the
                                        // delayed exit.
                                        startShowAnimation(MoreContentActivity.this, R.raw.empty, "No item found", 200);
                                        LoadingOverlay.show(MoreContentActivity.this);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressLoader.smoothToHide();
                                                // For deep-link starts, onBackPressed already opens
                                                // the landing screen and finishes; finish then
                                                // closes this screen in the other case too.
                                                MoreContentActivity.this.onBackPressed();
                                                MoreContentActivity.this.finish();
                                            }
                                        }, 3000);
                                    }
                                }
                            },
                            1000
                    );
                }

                @Override
                public void onWSResultFailed(String message, int errorCode) {
                    LoadingOverlay.dismiss(MoreContentActivity.this);
                    startShowAnimation(MoreContentActivity.this, R.raw.error_three, "Something went wrong, try later", 200);
                    LoadingOverlay.show(MoreContentActivity.this);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MoreContentActivity.this.onBackPressed();
                            MoreContentActivity.this.finish();
                        }
                    }, 1000);
                }
            });
        }else {
            noInternetDialog();
        }
    }

    /**
     * Binds the views and creates the row list; it must run before initRecycleView, initListeren
     * and any response handling, because they all dereference these fields.
     */
    private void init() {
        inc = new InternetConnectionChecker();
        //add recycle View
        recyclerView = findViewById(R.id.rc_more_content);
        btnBack = findViewById(R.id.layout_back_icon);
        wsTextView = findViewById(R.id.pageTitle);
        rlBackBtn = findViewById(R.id.layout_back_icon);
        ivBackBtn = findViewById(R.id.btnBack);
        contentModelArrayList = new ArrayList<>();
        progressLoader = findViewById(R.id.homeLoader);
        sharePage = findViewById(R.id.share_page);
        progressLoader = findViewById(R.id.resourceLoader);

    }

    private void initListeren() {
        // Both back controls go back and then finish, so deep-link starts land on
        // WSLandingActivity.
        rlBackBtn.setOnClickListener(view -> {
            MoreContentActivity.this.onBackPressed();
            MoreContentActivity.this.finish();
        });
        ivBackBtn.setOnClickListener(view -> {
            MoreContentActivity.this.onBackPressed();
            MoreContentActivity.this.finish();
        });
        sharePage.setOnClickListener(view -> {
            if (inc.isNetworkConnected(MoreContentActivity.this)) {
                // The deep link is built from the "information details" type and the current
                // section key; sharing only happens once link generation calls back.
                new DeepLinkCreator(MoreContentActivity.this, "information details", userSelectedTitleName, "").createDeepLink(new LinkGenerationListener() {
                    @Override
                    public void onLinkGenerationComplete(Uri uri) {
                        List<String> packageList = new ArrayList<>();
                        Intent email = new Intent(android.content.Intent.ACTION_SEND);
                        email.setType("text/plain");
                        email.putExtra(Intent.EXTRA_TEXT, uri.toString());
                        Intent chooser = Intent.createChooser(email, "Choose..");
                        final PackageManager pm = MoreContentActivity.this.getPackageManager();
                        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(email, 0);
                        List<LabeledIntent> intentList = new ArrayList<>();
                        // Only the first activity of each package becomes a LabeledIntent, so an
                        // app with several send targets appears once.
                        for (int i = 0; i < resolveInfos.size(); i++) {
                            ResolveInfo resolveInfo = resolveInfos.get(i);
                            String packageName = resolveInfo.activityInfo.packageName;
                            if (!packageList.contains(packageName)) {
                                packageList.add(packageName);
                                email.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                                intentList.add(new LabeledIntent(email, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon));
                            }
                        }
                        // The package of the intent stored in the chooser's EXTRA_INTENT is read
                        // back, and labeled entries from that package are removed from the list;
                        // with no stored intent nothing is removed.
                        String packageName = chooser.getExtras() != null && chooser.getExtras().get(Intent.EXTRA_INTENT) != null ? ((Intent) chooser.getExtras().get(Intent.EXTRA_INTENT)).getComponent().getPackageName() : "";
                        if (!packageName.isEmpty()) {
                            final Iterator<LabeledIntent> iter = intentList.iterator();
                            while (iter.hasNext())
                                if (packageName.equalsIgnoreCase(iter.next().getSourcePackage()))
                                    iter.remove();
                        }
                        // The remaining entries are offered as extra initial choices in the
                        // chooser.
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[0]));
                        MoreContentActivity.this.startActivity(chooser);
                    }

                    @Override
                    public void onLinkGenerationFailure(String errorMessage) {
                        Toast.makeText(MoreContentActivity.this, "failed while shareing", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // Offline, the no-internet animation shows for one second and the screen stays
                // open, unlike noInternetDialog.
                startShowAnimation(MoreContentActivity.this, R.raw.no_internet);
                LoadingOverlay.show(MoreContentActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingOverlay.dismiss(MoreContentActivity.this);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Sets up a vertical list with paging and creates the adapter over contentModelArrayList, so
     * rows appended by getSelectedSectionItemList appear after a notify call.
     */
    private void initRecycleView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if(new InternetConnectionChecker().isNetworkConnected(MoreContentActivity.this)){
                    // The page number is sent as the offset string, e.g. page 2 becomes "2", and
                    // isForceCalled true selects the inline-loader path.
                    getSelectedSectionItemList(page+"",true);
                }
                else{
                    // Offline scrolling shows the no-internet overlay for two seconds and requests
                    // nothing; the screen stays open.
                    LoadingOverlay.dismiss(MoreContentActivity.this);
                    startShowAnimation(MoreContentActivity.this, R.raw.no_internet, "No internet connection found, device is offline", 200);
                    LoadingOverlay.show(MoreContentActivity.this);
                    new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            LoadingOverlay.dismiss(MoreContentActivity.this);
                        }
                    },2000);
                }

            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        scrollListener.setLoadItemsFrequency(20);

        // The adapter receives the section key as well as the row list.
        adapter = new MoreContentAdapter(contentModelArrayList, this, userSelectedTitleName);
        recyclerView.setAdapter(adapter);

        adapter.setContentClickListener(new ResourceActionListener() {
            @Override
            public void onUrlClick(String url) {

                // Links open in whatever app handles ACTION_VIEW; when no app can, the exception
                // is only logged and sent to Crashlytics, with no message to the user.
                if(new InternetConnectionChecker().isNetworkConnected(MoreContentActivity.this)){
                    try {
                        Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
                        openURL.setData(Uri.parse(url));
                        startActivity(openURL);
                    } catch (ActivityNotFoundException e) {
                        Log.e("MoreContentActivity", "onUrlClickListener: ", e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }else{
                    startShowAnimation(MoreContentActivity.this, R.raw.no_internet, "No internet connection found, device is offline", 200);
                    LoadingOverlay.show(MoreContentActivity.this);
                    new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            LoadingOverlay.dismiss(MoreContentActivity.this);
                        }
                    },1000);
                }
            }

            @Override
            public void onShareResource(String resourceTypeName, String shareId, String url, String title) {

            }

            // Opens ShowDetailsPageActivity with the entity id as a string under "id", the
            // description under "tag" and the section key under "parent title name"; offline, it
            // shows the no-internet overlay for one second instead.
            @Override
            public void onListItemClick(int entityId, String removeElem, String entityDescription) {
                if (new InternetConnectionChecker().isNetworkConnected(MoreContentActivity.this)) {
                    Context context = MoreContentActivity.this;
                    Intent i = new Intent(MoreContentActivity.this, ShowDetailsPageActivity.class);
                    i.putExtra("id", entityId + "");
                    i.putExtra("tag", entityDescription);
                    i.putExtra("parent title name", userSelectedTitleName);
                    MoreContentActivity.this.startActivity(i);
                }
                else{
                    startShowAnimation(MoreContentActivity.this, R.raw.no_internet, "No internet connection found, device is offline", 200);
                    LoadingOverlay.show(MoreContentActivity.this);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadingOverlay.dismiss(MoreContentActivity.this);
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * The title shows the mapped key, e.g. a "Jokes" start displays "HUMOUR".
     */
    private void initUI() {
        wsTextView.setText(userSelectedTitleName);
    }

    /**
     * Shows the no-internet animation for two seconds, then goes back; unlike the failure path, it
     * calls onBackPressed without a following finish.
     */
    private void noInternetDialog() {
        LoadingOverlay.dismiss(MoreContentActivity.this);
        startShowAnimation(MoreContentActivity.this, R.raw.no_internet, "No internet connection found, device is offline", 200);
        LoadingOverlay.show(MoreContentActivity.this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MoreContentActivity.this.onBackPressed();
            }
        }, 2000);
    }

    /**
     * Returns the raw src of the first img element in the HTML, or an empty string when there is
     * none; the caller adds the base URL.
     */
    public String getFirstImageURL(String htmlStr) {
        doc = Jsoup.parse(htmlStr);
        imageElement = doc.select("img").first();
        return imageElement !=null? imageElement.attr("src"):"";
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_more_content;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraIntent();
        init();

        startShowAnimation(MoreContentActivity.this, animationLoading, "Loading please wait");
        LoadingOverlay.show(MoreContentActivity.this);
        getSelectedSectionItemList(pageNo + "", false);
        initRecycleView();
        initUI();
        initListeren();
    }

    @Override
    public void onBackPressed() {
        if (deeplink) {
            startActivity(new Intent(MoreContentActivity.this, WSLandingActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Configures the next overlay with the given animation, no text, no looping and a square size
     * from 150 through Utils.calculateDPI; it displays nothing by itself.
     */
    public void startShowAnimation(Context context, int animationSrc) {
        int dpi5 = Utils.calculateDPI(150, context.getResources().getDisplayMetrics());
        LoadingOverlay.configurator = config -> {
            config.animationRes = animationSrc;
            config.loop = false;
            config.width = dpi5;
            config.height = dpi5;
        };

    }

    /**
     * Used for the first load and for the title-less no-internet case via the other overload; the
     * size is the same as in the two-argument form.
     */
    public void startShowAnimation(Context context, int animationSrc, String title) {
        int dpi5 = Utils.calculateDPI(150, context.getResources().getDisplayMetrics());
        // the loader text comes from loaderText, not from title
        LoadingOverlay.configurator = config -> {
            config.animationRes = animationSrc;
            config.text = loaderText;
            config.loop = false;
            config.width = dpi5;
            config.height = dpi5;
        };
    }

    /**
     * ldrHeight sets both width and height of the square overlay animation; every caller in this
     * class passes 200.
     */
    public void startShowAnimation(Context context, int animationSrc, String title, int ldrHeight) {
        int dpi5 = Utils.calculateDPI(ldrHeight, context.getResources().getDisplayMetrics());
        LoadingOverlay.configurator = config -> {
            config.animationRes = animationSrc;
            config.text = title;
            config.loop = false;
            config.width = dpi5;
            config.height = dpi5;
        };
    }
}
