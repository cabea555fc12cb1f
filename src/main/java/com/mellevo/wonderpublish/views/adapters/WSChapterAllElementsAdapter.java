/*
 * Shows the chapter elements of the first section as list rows and sends taps on them to a
 * ChapterElementClickListener. setEntries copies the sections and sets the row count.
 * onBindViewHolder takes the element at each position from that first section. It marks the row
 * seen when the element's id appears in the comma-separated usedResources text.
 * ItemViewHolder.updateView picks the icon, the to-do row and the quiz buttons from the element's
 * type and test dates. setOnClickListener maps each tap to a listener callback with a numeric
 * code. Rows are recycled, so every bind resets the views and sets the listeners again for the
 * current element.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.PurchaseHistorySectionModel;
import com.android.wslibrary.util.ServerTimeHelper;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSButton;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.fragment.WSAllElementsFragment;
import com.mellevo.wonderpublish.webinterface.ChapterElementClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Locale;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Both getItemCount and onBindViewHolder read only sections.get(0). Elements of any later section
 * are never shown.
 */
public class WSChapterAllElementsAdapter extends RecyclerView.Adapter<WSChapterAllElementsAdapter.ItemViewHolder> {

    List<PurchaseHistorySectionModel> historyList;
    /**
     * Holds its own copy of the list passed to setEntries. The adapter reads rows from this copy,
     * not from historyList.
     */
    ArrayList<PurchaseHistorySectionModel> sections = new ArrayList<>();
    private HashSet<String> downloadingStatus;
    private static final String TAG = "AllElementsAdapter";
    private final Context context;
    private final WSAllElementsFragment fragment;
    private String usedResources;
    private HashMap<String, String> downloadedVideoMap;
    private ChapterElementClickListener clickListener;
    private final int CHAPTER_PROGRESS_VIEW = 1, FEED_VIEW = 2;
    private final int imageHeight, imageWidth;
    /**
     * Maps resource ids to positions. getChapterElement passes the index of an id in this list to
     * the fragment.
     */
    private final List<String> resIdSectionList;
    private final int downloadingVideoSectionIndex = -1, downloadingVideoPosition = -1;
    private int downloadPercentage;
    private Set<String> pausedVideoKeySet, pausedVideoLinkKeySet;
    private HashMap<String, String> pausedVideoLinkMap;
    private String downloadedProgressText;
    private ItemViewHolder downloadingVideoItemHolder;
    private int totalItemsAvailable = 0;

    private final DisplayMetrics metrics;

    /**
     * updateView compares test end dates with ServerTimeHelper's server time. The constructor asks
     * that helper to refresh once, when the adapter is created.
     */
    public WSChapterAllElementsAdapter(Context context, List<String> resIdSectionList, String usedResStr, WSAllElementsFragment fragment) {
        super();
        this.context = context;
        metrics = context.getResources().getDisplayMetrics();
        this.fragment = fragment;
        this.usedResources = usedResStr;
        this.resIdSectionList = resIdSectionList;
        imageWidth = Utils.calculateDPI(73, metrics);
        imageHeight = Utils.calculateDPI(41, metrics);
        downloadingStatus = new HashSet<>();
        downloadedVideoMap = new HashMap<>();
        ServerTimeHelper.getInstance().refreshAndLogTime();
    }


    @Override
    public int getItemCount() {
        // This is the size of the first section's element list, as fixed by the last setEntries
        // call. It is not recounted on each call.
        return totalItemsAvailable;
    }

    /**
     * The list must not be null, because addAll reads it. For example, sections A with 5 elements
     * and B with 3 give 5 rows. An empty list gives 0 rows, so onBindViewHolder never reads
     * sections.get(0).
     */
    public void setEntries(List<PurchaseHistorySectionModel> historyList) {
        this.historyList = historyList;
        sections.clear();
        sections.addAll(this.historyList);
        if(!sections.isEmpty()) {
            totalItemsAvailable = sections.get(0).getChapterElementsModels().size();
        } else {
            totalItemsAvailable = 0;
        }
        // Every row is rebound, since the whole list may have changed.
        notifyDataSetChanged();
    }

