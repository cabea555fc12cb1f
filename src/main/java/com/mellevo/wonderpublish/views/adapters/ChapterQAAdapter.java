/*
 * Shows a chapter's question-and-answer activities as rows, each with a label and a practice
 * control, and opens the practice screen when that control is tapped. Three parallel lists indexed
 * by row position supply each row's type, title and id, while the book id, chapter id and
 * shop-view flag are shared by every row. onCreateViewHolder inflates a row and its ViewHolder
 * looks up the two text views once; onBindViewHolder then sets the label and wires a click that
 * forwards the row's values as intent extras.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.PracticeActivity;

import java.util.List;

public class ChapterQAAdapter extends RecyclerView.Adapter<ChapterQAAdapter.ViewHolder> {

    /**
     * Read at the same position as activityType when a row is tapped, so it must hold at least as
     * many entries as that list.
     */
    private final List<String> activityIds;
    private final List<String> activityTitles;
    private final List<String> activityType;
    private final Context mContext;
    private static final String TAG = "ActivityAdapter";

    private final String bookId;
    private final int chapterId;
    private final boolean shopView;


    /**
     * Keeps the caller's list references as given; the parameters come in the order type, title,
     * ids, which differs from the field order above.
     */
    public ChapterQAAdapter(Context context, List<String> activityTypeArrayList, List<String> activityTitleArrayList, List<String> activityIdsList, String bookId, int chapterid, Boolean shopview) {
        this.mContext = context;
        this.activityTitles = activityTitleArrayList;
        this.activityType = activityTypeArrayList;
        this.bookId = bookId;
        this.chapterId = chapterid;
        this.activityIds = activityIdsList;
        this.shopView = shopview;
    }

    @Override
    public int getItemCount() {
        // The row count comes from activityType alone, and the title and id lists are indexed by
        // the same positions.
        return activityType.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // The label is set only when the type list has entries; a null or empty title list
            // falls through to showing the type directly.
            if(activityType!=null && activityType.size()>0) {
                if(activityTitles !=null && activityTitles.size()>0) {
                    String activityTitleText = (activityTitles.get(position) != "" && !activityTitles.get(position).equalsIgnoreCase("null")) ?
                            activityType.get(position) :
                            activityType.get(position);
                    viewHolder.mActivityName.setText(activityTitleText);
                }else{
                    viewHolder.mActivityName.setText(activityType.get(position));
                }
            }
            // The position is captured when the row is bound, so the extras come from whatever
            // entries sat at that index at bind time.
            viewHolder.mActivityPractice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches send the same extras, including the fixed values QA for
                    // quizType and learn for pageContext; below API 24 the new-task flag is added,
                    // which starting an activity from a non-Activity context requires.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        Intent intent = new Intent(mContext, PracticeActivity.class);
                        intent.putExtra("activityType",activityType.get(position));
                        intent.putExtra("bookId",bookId);
                        intent.putExtra("chapterid",chapterId);
                        intent.putExtra("quizId", activityIds.get(position));
                        intent.putExtra("shopview",shopView);
                        intent.putExtra("quizType","QA");
                        intent.putExtra("pageContext","learn");
                        mContext.startActivity(intent);
                    }else{
                        Intent intent = new Intent(mContext, PracticeActivity.class);
                        intent.putExtra("activityType",activityType.get(position));
                        intent.putExtra("bookId",bookId);
                        intent.putExtra("chapterid",chapterId);
                        intent.putExtra("quizId", activityIds.get(position));
                        intent.putExtra("shopview",shopView);
                        intent.putExtra("quizType","QA");
                        intent.putExtra("pageContext","learn");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, since RecyclerView attaches the row
        // itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.chapter_qa_list_item, viewGroup, false);
        return new ViewHolder(v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mActivityName;
        public TextView mActivityPractice;

        public ViewHolder(View v) {
            super(v);
            mActivityName = (TextView) v.findViewById(R.id.qaexercisetitle);
            mActivityPractice = (TextView) v.findViewById(R.id.qaexercisepractise);
        }
    }

}
