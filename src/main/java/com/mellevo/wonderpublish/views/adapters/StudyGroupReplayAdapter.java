/*
 * Shows the replies to a study group comment as a RecyclerView list, each row with the reply text,
 * author name, date and avatar. The list is handed in through the constructor and never replaced,
 * and ButterKnife fills each row holder's fields when the holder is created. Each position reports
 * its own view type, so a holder is reused only for the position it was made for. Row taps are
 * forwarded to an optional ItemClickListener with the adapter position.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.StudyGroup.CommentReply;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mellevo.wonderpublish.R;

import java.util.ArrayList;
import java.util.List;

public class StudyGroupReplayAdapter extends RecyclerView.Adapter<StudyGroupReplayAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final Context mContext;
    private final int clickCount = 0;
    /**
     * The initial empty list is overwritten by the constructor argument, whose reference is kept,
     * so edits to the caller's list appear after a notify call.
     */
    private List<CommentReply> mData = new ArrayList<>();
    private ItemClickListener mClickListener;
    private final List<String> replayList = new ArrayList<>();
    private ObjectKey userImageGlideKey;

    // data is passed into the constructor
    public StudyGroupReplayAdapter(Context context, List<CommentReply> askNotesModels) {

        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = askNotesModels;
    }

    // inflates the row layout from xml when needed
    @Override
    public StudyGroupReplayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_study_group_replays, parent, false);
        return new StudyGroupReplayAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(StudyGroupReplayAdapter.ViewHolder holder, int position) {
        try {
            CommentReply askNotes = mData.get(position);
            holder.textViewReplayText.setText(askNotes.getReply());
            holder.textviewUser.setText(askNotes.getName());
            // Concatenation turns the date value into its string form, whatever its type.
            holder.textviewDateTime.setText(askNotes.getDateTime() + "");

            if (userImageGlideKey == null) {
                userImageGlideKey = new ObjectKey(System.currentTimeMillis());
            }
            // Avatar URL: the image endpoint plus fileName and id parameters; for example, pic
            // "a.jpg" and user 12 append "&fileName=a.jpg&id=12".
            String imageUrl = (ApiEndpoints.getImageUrlNew+ "&fileName=" + askNotes.getProfilePic() +
                    "&id=" + askNotes.getUserId());
            // The same placeholder covers both loading and errors, and DiskCacheStrategy.ALL
            // caches both the downloaded data and the decoded image.
            Glide.with(mContext).load(imageUrl).placeholder(R.drawable.ic_profile_holder).error(R.drawable.ic_profile_holder)
                    .transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageViewAvatar);
            userImageGlideKey = null;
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
        @BindView(R.id.relativeLayout_avatar)
        RelativeLayout relativeLayoutAvatar;
        @BindView(R.id.imageView_avatar)
        ImageView imageViewAvatar;
        @BindView(R.id.textview_user)
        TextView textviewUser;
        @BindView(R.id.textview_date_time)
        TextView textviewDateTime;
        @BindView(R.id.layout_user)
        LinearLayout layoutUser;
        @BindView(R.id.textView_replay_text)
        TextView textViewReplayText;

        ViewHolder(View view) {
            super(view);
            // Must run before the fields are used in onBindViewHolder; it fills them through the
            // matching ViewHolder_ViewBinding class.
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // getAdapterPosition is read at click time; a NO_POSITION value is passed on to
                // the listener unchanged.
                if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
