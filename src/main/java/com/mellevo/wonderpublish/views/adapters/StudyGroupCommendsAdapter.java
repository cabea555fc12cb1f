/*
 * Shows the comments on a study group post, one row per comment, with the author's avatar, name,
 * time, text and a nested list of replies. Each row can open a reply box and send a reply through
 * the owning activity, and can show or hide its replies. Those toggles only change view visibility
 * in the row, and the reply text is sent with the comment's post id, comment id and positions.
 * Clicks are also passed on to an optional listener set through setClickListener.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.StudyGroup.Comments;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.StudyGroupDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class StudyGroupCommendsAdapter extends RecyclerView.Adapter<StudyGroupCommendsAdapter.ViewHolder> {

    /**
     * The empty list is replaced by the constructor argument, and the adapter keeps that same list
     * object, so changes made to it elsewhere show up on the next redraw.
     */
    private List<Comments> mData = new ArrayList<>();
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private final List<String> replayList = new ArrayList<>();
    private final StudyGroupDetailsActivity mContext;
    /**
     * Null between binds; a bind creates it just before loading an avatar and clears it right
     * after.
     */
    private ObjectKey userImageGlideKey;

    // data is passed into the constructor
    public StudyGroupCommendsAdapter(StudyGroupDetailsActivity context, List<Comments> commentsList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = commentsList;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_study_group_commends, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Giving every position its own view type means a holder is only ever reused for the same
     * position, so a row's reply box and reply-list toggles stay with the comment they belong to.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    // binds the data to TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            Comments commentsList = mData.get(position);
            holder.textViewCommendText.setText(commentsList.getDescription());
            holder.textviewUser.setText(commentsList.getName());
            holder.textviewDateTime.setText("" + commentsList.getDateCreated());
            // Because the key is cleared after each load, every bind builds a new signature from
            // the current time, so Glide does not match an image cached by an earlier bind and
            // asks for the avatar again.
            if (userImageGlideKey == null) {
                userImageGlideKey = new ObjectKey(System.currentTimeMillis());
            }
            // The avatar address adds the profile picture's file name and the user id as query
            // parameters to the shared image base address.
            String url = ApiEndpoints.imageUrlBase+"&fileName="+commentsList.getProfilepic()+"&id="+commentsList.getUserId();
            Glide.with(mContext).load(url).placeholder(R.drawable.ic_profile_holder).error(R.drawable.ic_profile_holder).transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.ALL).signature(userImageGlideKey).into(holder.imageViewAvatar);
            userImageGlideKey = null;
            // Replies start hidden on every bind; only the show-replies toggle makes them visible.
            holder.recyclerViewReplays.setVisibility(View.GONE);
            // A new reply adapter is built for each bind of a comment that has replies. With no
            // replies, the toggle text is hidden, so the list cannot be opened.
            if (commentsList.getRepliedDetailsByCommentsId().size() != 0) {
                StudyGroupReplayAdapter mAdapter = new StudyGroupReplayAdapter(mContext, commentsList.getRepliedDetailsByCommentsId());
                holder.recyclerViewReplays.setAdapter(mAdapter);
                holder.textViewShowCReplays.setVisibility(View.VISIBLE);
                // Uses the comment's replied count, not the size of the reply list, for example
                // "View 3 Replay".
                holder.textViewShowCReplays.setText("View "+ commentsList.getRepliedCount()+" Replay");
            } else {
                holder.textViewShowCReplays.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.imageView_avatar)
        ImageView imageViewAvatar;
        @BindView(R.id.relativeLayout_avatar)
        RelativeLayout relativeLayoutAvatar;
        @BindView(R.id.textview_user)
        TextView textviewUser;
        @BindView(R.id.textview_date_time)
        TextView textviewDateTime;
        @BindView(R.id.layout_user)
        LinearLayout layoutUser;
        @BindView(R.id.textView_commend_text)
        TextView textViewCommendText;
        @BindView(R.id.textView_replay)
        TextView textViewReplay;
        @BindView(R.id.editText_replay)
        EditText editTextReplay;
        @BindView(R.id.layout_replay)
        RelativeLayout layoutReplay;
        @BindView(R.id.recyclerView_groups_replays)
        RecyclerView recyclerViewReplays;
        @BindView(R.id.imageView_send_replay)
        ImageView imageViewSendReplay;
        @BindView(R.id.textView_show_replay)
        TextView textViewShowCReplays;

        ViewHolder(View itemView) {
            super(itemView);
            // Binding must come first, because the fields used on the next lines are null until
            // ButterKnife fills them.
            ButterKnife.bind(this, itemView);
            // The layout manager is set once per holder; onBindViewHolder only swaps in a new
            // adapter.
            recyclerViewReplays.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerViewReplays.setHasFixedSize(false);
            textViewReplay.setOnClickListener(this);
            imageViewSendReplay.setOnClickListener(this);
            textViewShowCReplays.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Each toggle follows this row's own view visibility, so rows open and close
            // independently of one another.
            try {
                switch (view.getId()) {
                    case R.id.textView_replay:
                        // Tapping the reply label opens the reply box and send icon if they are
                        // hidden, and closes both otherwise.
                        if (layoutReplay.getVisibility() != View.VISIBLE) {
                            layoutReplay.setVisibility(View.VISIBLE);
                            imageViewSendReplay.setVisibility(View.VISIBLE);
                        } else {
                            layoutReplay.setVisibility(View.GONE);
                            imageViewSendReplay.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.textView_show_replay:
                        if (recyclerViewReplays.getVisibility() != View.VISIBLE) {
                            recyclerViewReplays.setVisibility(View.VISIBLE);
                            textViewShowCReplays.setText("Hide Replay");
                        } else {
                            recyclerViewReplays.setVisibility(View.GONE);
                            // When collapsing, the label is rebuilt from the comment at the
                            // holder's current position, so it shows that comment's replied count
                            // again.
                            textViewShowCReplays.setText("View " + mData.get(getAdapterPosition()).getRepliedCount() + " Replay");
                        }
                        break;
                    case R.id.imageView_send_replay:
                        // Surrounding spaces are trimmed, so text made only of spaces counts as
                        // empty and is not sent.
                        String commentText = editTextReplay.getText().toString().trim();
                        if(!commentText.isEmpty()) {
                            // Passes the post id, the comment id, the reply text, this row's
                            // adapter position and the position stored on the comment itself.
                            mContext.replayToComment(mData.get(getAdapterPosition()).getPostId(), mData.get(getAdapterPosition()).getId(), commentText, getAdapterPosition(), mData.get(getAdapterPosition()).getAdapterPosition());
                        } else {
                            // With no text, the reply box only shows a red hint, and the box stays
                            // open.
                            editTextReplay.setHint("Please enter Replay");
                            editTextReplay.setHintTextColor(ContextCompat.getColor(mContext, R.color.main_theme_red));
                        }
                        break;
                }
                // Runs after any of the cases above and also for taps on the row itself, so a
                // listener sees every click this holder receives.
                if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
