/*
 * Binds a chapter's web-link and QA resources to list rows, each with a title, a practice control,
 * a seen marker and a share or delete control. It reads its parallel lists by adapter position.
 * Clicks go back to WebLinksFragment by position, and the fragment updates the seen string through
 * setUsedResStr or updateUsedResStr.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.BookContentActivity;
import com.mellevo.wonderpublish.views.fragment.WebLinksFragment;

import java.util.List;

public class ChapterWebLinksAdapter extends RecyclerView.Adapter<ChapterWebLinksAdapter.ViewHolder> {
    private static final String TAG = "Weblink Frag";
    private final Context mContext;
    private final List<String> weblinkTitles;
    private final List<String> webLinks;
    /**
     * Comma-delimited seen ids; a row is seen when the string contains ",id,".
     */
    private String usedResStr;
    private final List<String> resIds;
    private final List<String> resourceType;
    private final List<Boolean> sharableList;
    private final WebLinksFragment fragment;

    public ChapterWebLinksAdapter(Context mContext, List<String> weblinkTitles, List<String> activityLink, List<String> qaType, List<String> resIds, List<Boolean> sharableList, String usedResStr, WebLinksFragment fragment) {
        this.mContext = mContext;
        this.weblinkTitles = weblinkTitles;
        webLinks = activityLink;
        this.usedResStr = usedResStr;
        this.resIds = resIds;
        resourceType = qaType;
        this.sharableList = sharableList;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // A null webLinks gives an empty list; titles, types, ids and flags must be at least as
        // long as webLinks.
        return webLinks == null ? 0 : webLinks.size();
    }

    public void setUsedResStr(int partAtPosition) {

        // Appends "id," so the ",id," pattern holds, e.g. ",7," plus id 9 becomes ",7,9,".
        // Duplicates are skipped and only that row redraws; usedResStr must be non-null.
        if (!usedResStr.contains("," + resIds.get(partAtPosition) + ",")) {
            usedResStr += resIds.get(partAtPosition) + ",";
            notifyItemChanged(partAtPosition);
        }
    }

    public void updateUsedResStr(String usedResStr) {

        // Redraws every row only when the new seen string differs; the current value must be
        // non-null.
        if (!this.usedResStr.equals(usedResStr)) {
            this.usedResStr = usedResStr;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mActivityName;
        public TextView mActivityPractice;
        public TextView showdeleteView;
        public TextView showShareView;
        public TextView seenTxt;
        public TextView qaexercisepractise;

        public ViewHolder(View view) {
            super(view);
            mActivityName = (TextView) view.findViewById(R.id.qaexercisetitle);
            mActivityPractice = (TextView) view.findViewById(R.id.qaexercisepractise);
            showdeleteView = (TextView) view.findViewById(R.id.showdeleteview);
            showShareView = (TextView) view.findViewById(R.id.showshareview);
            seenTxt = (TextView) view.findViewById(R.id.seenTxt);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // With no titles the recycled holder keeps whatever it showed before.
        if (weblinkTitles != null && weblinkTitles.size() > 0) {
            holder.mActivityName.setText(weblinkTitles.get(position));

            // QA rows, matched ignoring case, start with share; other rows choose share or delete
            // by their sharable flag.
            if (resourceType.get(position).equalsIgnoreCase("QA")) {
                holder.showdeleteView.setVisibility(View.GONE);
                holder.showShareView.setVisibility(View.VISIBLE);
            } else {

                if (sharableList.get(position)) {
                    holder.showdeleteView.setVisibility(View.GONE);
                    holder.showShareView.setVisibility(View.VISIBLE);
                } else {
                    holder.showdeleteView.setVisibility(View.VISIBLE);
                    holder.showShareView.setVisibility(View.GONE);
                }
            }

            // With ",5,8," and id "8" the row is seen; id "58" is not.
            if (usedResStr != null && usedResStr.contains("," + resIds.get(position) + ",")) {
                holder.seenTxt.setVisibility(View.VISIBLE);
            } else {
                holder.seenTxt.setVisibility(View.GONE);
            }

            holder.mActivityPractice.setOnClickListener(v -> {

                fragment.listViewShowClicked(position);
            });

            holder.showdeleteView.setOnClickListener(v -> {

                fragment.onDeleteItemClicked(position);
            });

            // This static flag overrides the share visibility set above. When on, share shows on
            // every row, even beside delete. When off, share is hidden on every row, QA rows
            // included.
            if (BookContentActivity.enableShareDeeplink) {
                holder.showShareView.setVisibility(View.VISIBLE);
                holder.showShareView.setOnClickListener(v -> {

                    fragment.onShareItemClicked(position);
                });
            } else {
                holder.showShareView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int itemType) {
        View listItem = LayoutInflater.from(mContext).inflate(R.layout.chapter_qa_list_item, parent, false);

        return new ViewHolder(listItem);
    }

}
