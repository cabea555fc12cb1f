/*
 * Binds a list of chapter activity models into one of two row kinds: plain rows, and scheduled
 * test rows for models whose test start date is usable. Plain rows offer practice, learn and score
 * actions. Each action logs an analytics event, then either hands off to the hosting
 * BookContentActivity or starts a score screen. Test rows compare the time from ServerTimeHelper
 * with the start, end and result dates, which gives three states: locked with an optional
 * countdown, active with an end time, or expired / results pending. A CountDownTimer kept on the
 * holder re-binds the row when a state boundary passes; it is cancelled on re-bind, recycle and
 * detach. The seen marker reads a comma-delimited id string that updateUsedResStr can swap out and
 * that triggers a full re-bind.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.util.ServerTimeHelper;
import com.android.wslibrary.models.ChapterElementsModel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.BookContentActivity;
import com.mellevo.wonderpublish.views.activity.PracticeActivity;
import com.mellevo.wonderpublish.views.activity.RankActivity;
import com.mellevo.wonderpublish.views.activity.ScoreReviewActivity;
import com.mellevo.wonderpublish.views.fragment.ChapterActivitiesFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BookChapterTestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BookChapterTestAdapter";
    private final Context mContext;
    /**
     * The caller's list is stored as given; item count, view types and bound models are read from
     * it on each call, so its order decides row positions.
     */
    private final List<ChapterElementsModel> activityType;
    /**
     * Ids are matched by searching for ",id,", so the string needs a leading and trailing comma.
     * For example, ",12,45," matches id 45 through ",45,", but "12,45" would match neither 12 nor
     * 45.
     */
    private String usedResStr;
    /**
     * In shop mode the score action is hidden, analytics get From_Shop true, and the flag is
     * passed on to checkType and PracticeActivity.
     */
    private final boolean shopView;
    private final ChapterActivitiesFragment chapterActivitiesFragment;
    /**
     * The two view type codes returned by getItemViewType; onCreateViewHolder turns them back into
     * a layout and a holder class.
     */
    private final int QA_VIEW = 1;
    private final int QUIZ_SERIES_VIEW = 2;
    private final FirebaseAnalytics mFirebaseAnalytics ;

    public BookChapterTestAdapter(Context mContext, List<ChapterElementsModel> activityType, Boolean shopView, String usedResStr,  ChapterActivitiesFragment chapterActivitiesFragment) {

        this.mContext = mContext;
        this.activityType = activityType;
        this.usedResStr = usedResStr;
        // An empty string becomes a single comma, so the ",id," lookups still have a delimiter to
        // test against.
        if (usedResStr.isEmpty())
            this.usedResStr = ",";
        this.shopView =shopView;
        this.chapterActivitiesFragment = chapterActivitiesFragment;
        // ServerTimeHelper is refreshed before any row is bound; every schedule decision in
        // onBindViewHolder compares against its getServerTime().
        ServerTimeHelper.getInstance().refreshAndLogTime();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    /**
     * Whole hours, truncated by integer division at each step. For example, 10,799,999 ms becomes
     * 10,799 s, then 179 min, then 2 h, so any span under three hours gives 2 or less.
     */
    private long getHours(long ms){
        long second = ms / 1000;
        long minute = second / 60;
        return minute / 60;
    }

    /**
     * A literal "null", in any letter case, counts as missing, the same as null or an empty
     * string.
     */
    private boolean isNotNullorEmpty(String data){
        return data != null && !data.isEmpty() && !data.equalsIgnoreCase("null");
    }
    /**
     * First tries an English pattern: day name, month name, day, time, zone, year. If that throws
     * IllegalArgumentException, it parses a yyyy-MM-dd'T'HH:mm:ss'Z' form with a literal Z. The
     * second parse sits outside the try, so a string matching neither pattern throws out of the
     * caller. Null or empty input returns the current local time.
     */
    private LocalDateTime stringToDate(String dateStr){
        if ( dateStr != null && !dateStr.isEmpty()){
            LocalDateTime dateTime = null;
            try {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy").withLocale(Locale.ENGLISH);
                dateTime = LocalDateTime.parse(dateStr, formatter);
            }catch (IllegalArgumentException exception){
                dateTime = LocalDateTime.parse(dateStr,DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
            }
            return dateTime;
        }
        return LocalDateTime.now();
    }

    /**
     * A null list is treated as empty.
     */
    @Override
    public int getItemCount() {
        if (activityType == null)
            return 0;
        return activityType.size();
    }

    /**
     * Only a start date that passes isNotNullorEmpty selects the test layout; every other model
     * gets the plain layout.
     */
    @Override
    public int getItemViewType(int position) {
        String testStartDate = activityType.get(position).getTestStartDate();
        if (isNotNullorEmpty(testStartDate)){
          return  QUIZ_SERIES_VIEW;
        }
       return QA_VIEW;
    }

    /**
     * The branch follows the holder class. onCreateViewHolder creates QuizSeriesHolder only for
     * QUIZ_SERIES_VIEW, so every other holder here is a QAViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderView, final int position) {
        if ( holderView instanceof QAViewHolder
        ){
            QAViewHolder holder = (QAViewHolder) holderView;
            ChapterElementsModel model = activityType.get(position);
            if (activityType!=null && activityType.size() > 0) {
                // A name that is null, empty or "null" falls back to the resource type.
                if (model.getResName() != null && !model.getResName().isEmpty() && !model.getResName().equalsIgnoreCase("null"))
                    holder.mActivityName.setText(model.getResName());
                else
                    holder.mActivityName.setText(model.getResType());
            }
            // The seen label shows when the model id appears between commas. With ",12,45," the id
            // "45" is visible and "4" is not.
            if (usedResStr.contains("," + model.getId() + ",")) {
                holder.seenTxt.setVisibility(View.VISIBLE);
            }else {
                holder.seenTxt.setVisibility(View.GONE);
            }
            // Shop mode hides the score action.
            if (shopView) {
                holder.mActivityScore.setVisibility(View.GONE);
            }

            // Share visibility follows a static flag on BookContentActivity. The listener is
            // cleared when hidden, so a recycled row does not keep a handler for an older
            // position.
            if (BookContentActivity.enableShareDeeplink) {
                holder.showshareview.setVisibility(View.VISIBLE);
                holder.showshareview.setOnClickListener(view -> {
                    chapterActivitiesFragment.onShareItemClicked(position);
                });
            } else {
                holder.showshareview.setVisibility(View.GONE);
                holder.showshareview.setOnClickListener(null);
            }
            // Practice is re-enabled on every bind because its click disables it, which blocks
            // repeat taps until the row is bound again.
            holder.mActivityPractice.setEnabled(true);
            // Logs the practice event, then calls checkType on the context cast to
            // BookContentActivity. The seventh argument repeats the test-date check, which was
            // false for this model when its plain view type was chosen.
            holder.mActivityPractice.setOnClickListener(view -> {
                holder.mActivityPractice.setEnabled(false);
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "BookId: " + model.getBookId());
                bundle.putString("item_id", "ChapterId: " + model.getTopicId());
                bundle.putString("QUIZ_ID", "QuizId: " + model.getId());
                // FROM_SHOP is a readable "From_Shop: true/false" string rather than a boolean.
                if (shopView)
                    bundle.putString("FROM_SHOP", "From_Shop: true");
                else
                    bundle.putString("FROM_SHOP", "From_Shop: false");
                bundle.putString("content_type", "item_practice");
                mFirebaseAnalytics.logEvent("Book_Open_Practice", bundle);

                ((BookContentActivity) mContext).checkType(model.getResName(), model.getResLink(), model.getBookId(), Integer.parseInt(model.getTopicId()), model.getId(), shopView, isNotNullorEmpty(model.getTestStartDate()), false, false);
            });

            // Logs the learn event and hands the model to openLearn on the activity, then re-binds
            // this row so its seen label and controls are recomputed.
            holder.mActivityLearn.setOnClickListener(view -> {
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "BookId: " + model.getBookId());
                bundle.putString("item_id", "ChapterId: " + model.getTopicId());
                bundle.putString("QUIZ_ID", "QuizId: " + model.getId());
                if (shopView)
                    bundle.putString("FROM_SHOP", "From_Shop: true");
                else
                    bundle.putString("FROM_SHOP", "From_Shop: false");
                bundle.putString("content_type", "item_learn");
                mFirebaseAnalytics.logEvent("Book_Open_Learn", bundle);
                ((BookContentActivity) mContext).openLearn(model , false);
                notifyItemChanged(position);
            });

            // In shop mode a message is shown instead: on the fragment's snack bar if it has one,
            // otherwise as a toast.
            holder.mActivityScore.setOnClickListener(view -> {
                if(shopView){
                    if(chapterActivitiesFragment.getCustomSnackBar()!=null) {
                        chapterActivitiesFragment.getCustomSnackBar().show("Score review is available only for books in your library", -1);
                    }else{
                        Toast.makeText(mContext, "Score review is available only for books in your library", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", "BookId: " + model.getBookId());
                    bundle.putString("item_id", "ChapterId: " + model.getTopicId());
                    bundle.putString("QUIZ_ID", "QuizId: " + model.getId());
                    bundle.putString("content_type", "item_score_review");
                    mFirebaseAnalytics.logEvent("Book_Open_Score_Review", bundle);

                    // User-log parameters for the score action; id and resId both carry the model
                    // id.
                    HashMap <String,String> reqParameters=new HashMap<>();
                    reqParameters.put("id", model.getId());
                    reqParameters.put("resId", model.getId());
                    reqParameters.put("fromTab", "objective types");
                    reqParameters.put("actionName", "score");
                    reqParameters.put("viewFrom", "");
                    RequestHelper requestHelper=new RequestHelper();
                    requestHelper.postUserLog(reqParameters);

                    // Score review receives the model's resource link as resId and its id as
                    // quizId.
                    Intent intent = new Intent(mContext, ScoreReviewActivity.class);
                    intent.putExtra("activityType", model.getResType());
                    intent.putExtra("bookId", model.getBookId());
                    intent.putExtra("chapterid", model.getTopicId());
                    intent.putExtra("resId", model.getResLink());
                    intent.putExtra("quizId", model.getId());
                    // Below Android N the intent also gets FLAG_ACTIVITY_NEW_TASK before starting.
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    mContext.startActivity(intent);
                    // Re-binds the row after the launch so its displayed state is refreshed.
                    notifyItemChanged(position);
                }
            });
        }else {
            // Test-series row, shown for models whose test start date was usable when the view
            // type was chosen.
            QuizSeriesHolder holder = (QuizSeriesHolder) holderView;
            ChapterElementsModel model = activityType.get(position);
            // Stored dates use '#' where the parser needs ':', so "14#30#00" becomes "14:30:00"
            // before stringToDate.
            String testStartDate  = model.getTestStartDate().replace("#",":");
            String testEndDate   = model.getTestEndDate().replace("#",":");
            LocalDateTime startDate = stringToDate(testStartDate);
            LocalDateTime endDate = stringToDate(testEndDate);
            // The re-attempt label counts an attempt if either the id or the resource link appears
            // in the used string, while the seen label below checks the id only.
            boolean requiredIsSeen = usedResStr.contains("," + model.getId() + ",") || usedResStr.contains("," + model.getResLink() + ",");
           // Any timer from an earlier bind is stopped first, so it can neither write into this
           // holder nor re-bind an old position.
           if ( holder.countDownTimer != null){
               holder.countDownTimer.cancel();
               holder.countDownTimer = null;
           }
            // State one, before the start: the row is locked. Otherwise the end date and the
            // result date decide between the active and expired states.
            if (ServerTimeHelper.getInstance().getServerTime().isBefore(startDate)){
                // Milliseconds from server time to the start.
                long milliSeconds = startDate.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                long hours = getHours(milliSeconds);
                 // The countdown shows only when less than three hours remain. 2 h 59 min
                 // truncates to 2 and shows it; exactly 3 h gives 3 and hides it.
                 if (hours <= 2){
                     holder.endDateTxt.setVisibility(View.VISIBLE);
                     // Ticks once a second until the start and formats the remainder as HH:MM:SS.
                     // The hour % 24 wrap cannot apply, because the timer only runs for spans
                     // under three hours.
                     holder.countDownTimer = new CountDownTimer(milliSeconds,1000) {
                         @Override
                         public void onTick(long millis) {
                             long second = millis / 1000;
                             long minute = second / 60;
                             long hour = minute / 60;

                             holder.timerTxt = String.format("%02d:%02d:%02d", hour % 24, minute % 60,
                                     second % 60);
                             holder.endDateTxt.setText(holder.timerTxt);
                         }

                         @Override
                         public void onFinish() {
                           // At the start time the row is bound again, and the server-time check
                           // then selects the active state.
                           notifyItemChanged(position);
                         }
                     }.start();

                 }else {
                     holder.endDateTxt.setVisibility(View.GONE);
                 }
                holder.activeTestLayout.setVisibility(View.GONE);
                holder.disableTestLayout.setVisibility(View.VISIBLE);

                // A locked test has no score to review, so the score action is hidden.
                holder.mActivityScore.setVisibility(View.GONE);
                // The start date's ISO text is split at 'T': the first part gives the date, and
                // the time part is cut at '.' to drop milliseconds, so "T09:05:00.000" shows
                // "09:05:00".
                holder.startTestDateTxt.setText( String.format("Starts On : %s",startDate.toString().split("T")[0]));
                holder.endTestDateTxt.setText(startDate.toString().split("T")[1].split("\\.")[0]);

            }else {
                // State two or three: the test has started, so the active controls are shown and
                // the locked panel is hidden.
                holder.activeTestLayout.setVisibility(View.VISIBLE);
                holder.disableTestLayout.setVisibility(View.GONE);
                holder.endDateTxt.setVisibility(View.VISIBLE);
                holder.mActivityScore.setVisibility(View.VISIBLE);
                // A seen test offers a re-attempt; otherwise it offers a first attempt.
                if ( requiredIsSeen){
                    holder.mActivityPractice.setText("Re-Attempt".toUpperCase());
                }else {
                    holder.mActivityPractice.setText("TAKE TEST".toUpperCase());
                }
                // Past the end date, a usable result date splits the row into released results
                // (expired, score shown) and pending results (date shown, both actions hidden).
                if (ServerTimeHelper.getInstance().getServerTime().isAfter(endDate)){
                    if ( !( model.getTestResultDate() == null || model.getTestResultDate().isEmpty()) && !model.getTestResultDate().equalsIgnoreCase("null")){
                        String testResultDate =  model.getTestResultDate().replace("#",":");
                        LocalDateTime resultDate = stringToDate(testResultDate);
                        if (ServerTimeHelper.getInstance().getServerTime().isAfter(resultDate)){
                            holder.endDateTxt.setText("Expired".toUpperCase());
                            holder.mActivityPractice.setVisibility(View.GONE);
                            holder.mActivityScore.setVisibility(View.VISIBLE);

                        }else {

                            // Day, month and year are not zero-padded. The time comes from the ISO
                            // text after 'T', minus ".000", so "T18:00:00.000" gives "18:00:00";
                            // non-zero milliseconds would remain.
                            String date = String.format("%s-%s-%s ", resultDate.getDayOfMonth(), resultDate.getMonthOfYear(), resultDate.getYear());
                            String time = resultDate.toString().split("T")[1].replace(".000", "");
                            holder.endDateTxt.setText(String.format("RESULTS ON : %s%s", date, time));
                            holder.mActivityPractice.setVisibility(View.GONE);
                            holder.mActivityScore.setVisibility(View.GONE);
                        }
                    }else {
                        // With no result date, an ended test is expired and the score can be
                        // reviewed at once.
                        holder.endDateTxt.setText("Expired".toUpperCase());
                        holder.mActivityScore.setVisibility(View.VISIBLE);
                        holder.mActivityPractice.setVisibility(View.GONE);

                    }

                }else {
                    // Counts down to the end date only to re-bind when it passes; onTick does
                    // nothing, and the end time is shown as static text.
                    long milliSeconds = endDate.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                    holder.countDownTimer = new CountDownTimer(milliSeconds,1000) {
                        @Override
                        public void onTick(long millis) { }

                        @Override
                        public void onFinish() {
                            try {
                                notifyItemChanged(position);
                            }
                            catch (IllegalStateException ex) {
                                // The list may be computing a layout; retry shortly after
                                Handler handler = new Handler();
                                handler.postDelayed(() -> {
                                    try {
                                        notifyItemChanged(position);
                                    }
                                    catch (Exception ex2) {
                                        Log.e(TAG, "Could'nt notify adapter", ex2);
                                    }
                                }, 250);
                            }
                        }
                    }.start();
                    // Same date and time formatting as the results line above.
                    String date = String.format("%s-%s-%s ",endDate.getDayOfMonth(),endDate.getMonthOfYear(),endDate.getYear());
                    String time = endDate.toString().split("T")[1].replace(".000","");
                    // When results are scheduled, the score stays hidden while the test is still
                    // running.
                    if ( !( model.getTestResultDate() == null || model.getTestResultDate().isEmpty()) && !model.getTestResultDate().equalsIgnoreCase("null"))
                         holder.mActivityScore.setVisibility(View.GONE);
                    holder.mActivityPractice.setVisibility(View.VISIBLE);
                    holder.endDateTxt.setText(String.format("%s%s%s","ENDS ON : ".toUpperCase(),date,time));
                }
            }
            // Like the plain layout, a null, empty or "null" name falls back to the type.
            if(isNotNullorEmpty(model.getResName()))
                holder.mActivityName.setText(model.getResName());
            else
                holder.mActivityName.setText(model.getResType());

            if (BookContentActivity.enableShareDeeplink) {
                holder.showDetailsView.setVisibility(View.VISIBLE);
                holder.showDetailsView.setOnClickListener(view -> {
                    chapterActivitiesFragment.onShareItemClicked(position);
                });
            } else {
                holder.showDetailsView.setVisibility(View.GONE);
                holder.showDetailsView.setOnClickListener(null);
            }
            // The seen label here checks the id only, unlike requiredIsSeen.
            if (usedResStr.contains("," + model.getId() + ",")) {
                holder.seenTxt.setVisibility(View.VISIBLE);
            }else {
                holder.seenTxt.setVisibility(View.GONE);
            }
            // Applied after the state logic, so shop mode hides the score in every state.
            if (shopView) {
                holder.mActivityScore.setVisibility(View.GONE);
            }
            // Unlike the plain row, practice here is not disabled on tap. The seventh checkType
            // argument comes from the model's start date.
            holder.mActivityPractice.setOnClickListener(view -> {
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "BookId: " + model.getBookId());
                bundle.putString("item_id", "ChapterId: " + model.getTopicId());
                bundle.putString("QUIZ_ID", "QuizId: " + model.getId());
                if (shopView)
                    bundle.putString("FROM_SHOP", "From_Shop: true");
                else
                    bundle.putString("FROM_SHOP", "From_Shop: false");
                bundle.putString("content_type", "item_practice");
                mFirebaseAnalytics.logEvent("Book_Open_Practice", bundle);
                ((BookContentActivity) mContext).checkType(model.getResName(), model.getResLink(), model.getBookId(), Integer.parseInt(model.getTopicId()), model.getId(), shopView, isNotNullorEmpty(model.getTestStartDate()), false, false);
            });

            // Learn on a test row launches PracticeActivity directly and logs the user action as
            // "practice", instead of calling openLearn.
            holder.mActivityLearn.setOnClickListener(view -> {
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "BookId: " + model.getBookId());
                bundle.putString("item_id", "ChapterId: " + model.getTopicId());
                bundle.putString("QUIZ_ID", "QuizId: " + model.getId());
                if (shopView)
                    bundle.putString("FROM_SHOP", "From_Shop: true");
                else
                    bundle.putString("FROM_SHOP", "From_Shop: false");
                bundle.putString("content_type", "item_learn");
                mFirebaseAnalytics.logEvent("Book_Open_Learn", bundle);

                HashMap <String,String>reqparameter = new HashMap<>();
                reqparameter.put("id", model.getId());
                reqparameter.put("resId", model.getId());
                reqparameter.put("fromTab", "objective types");
                reqparameter.put("actionName", "practice");
                reqparameter.put("viewFrom", "");
                RequestHelper requestHelper=new RequestHelper();
                requestHelper.postUserLog(reqparameter);

                Intent intent = new Intent(mContext, PracticeActivity.class);
                // The extra is the model read from the list at the bound position, not the
                // captured model.
                intent.putExtra("activityType",activityType.get(position));
                intent.putExtra("bookId", model.getBookId());
                intent.putExtra("chapterid", model.getTopicId());
                intent.putExtra("quizId", model.getId());
                intent.putExtra("shopview", shopView);
                intent.putExtra("pageContext", "learn");
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
            });

            // Outside shop mode, score opens RankActivity for the test-series book. Unlike the
            // plain row, no task flag is added and the row is not re-bound.
            holder.mActivityScore.setOnClickListener(view -> {

                if(shopView){
                    if(chapterActivitiesFragment.getCustomSnackBar()!=null) {
                        chapterActivitiesFragment.getCustomSnackBar().show("Score review is available only for books in your library", -1);
                    }else{
                        Toast.makeText(mContext, "Score review is available only for books in your library", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", "BookId: " + model.getBookId());
                    bundle.putString("item_id", "ChapterId: " + model.getTopicId());
                    bundle.putString("QUIZ_ID", "QuizId: " + model.getId());
                    bundle.putString("content_type", "item_score_review");
                    mFirebaseAnalytics.logEvent("Book_Open_Score_Review", bundle);

                    HashMap <String,String>reqparameter = new HashMap<>();
                    reqparameter.put("id", model.getId());
                    reqparameter.put("resId", model.getId());
                    reqparameter.put("fromTab", "objective types");
                    reqparameter.put("actionName", "score");
                    reqparameter.put("viewFrom", "");
                    RequestHelper requestHelper=new RequestHelper();
                    requestHelper.postUserLog(reqparameter);

                    Intent intent = new Intent(mContext, RankActivity.class);
                    intent.putExtra("bookId", model.getBookId());
                    intent.putExtra("testSeriesBook", true);
                    intent.putExtra("resId", model.getId());
                    mContext.startActivity(intent);
                }
            });
        }

    }

    /**
     * Holds the views of the plain list item.
     */
    public class QAViewHolder extends RecyclerView.ViewHolder {
        TextView mActivityName;
        TextView mActivityPractice, mActivityLearn, mActivityScore, seenTxt, showshareview;

        public QAViewHolder(View itemView) {
            super(itemView);
            mActivityName = (TextView) itemView.findViewById(R.id.exercisetitle);
            mActivityPractice = (TextView) itemView.findViewById(R.id.exercisepractise);
            mActivityLearn = (TextView) itemView.findViewById(R.id.exerciselearn);
            mActivityScore=(TextView)itemView.findViewById(R.id.exercisescore);
            seenTxt = (TextView)itemView.findViewById(R.id.seenTxt);
            showshareview = (TextView)itemView.findViewById(R.id.showshareview);
        }
    }

    /**
     * Holds the test item views and the timer bound to this row. Keeping the timer on the holder
     * lets re-bind, recycle and detach all cancel it.
     */
    public static class QuizSeriesHolder extends RecyclerView.ViewHolder{
        TextView mActivityName;
        TextView mActivityPractice,mActivityLearn,mActivityScore,seenTxt,showDetailsView;
        LinearLayout activeTestLayout,disableTestLayout;
        TextView startTestDateTxt,endTestDateTxt,endDateTxt;
        /**
         * The last countdown text written to endDateTxt.
         */
        String timerTxt = "";
        CountDownTimer countDownTimer;

        public QuizSeriesHolder(View itemView) {
            super(itemView);
            mActivityName = (TextView) itemView.findViewById(R.id.exercisetitle);
            mActivityPractice = (TextView) itemView.findViewById(R.id.exercisepractise);
            mActivityLearn = (TextView) itemView.findViewById(R.id.exerciselearn);
            mActivityScore=(TextView)itemView.findViewById(R.id.exercisescore);
            seenTxt = (TextView)itemView.findViewById(R.id.seenTxt);
            activeTestLayout = (LinearLayout)itemView.findViewById(R.id.activeTestLayout);
            disableTestLayout = (LinearLayout)itemView.findViewById(R.id.disableTestLayout);
            startTestDateTxt = (TextView)itemView.findViewById(R.id.startTestDateTxt);
            endTestDateTxt = (TextView)itemView.findViewById(R.id.endTestDateTxt);
            endDateTxt = (TextView)itemView.findViewById(R.id.endDateTxt);
            // The share control uses the same view id as in the plain layout.
            showDetailsView = (TextView)itemView.findViewById(R.id.showshareview);
        }
    }

    /**
     * QUIZ_SERIES_VIEW inflates the test item layout; any other type gets the plain list layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == QUIZ_SERIES_VIEW){
            View view = LayoutInflater.from(mContext).inflate(R.layout.chapter_activities_test_item, parent, false);
            return new QuizSeriesHolder(view);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.chapter_activities_list_item, parent, false);
        return new QAViewHolder(view);

    }

    /**
     * A recycled holder stops its timer so it cannot re-bind a position the holder no longer
     * shows.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holderView) {
        super.onViewRecycled(holderView);
        cancelTimer(holderView);
    }

    /**
     * On detach, timers are cancelled for every holder still attached as a child.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            cancelTimer(recyclerView.getChildViewHolder(recyclerView.getChildAt(i)));
        }
    }

    /**
     * Does nothing for plain holders or holders with no running timer, so it can be called on any
     * holder.
     */
    private void cancelTimer(RecyclerView.ViewHolder holderView) {
        if (holderView instanceof QuizSeriesHolder && ((QuizSeriesHolder) holderView).countDownTimer != null) {
            ((QuizSeriesHolder) holderView).countDownTimer.cancel();
            ((QuizSeriesHolder) holderView).countDownTimer = null;
        }
    }

    /**
     * Rebinds every row only when the string actually changes. Unlike the constructor, an empty
     * value is stored as is.
     */
    public void updateUsedResStr(String usedResStr) {
        if (!this.usedResStr.equals(usedResStr)) {
            this.usedResStr = usedResStr;
            notifyDataSetChanged();
        }
    }
}
