/*
 * Shows one row per chapter activity, built from parallel lists read at the same position: types,
 * titles, resource ids and activity ids. Each row marks whether its resource id appears in
 * usedResStr and offers practice, learn, score-review and, when enabled, share actions. Practice,
 * learn and score review each log a Firebase Analytics event first. Practice is then handed to
 * BookContentActivity.checkType, learn and score review open their own activities, and share goes
 * back to the owning ChapterActivitiesFragment.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.BookContentActivity;
import com.mellevo.wonderpublish.views.activity.PracticeActivity;
import com.mellevo.wonderpublish.views.activity.ScoreReviewActivity;
import com.mellevo.wonderpublish.views.fragment.ChapterActivitiesFragment;

import java.util.List;

public class ChapterActivityAdapter extends RecyclerView.Adapter<ChapterActivityAdapter.ViewHolder> {
    private static final String TAG = "ActivityAdapter";
    private final Context mContext;
    private final List<String> activityTitles;
    private final List<String> activityType;
    private final List<String> resIds;
    private final List<String> activityIds;
    /**
     * Fixed for the whole adapter. When true, the score button is hidden and analytics record
     * "From_Shop: true".
     */
    private final boolean shopView;
    private final String bookId;
    private final int chapterId;
    private final FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Comma-delimited resource ids, matched by substring in onBindViewHolder.
     */
    private final String usedResStr;
    private final ChapterActivitiesFragment activitiesFragment;

    public ChapterActivityAdapter(Context mContext, List<String> activityTypes, List<String> actititiesTitles,
                                  List<String> activityIds, List<String> resIds, String bookId, int chapterId, Boolean shopView, String usedResStr, ChapterActivitiesFragment fragment) {
        this.mContext = mContext;
        this.activityTitles = actititiesTitles;
        this.activityType = activityTypes;
        this.bookId = bookId;
        this.usedResStr = usedResStr;
        this.resIds = resIds;
        this.chapterId = chapterId;
        this.activityIds = activityIds;
        this.shopView = shopView;
        this.activitiesFragment = fragment;
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mActivityName;
        public TextView mActivityPractice;
        public TextView mActivityLearn;
        public TextView mActivityScore;
        public TextView seenTxt;
        public TextView showDetailsView;

        public ViewHolder(View itemView) {
            super(itemView);
            mActivityName = (TextView) itemView.findViewById(R.id.exercisetitle);
            mActivityPractice = (TextView) itemView.findViewById(R.id.exercisepractise);
            mActivityLearn = (TextView) itemView.findViewById(R.id.exerciselearn);
            mActivityScore = (TextView) itemView.findViewById(R.id.exercisescore);
            seenTxt = (TextView) itemView.findViewById(R.id.seenTxt);
            showDetailsView = itemView.findViewById(R.id.showshareview);
        }
    }

    /**
     * The row count comes from activityType alone. The title, resource-id and activity-id lists
     * must have at least as many entries, or get(i) throws.
     */
    @Override
    public int getItemCount() {
        return activityType.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (activityType != null && activityType.size() > 0) {
            if (activityTitles != null && activityTitles.size() > 0) {
                // Shows the title unless it is empty or "null", in which case the activity type is
                // displayed.
                viewHolder.mActivityName.setText(!activityTitles.get(i).isEmpty() ? !activityTitles.get(i).equalsIgnoreCase("null") ? activityTitles.get(i) : activityType.get(i) : activityType.get(i));
            } else {
                viewHolder.mActivityName.setText(activityType.get(i));
            }
        }

        // Wrapping the id in commas avoids partial matches. With ",12,45," an id of "45" finds
        // ",45," and the row is marked seen, while an id of "4" looks for ",4," and the row is not
        // marked. Ids at the very start or end of usedResStr match only if the string itself
        // begins and ends with a comma.
        if (usedResStr.contains("," + resIds.get(i) + ",")) {
            viewHolder.seenTxt.setVisibility(View.VISIBLE);
        } else {
            viewHolder.seenTxt.setVisibility(View.GONE);
        }
        // shopView never changes per adapter, so every row agrees and the score button never needs
        // to be shown again.
        if (shopView) {
            viewHolder.mActivityScore.setVisibility(View.GONE);
        }

        // The lambdas capture i from this bind. RecyclerView binds again when a holder is reused,
        // which replaces these listeners.
        viewHolder.mActivityPractice.setOnClickListener(view -> {
            viewHolder.mActivityPractice.setEnabled(false);

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + bookId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: " + chapterId);
            bundle.putString("QUIZ_ID", "QuizId: "+activityIds.get(i));
            if (shopView) {
                bundle.putString("FROM_SHOP", "From_Shop: true");
            } else {
                bundle.putString("FROM_SHOP", "From_Shop: false");
            }
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_practice");
            // The cast below requires mContext to be a BookContentActivity; any other context
            // throws ClassCastException.
            mFirebaseAnalytics.logEvent("Book_Open_Practice", bundle);
            ((BookContentActivity) mContext).checkType(activityType.get(i), resIds.get(i), bookId,
                    chapterId, activityIds.get(i) , shopView, false, false, false);
            // Re-enable the button after a short delay to prevent repeated taps
            new Handler().postDelayed(() -> viewHolder.mActivityPractice.setEnabled(true), 3500);
        });
        // Controlled by a static flag on BookContentActivity. When the flag is off, the listener
        // is cleared so a reused holder does not keep a share action for an earlier position.
        if (BookContentActivity.enableShareDeeplink) {
            viewHolder.showDetailsView.setVisibility(View.VISIBLE);
            viewHolder.showDetailsView.setOnClickListener(view -> {
                activitiesFragment.onShareItemClicked(i);
            });
        }
        else {
            viewHolder.showDetailsView.setVisibility(View.GONE);
            viewHolder.showDetailsView.setOnClickListener(null);
        }
        viewHolder.mActivityLearn.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + bookId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: " + chapterId);
            bundle.putString("QUIZ_ID", "QuizId: "+activityIds.get(i));
            if (shopView) {
                bundle.putString("FROM_SHOP", "From_Shop: true");
            } else {
                bundle.putString("FROM_SHOP", "From_Shop: false");
            }
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_learn");
            mFirebaseAnalytics.logEvent("Book_Open_Learn", bundle);
            // Learn passes the resource id as "quizId". Score review passes the activity id as
            // "quizId" and the resource id as "resId".
            Intent intent = new Intent(mContext, PracticeActivity.class);
            intent.putExtra("activityType", activityType.get(i));
            intent.putExtra("bookId", bookId);
            intent.putExtra("chapterid", chapterId);
            intent.putExtra("quizId", resIds.get(i));
            intent.putExtra("shopview", shopView);
            intent.putExtra("pageContext", "learn");
            // NEW_TASK is added only on API levels below N.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        });

        viewHolder.mActivityScore.setOnClickListener(view -> {
            if (shopView) {
                // Prefers the fragment's snackbar and falls back to a Toast when none is
                // available.
                if (activitiesFragment.getCustomSnackBar() != null) {
                    activitiesFragment.getCustomSnackBar().show("Score review is available only for books in your library" , -1);
                }
                else {
                    Toast.makeText(mContext, "Score review is available only for books in your library", Toast.LENGTH_SHORT).show();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: " + bookId);
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ChapterId: " + chapterId);
                bundle.putString("QUIZ_ID", "QuizId: "+activityIds.get(i));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_score_review");
                mFirebaseAnalytics.logEvent("Book_Open_Score_Review", bundle);
                Intent intent = new Intent(mContext, ScoreReviewActivity.class);
                intent.putExtra("activityType", activityType.get(i));
                intent.putExtra("bookId", bookId);
                intent.putExtra("chapterid", chapterId);
                intent.putExtra("resId", resIds.get(i));
                intent.putExtra("quizId", activityIds.get(i));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.chapter_activities_list_item, viewGroup, false);
        return new ViewHolder(v);
    }
}
