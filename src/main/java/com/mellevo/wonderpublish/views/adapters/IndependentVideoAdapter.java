/*
 * Lists video resources as cards with a thumbnail, a title, a status label and play or stop audio
 * buttons, and forwards taps to a VideoItemClickListener. Which row shows the stop button depends
 * on currentPlayingTrack, which is read from saved preferences at construction and replaced
 * through setPlayingTrack. The label depends on the used and updated-or-new id strings, which the
 * refresh overloads replace. Each change appears only when a notify call rebinds the rows. The
 * click listener must be set before rows are bound for those rows to respond to taps.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.models.IndependentResModel;
import com.android.wslibrary.util.JsonFormats;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.WSVideosActivity;

import java.util.List;

public class IndependentVideoAdapter extends RecyclerView.Adapter<IndependentVideoAdapter.ViewHolder> {

    private final List<IndependentResModel> videosList;
    /**
     * Stays null until setClickListener is called; rows bound while it is null get no click
     * handlers attached.
     */
    private WSVideosActivity.VideoItemClickListener listener;
    private String usedResStr = "";
    private String updatedOrNewResStr = "";
    private final Context mContext;
    /**
     * Compared case-insensitively with each row's resource link. A null value means no row shows
     * the stop button.
     */
    private String currentPlayingTrack;
    private final ColorStateList updatedBgColor;

    public IndependentVideoAdapter(Context context, List<IndependentResModel> videosList, String usedResStr, String updatedOrNewResStr) {
        mContext = context;
        this.videosList = videosList;
        currentPlayingTrack = Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack();
        this.usedResStr = usedResStr;
        this.updatedOrNewResStr = updatedOrNewResStr;
        updatedBgColor = ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccentOld));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refresh(String usedResStr, String updatedOrNewResStr) {
        // Passes updateView as false, so this overload only stores the strings. Visible rows keep
        // their old labels until something else rebinds them.
        refresh(-1,usedResStr,updatedOrNewResStr,false);
    }

    public void setClickListener(WSVideosActivity.VideoItemClickListener listener) {
        this.listener = listener;
    }

    public void setPlayingTrack(String path) {
        currentPlayingTrack = path;
        // Rebinds every row because both the row that was playing and the row now playing must
        // swap their play and stop buttons.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public IndependentVideoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.independent_video_list_item, parent, false);
        return new IndependentVideoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IndependentVideoAdapter.ViewHolder holder, int position) {
        holder.bind(position, videosList.get(position));
    }

    @Override
    public int getItemCount() {
        return videosList.size();
    }

    public void refresh(int position, String usedResStr, String updatedOrNewResStr) {
        refresh(position,usedResStr,updatedOrNewResStr,true);
    }

    /**
     * A position of -1 rebinds the whole list, and any other value rebinds only that row, so other
     * rows keep their old labels until they are next bound. With updateView false, nothing is
     * rebound.
     */
    public void refresh(int position, String usedResStr, String updatedOrNewResStr, boolean updateView) {
        this.usedResStr = usedResStr;
        this.updatedOrNewResStr = updatedOrNewResStr;
        if(updateView) {
            if (position == -1)
                notifyDataSetChanged();
            else
                notifyItemChanged(position);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout shareLinearLayout;
        private final TextView btnPlayAudio;
        private final TextView stopAudio;
        private final LinearLayout videolayout;
        private final CardView videoCard;
        private final TextView seenTxt;
        private final TextView videolinktitle;
        private final ImageView videolinkthumbnail;
        private final TextView label;
        private final ColorStateList defaultLabelTint;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            shareLinearLayout = itemView.findViewById(R.id.shareLinearLayout);
            btnPlayAudio = itemView.findViewById(R.id.showaudioview);
            stopAudio = itemView.findViewById(R.id.stopAudio);
            videolayout = itemView.findViewById(R.id.videolayout);
            videoCard = itemView.findViewById(R.id.videoCard);
            seenTxt = itemView.findViewById(R.id.seenTxt);
            videolinktitle = itemView.findViewById(R.id.videolinktitle);
            videolinkthumbnail = itemView.findViewById(R.id.videolinkthumbnail);
            // The view with id endDateTxt serves as the status label in this list.
            label = itemView.findViewById(R.id.endDateTxt);
            defaultLabelTint = label.getBackgroundTintList();
        }

        public void bind(int position, IndependentResModel videoModel) {
            // These two views are hidden on every bind, so this list never shows the share row or
            // the seen text.
            shareLinearLayout.setVisibility(View.GONE);
            seenTxt.setVisibility(View.GONE);

            if(isUpdatedRes(videoModel.getResId())){
                label.setText(R.string.updated);
                label.setBackgroundTintList(updatedBgColor);
                label.setVisibility(View.VISIBLE);
            }else if(isNewRes(videoModel.getResId())) {
                label.setText(R.string.new_);
                label.setBackgroundTintList(defaultLabelTint);
                label.setVisibility(View.VISIBLE);
            }else  {
                label.setVisibility(View.GONE);
            }

            videolinktitle.setText(videoModel.getResName());
            if (listener != null) {
                // Each lambda captures the position and model at bind time, so the listener
                // receives the index the row had when it was last bound.
                btnPlayAudio.setOnClickListener(view -> listener.onAudioClicked(position, videoModel));
                videoCard.setOnClickListener(view -> listener.onVideoClicked(position, videoModel));
                stopAudio.setOnClickListener(view -> listener.onAudioStop());
            }
            // When the row's link matches the playing track, stop replaces play. The else branch
            // resets both buttons so a recycled row does not keep the other row's state.
            if (currentPlayingTrack != null && currentPlayingTrack.equalsIgnoreCase(videoModel.getResLink())) {
                btnPlayAudio.setVisibility(View.GONE);
                stopAudio.setVisibility(View.VISIBLE);
            }else {
                btnPlayAudio.setVisibility(View.VISIBLE);
                stopAudio.setVisibility(View.GONE);
            }
            // Builds the thumbnail address by placing the resource link between a fixed prefix and
            // a fixed suffix.
            String videoLink = "https://i.ytimg.com/vi/"+videoModel.getResLink()+"/hq720.jpg?sqp=-oaymwEZCOgCEMoBSFXyq4qpAwsIARUAAIhCGAFwAQ==&rs=AOn4CLBilBbDRvGZxa9XbFa4MHTPTUc-uA";
            // Glide shows the placeholder while loading and on failure. DATA caching keeps the
            // downloaded image on disk rather than the resized result.
            if (mContext != null)
                Glide.with(mContext)
                        .load(videoLink)
                        .placeholder(R.drawable.video_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .error(R.drawable.video_placeholder)
                        .into(videolinkthumbnail);
        }


        /**
         * Uses the same split as the checks below: an id present in both strings is updated, and
         * an id present only in updatedOrNewResStr is new.
         */
        public boolean isNewRes(String resId) {
            return  isUnusedRes(resId) &&updatedOrNewResStr.contains(String.format(JsonFormats.resIdFieldFormat,resId));
        }

        public boolean isUnusedRes(String resId){
            return !usedResStr.contains(String.format(JsonFormats.commaWrapFormat,resId));
        }

        public boolean isUpdatedRes(String resId){
            return !isUnusedRes(resId) && updatedOrNewResStr.contains(String.format(JsonFormats.resIdFieldFormat,resId));
        }

    }
}