    public void setOnResourceClickListener(ChapterElementClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Merges the new entries into the existing set and map without removing any. A null argument
     * is skipped. Any exception is printed rather than thrown, so a caller is not told of a
     * failure.
     */
    public void setupDownloadList(Set<String> downloadingStatus, HashMap<String, String> downloadedVideoMap) {
        try {
            if (this.downloadingStatus == null)
                this.downloadingStatus = new HashSet<>();
            if (downloadingStatus != null)
                this.downloadingStatus.addAll(downloadingStatus);
            if (this.downloadedVideoMap == null)
                this.downloadedVideoMap = new HashMap<>();
            if (downloadedVideoMap != null)
                this.downloadedVideoMap.putAll(downloadedVideoMap);
            notifyDataSetChanged();
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setDownloadingStatus(String downloadingUrl, boolean isPause) {

    }


    public void updateUsedResStr(String usedResStr) {
        boolean dataChanged = false;
        // usedResources must be non-null here, since equals is called on it.
        if (!usedResources.equals(usedResStr)) {
            usedResources = usedResStr;
            dataChanged = true;
        }
        // A full refresh runs only when the text differs, so repeated identical updates do not
        // rebind every row.
        if (dataChanged)
            notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // Position indexes the first section's elements, matching the count given by getItemCount.
        ChapterElementsModel model = sections.get(0).getChapterElementsModels().get(position);

        // The id is wrapped in commas before the search, so for usedResources ",12,45," id 45
        // matches ",45," but id 4 does not match. This only works if the stored text has a comma
        // before its first id and after its last.
        holder.updateView(model, usedResources.contains("," + model.getId() + ","));
        // Listeners are attached on every bind because the lambdas capture this position and
        // model, and a recycled holder would otherwise act on its previous element.
        holder.setOnClickListener(position, model, clickListener);
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows use one layout, so viewType is ignored. The holder gets the adapter's context
        // for its colours, strings and toasts.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notifi_feed_item_view, parent, false);
        return new ItemViewHolder(view, context);
    }

    /**
     * The argument must not be null. Unlike the two-argument version, this one calls putAll on it
     * without a check.
     */
    public void setupDownloadList(HashMap<String, String> downloadedVideoMap) {
        if (this.downloadedVideoMap == null)
            this.downloadedVideoMap = new HashMap<>();
        this.downloadedVideoMap.putAll(downloadedVideoMap);
        notifyDataSetChanged();
    }


    public void updateDownloadingStatus(String downloadingLinkUrl, int downoladPercentage, String downloadedProgressText) {

    }

    /**
     * ButterKnife fills the annotated fields when the holder is built. defaultTestLabel keeps the
     * test button's layout text, so updateView can restore it after a row showed "Take Test" or
     * "Show Rank".
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final Context context;

        @BindView(R.id.feedInfoTxt)
        WSTextView feedInfoTxt;

        @BindView(R.id.timeAgoTxt)
        WSTextView timeAgoTxt;

        @BindView(R.id.seenImgView)
        CardView seenImgView;

        @BindView(R.id.lnlContainer)
        LinearLayout lnlContainer;

        @BindView(R.id.feedImgView)
        ImageView feedImgView;

        @BindView(R.id.lnAddToDo)
        LinearLayout lnAddToDo;

        @BindView(R.id.ivToDoStatus)
        ImageView ivToDoStatus;

        @BindView(R.id.tvToDoStatus)
        WSTextView tvToDoStatus;

        @BindView(R.id.pbAddToDo)
        ContentLoadingProgressBar pbAddToDo;

        @BindView(R.id.lnExtraActions)
        LinearLayout lnExtraActions;

        @BindView(R.id.btnActionPrimary)
        WSButton btnActionPrimary;

        @BindView(R.id.btnActionSecondary)
        WSButton btnActionSecondary;

        @BindView(R.id.layout_mcq_options)
        LinearLayout layoutMCQOption;

        @BindView(R.id.button_practice)
        WSButton buttonPractice;

        @BindView(R.id.button_test)
        WSButton buttonTest;

        @BindView(R.id.button_learn)
        WSButton buttonLearn;

        private final CharSequence defaultTestLabel;

        public ItemViewHolder(View view, Context context) {
            super(view);
            ButterKnife.bind(this, view);
            this.context = context;
            // This reads buttonTest, so it must come after ButterKnife.bind has set that field.
            defaultTestLabel = buttonTest.getText();
        }

        /**
         * The spinner is always in the opposite state to the icon and label. VISIBLE hides the
         * spinner, and any other value, such as GONE, shows it.
         */
        private void setToDoStatusVisibility(int visibility) {
            ivToDoStatus.setVisibility(visibility);
            tvToDoStatus.setVisibility(visibility);
            if (visibility == View.VISIBLE) pbAddToDo.hide();
            else pbAddToDo.show();
        }

        /**
         * Starts from the visible, enabled state so a recycled row does not keep its last status.
         * The status must be non-null, since a switch on a null enum throws.
         */
        private void updateTodoView(ChapterElementsModel.TodoStatus status) {
            setToDoStatusVisibility(View.VISIBLE);
            lnAddToDo.setEnabled(true);

            switch (status) {
                case ADDED: {
                    // An item already added drops the "add" icon and text and keeps the row
                    // disabled, so it cannot be added again.
                    ivToDoStatus.setVisibility(View.GONE);
                    tvToDoStatus.setVisibility(View.GONE);
                    lnAddToDo.setBackgroundColor(ContextCompat.getColor(context, R.color.very_light_grey));
                    lnAddToDo.setEnabled(false);
                    break;
                }

                case NOT_ADDED: {
                    // A not-added item keeps the row enabled and shows the add icon and label, so
                    // a tap reaches the lnAddToDo listener.
                    lnAddToDo.setBackgroundColor(ContextCompat.getColor(context, R.color.very_light_grey));
                    ivToDoStatus.setImageResource(R.drawable.ic_add_colored);
                    tvToDoStatus.setText(R.string.add_n_to_do);
                    tvToDoStatus.setTextColor(ContextCompat.getColor(context, R.color.gradientColorEnd));
                    break;
                }

                case IN_PROGRESS: {
                    // Shows the spinner and blocks taps while an add is pending. This matches the
                    // state the lnAddToDo click sets.
                    setToDoStatusVisibility(View.GONE);
                    lnAddToDo.setBackgroundColor(ContextCompat.getColor(context, R.color.very_light_grey));
                    lnAddToDo.setEnabled(false);
                    break;
                }
            }
        }

        public void setOnClickListener(int index, ChapterElementsModel model, ChapterElementClickListener clickListener) {
            lnlContainer.setOnClickListener(v -> {

                // The switch on the type text is case-sensitive. The button handlers below use
                // equalsIgnoreCase instead.
                switch (model.getResType()) {
                    case "Reference Videos": {
                        // A row tap on a video uses code 11, the same code as the primary button.
                        clickListener.onVideo(index, model, 11);
                        break;
                    }

                    case "KeyValues": {
                        clickListener.onFlashCard(index, model);
                        break;
                    }

                    // Quiz types are opened through their own buttons
                    case "Multiple Choice Questions":
                    case "Short QA":
                    case "QA": {
                        break;
                    }

                    default: {
                        // Any type not listed above, including notes and links, goes to onOthers.
                        clickListener.onOthers(index, model);
                        break;
                    }
                }

            });

            // Only video items act on this button. Any other type shows a toast.
            btnActionPrimary.setOnClickListener(v -> {
                if (model.getResType().equalsIgnoreCase("Reference Videos")) {
                    clickListener.onVideo(index, model, 11);
                } else {
                    Toast.makeText(context, "No functionality assigned to this button yet.", Toast.LENGTH_SHORT).show();
                }
            });

            btnActionSecondary.setOnClickListener(v -> {
                if (model.getResType().equalsIgnoreCase("Reference Videos")) {
                    // The code follows the same isAudioPlaying flag that updateView uses for the
                    // label: 13 while audio plays ("stop audio"), 12 otherwise ("listen").
                    if (model.isAudioPlaying()) {
                        clickListener.onVideo(index, model, 13);
                    } else {
                        clickListener.onVideo(index, model, 12);
                    }
                } else {
                    Toast.makeText(context, "No functionality assigned to this button yet.", Toast.LENGTH_SHORT).show();
                }
            });

            lnAddToDo.setOnClickListener(v -> {
                // The model is marked IN_PROGRESS before the callback. A rebind before the add
                // finishes then still shows the spinner, and the disabled row ignores further
                // taps, so no duplicate add is sent.
                model.setTodoStatus(ChapterElementsModel.TodoStatus.IN_PROGRESS);
                setToDoStatusVisibility(View.GONE);
                lnAddToDo.setBackgroundColor(ContextCompat.getColor(context, R.color.very_light_grey));
                lnAddToDo.setEnabled(false);

                clickListener.onAddToDo(index, model);
            });

            buttonPractice.setOnClickListener(v -> {
                // QA and Short QA items open through onOthers. Every other type uses onQuiz with
                // code 21.
                if (model.getResType().equalsIgnoreCase("QA") || model.getResType().equalsIgnoreCase("Short QA")) {
                    clickListener.onOthers(index, model);
                } else {
                    clickListener.onQuiz(index, model, 21);
                }

            });

            buttonTest.setOnClickListener(v -> {
                // The code depends on the label currently shown. After updateView sets "Show Rank"
                // (compared ignoring case), a quiz sends 25. The default label or "Take Test"
                // sends 22.
                if (buttonTest.getText().toString().equalsIgnoreCase("show rank")) {
                    if (model.getResType().equalsIgnoreCase("QA") || model.getResType().equalsIgnoreCase("Short QA")) {
                        clickListener.onOthers(index, model);
                    } else {
                        clickListener.onQuiz(index, model, 25);
                    }
                } else {
                    if (model.getResType().equalsIgnoreCase("QA") || model.getResType().equalsIgnoreCase("Short QA")) {
                        clickListener.onOthers(index, model);
                    } else {
                        clickListener.onQuiz(index, model, 22);
                    }
                }
            });

            buttonLearn.setOnClickListener(v -> {
                if (model.getResType().equalsIgnoreCase("QA") || model.getResType().equalsIgnoreCase("Short QA")) {
                    clickListener.onOthers(index, model);
                } else {
                    // Learn sends code 24 for quiz types.
                    clickListener.onQuiz(index, model, 24);
                }
            });

        }

        public void updateView(ChapterElementsModel model, boolean isSeen) {


            // Every view is reset to its default before the type switch, so a recycled row does
            // not keep settings from its last element.
            timeAgoTxt.setVisibility(View.GONE);
            feedInfoTxt.setText(model.getResName());
            updateTodoView(model.getTodoStatus());

            lnlContainer.setEnabled(true);

            // The marker is shown only for items that usedResources does not list.
            if (isSeen) {
                seenImgView.setVisibility(View.GONE);
            } else {
                seenImgView.setVisibility(View.VISIBLE);
            }

            lnExtraActions.setVisibility(View.GONE);
            layoutMCQOption.setVisibility(View.GONE);
            buttonPractice.setVisibility(View.VISIBLE);
            buttonTest.setVisibility(View.VISIBLE);
            buttonTest.setText(defaultTestLabel);
            buttonLearn.setVisibility(View.VISIBLE);
            Log.d(TAG, "updateView: currentResType" + model.getResType());
            // The text must match a case exactly. An unknown type only logs, and the icon keeps
            // whatever a previous bind set.
            switch (model.getResType()) {
                case "KeyValues": {
                    feedImgView.setImageResource(R.drawable.ic_revision);
                    break;
                }

                case "Notes": {
                    feedImgView.setImageResource(R.drawable.ic_read_notes);
                    break;
                }

                case "Reference Videos": {
                    feedImgView.setImageResource(R.drawable.ic_youtube_logo);
                    // A custom video shows the extra buttons and disables the row, so only those
                    // two buttons act on it.
                    lnExtraActions.setVisibility(model.isCustom() ? View.VISIBLE : View.GONE);
                    if (model.isCustom()) {
                        lnlContainer.setEnabled(false);
                        if (model.isAudioPlaying()) {
                            btnActionSecondary.setText(context.getString(R.string.stop_audio));
                            btnActionSecondary.setTextColor(context.getResources().getColor(R.color.quiz_wrong_selection));
                            btnActionSecondary.setCustomTypeface(Typeface.BOLD_ITALIC);
                        } else {
                            btnActionSecondary.setText(context.getString(R.string.listen));
                            btnActionSecondary.setTextColor(context.getResources().getColor(R.color.violet));
                            btnActionSecondary.setCustomTypeface(Typeface.BOLD);
                        }
                    }
                    if (model.getTestStartDate() != null && !model.getTestStartDate().isEmpty()) {
                        if (model.getTestStartDate().replace("#", ":").isEmpty()) {

                        } else {

                        }
                    }
                    break;
                }

                case "Reference Web Links": {
                    feedImgView.setImageResource(R.drawable.ic_link_res);
                    break;
                }

                case "QA":
                case "Short QA": {
                    feedImgView.setImageResource(R.drawable.ic_practice_test);
                    // Quiz types show the practice, test and learn buttons.
                    layoutMCQOption.setVisibility(View.VISIBLE);
                    // Any non-empty start date reaches the else branch, because replacing one
                    // character with one character keeps the text non-empty. The item then offers
                    // only the test button, labelled Take Test.
                    if (model.getTestStartDate() != null && !model.getTestStartDate().isEmpty()) {
                        if (model.getTestStartDate().replace("#", ":").isEmpty()) {

                        } else {
                            // Views are recycled, so these buttons are reset above before the
                            // switch and a plain item shows the default state.
                            buttonPractice.setVisibility(View.INVISIBLE);
                            buttonTest.setVisibility(View.VISIBLE);
                            buttonTest.setText("Take Test");
                            buttonLearn.setVisibility(View.INVISIBLE);
                        }
                    }
                    // This runs after the start-date check, so a passed end date overrides Take
                    // Test with Show Rank.
                    if (model.getTestEndDate() != null && !model.getTestEndDate().isEmpty()) {
                        // '#' characters become ':' before parsing, so a value written with '#' as
                        // the time separator parses against the patterns in stringToDate. A parse
                        // failure is thrown out of updateView.
                        LocalDateTime testEndDateForIf = stringToDate(model.getTestEndDate().replace("#", ":"));
                        // Once server time is past the end, the label becomes Show Rank, and the
                        // test button's click then sends code 25 instead of 22.
                        if (ServerTimeHelper.getInstance().getServerTime().isAfter(testEndDateForIf)) {
                            buttonPractice.setVisibility(View.INVISIBLE);
                            buttonTest.setVisibility(View.VISIBLE);
                            buttonTest.setText("Show Rank");
                            buttonLearn.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                }

                case "videoexplanation":
                case "Show Related Videos": {
                    feedImgView.setImageResource(R.drawable.ic_youtube_logo);
                    break;
                }

                case "Show Work Sheet":
                case "Show Solutions":
                    feedImgView.setImageResource(R.drawable.ic_link_res);
                    break;

                // Same start and end date rules as the QA case. These types are not QA, so all
                // three buttons call onQuiz.
                case "Multiple Choice Questions":
                case "Match the answers":
                case "Fill in the blanks": {
                    feedImgView.setImageResource(R.drawable.ic_practice_test);
                    layoutMCQOption.setVisibility(View.VISIBLE);
                    if (model.getTestStartDate() != null && !model.getTestStartDate().isEmpty()) {
                        if (model.getTestStartDate().replace("#", ":").isEmpty()) {

                        } else {
                            buttonPractice.setVisibility(View.INVISIBLE);
                            buttonTest.setVisibility(View.VISIBLE);
                            buttonTest.setText("Take Test");
                            buttonLearn.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (model.getTestEndDate() != null && !model.getTestEndDate().isEmpty()) {
                        LocalDateTime testEndDateForIf = stringToDate(model.getTestEndDate().replace("#", ":"));
                        if (ServerTimeHelper.getInstance().getServerTime().isAfter(testEndDateForIf)) {
                            buttonPractice.setVisibility(View.INVISIBLE);
                            buttonTest.setVisibility(View.VISIBLE);
                            buttonTest.setText("Show Rank");
                            buttonLearn.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                }

                default: {
                    Log.e(TAG, "updateView: Cannot detect : " + model.getResType());
                    break;
                }
            }


        }
    }

    /**
     * Integer division truncates, so 1999 ms gives 1 second.
     */
    private long getSeconds(long milli) {
        long seconds = (milli / 1000);
        return seconds;
    }


    /**
     * indexOf gives the first match, so with duplicate ids only the first position is used. An id
     * that is not in the list gives null without calling the fragment.
     */
    private ChapterElementsModel getChapterElement(String resId) {
        if (resIdSectionList.contains(resId))
            return fragment.getChapterElementModel(resIdSectionList.indexOf(resId));
        return null;
    }


    private void notifyAdapter(ChapterElementsModel chapterResModel) {
        // Refreshes everything only if some section holds the model, using the list's equals-based
        // contains. It stops at the first match.
        for (int count = 0; count < sections.size(); count++) {
            if (sections.get(count).getChapterElementsModels().contains(chapterResModel)) {
                notifyDataSetChanged();
                break;
            }
        }
    }


    private static LocalDateTime stringToDate(String string) {
        // A null input is treated as empty and returns the current local time.
        string = string == null ? "" : string;
        LocalDateTime localDateTime = null;

        if (!string.isEmpty()) {

            // Text containing "UTC" is tried with the "zzz" zone pattern first, then with "z". If
            // the second attempt also fails, its exception goes to the caller.
            if (string.contains("UTC")) {
                try {
                    String dateFormat = "EEE MMM dd HH:mm:ss zzz yyyy";
                    // Locale.ENGLISH makes the day and month names parse the same on any device
                    // language.
                    localDateTime = LocalDateTime.parse(string, DateTimeFormat.forPattern(dateFormat).withLocale(Locale.ENGLISH));

                } catch (IllegalArgumentException e) {
                    String dateFormat = "EEE MMM dd HH:mm:ss z yyyy";
                    localDateTime = LocalDateTime.parse(string, DateTimeFormat.forPattern(dateFormat).withLocale(Locale.ENGLISH));
                }

            } else {
                // Other text must match this pattern exactly. The trailing Z is a literal, so no
                // zone conversion is applied.
                String dateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
                localDateTime = LocalDateTime.parse(string, DateTimeFormat.forPattern(dateFormat));

            }

        } else {
            localDateTime = LocalDateTime.now();
        }

        return localDateTime;
    }
}
