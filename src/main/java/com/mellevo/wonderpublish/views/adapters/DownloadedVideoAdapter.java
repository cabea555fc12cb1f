/*
 * Lists video downloads as data-bound cards that offer cancel, pause and start controls.
 * onBindViewHolder feeds each VideoDownload into its binding and sets which controls show from the
 * paused and completed flags. It stamps each clickable view with its position and registers the
 * adapter itself as their click listener. onClick then reads that tag and routes the tap to the
 * matching DownloadedVideoClickListener method. Selection mode and the selected positions decide
 * whether each card's delete checkbox shows and whether it is ticked.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.VideoDownload;
import com.android.wslibrary.processing.NetworkChecker;
import com.bumptech.glide.Glide;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.notification.DownloadItemBinding;

import java.util.List;

public class DownloadedVideoAdapter extends RecyclerView.Adapter<DownloadedVideoAdapter.ViewHolder>
        implements View.OnClickListener {

    private static final String TAG = "DowloadedVideoAdapter";
    /**
     * Every callback receives the tapped view and the adapter position stored in that view's tag
     * at bind time.
     */
    public interface DownloadedVideoClickListener {
        void onCancel(View view, int position);
        void onPause(View view, int position);
        void onStart(View view, int position);
        void onItemClicked(View view, int position);
    }

    private final List<VideoDownload> videoModelList;
    /**
     * Holds positions as strings. A card is ticked when this list contains String.valueOf of its
     * position, so position 3 must appear as "3".
     */
    private final List<String> selectedPosition;
    private final DownloadedVideoClickListener clickListener;
    /**
     * Read only in onBindViewHolder, so a change reaches visible cards only after they are bound
     * again.
     */
    private boolean isEnabledSelection = false;
    /**
     * This holds the most recently bound holder, not the holder of the view that was tapped. Pause
     * and start hide the tapped layout itself instead of using this holder.
     */
    private ViewHolder currentViewHolder;

    /**
     * Created on first use by isNetworkConnected and then reused for later checks.
     */
    NetworkChecker networkChecker;
    Context context;

    private List<VideoDownload> distinctVideoModelList;

    public DownloadedVideoAdapter(List<VideoDownload> distinctVideoModelList,
                                  List<String> selectedPosition, DownloadedVideoClickListener clickListener,
                                  Context context) {
        this.videoModelList = distinctVideoModelList;
        this.selectedPosition = selectedPosition;
        this.clickListener = clickListener;
        this.context = context;
    }

    public void enableSelection(boolean isEnabledSelection) {
        this.isEnabledSelection = isEnabledSelection;
    }

    @Override
    public int getItemCount() {
        return videoModelList == null ? 0 : videoModelList.size();
    }


    public boolean isEnabledAlready() {
        return isEnabledSelection;
    }

    public boolean isNetworkConnected() {
        if (networkChecker == null) {
            networkChecker = new NetworkChecker();
        }
        return networkChecker.isNetworkAvailable(context);
    }

    @Override
    public void onClick(View v) {
        // The cast relies on onBindViewHolder having tagged each of the four clickable views with
        // its Integer position.
        int position = (int) v.getTag();

        if (v.getId() == R.id.cancel_progress_layout) {
            clickListener.onCancel(v, position);
        } else if (v.getId() == R.id.pauseLayout) {
            // The tapped layout is hidden only when a network is available, but the callback runs
            // either way so the listener can react to being offline.
            if (isNetworkConnected()) {
                v.setVisibility(View.GONE);
            }
            clickListener.onPause(v, position);
        } else if (v.getId() == R.id.startDownloadLayout) {
            if (isNetworkConnected()) {
                v.setVisibility(View.GONE);
            }
            clickListener.onStart(v, position);
        } else {
            clickListener.onItemClicked(v, position);
        }
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        Log.d(TAG, "download video model list size: " + videoModelList.size());
        VideoDownload vm = videoModelList.get(position);
        // executePendingBindings applies the model to the views immediately rather than on the
        // next frame, before the visibility changes below.
        viewHolder.binding.setVariable(2, vm);
        viewHolder.binding.executePendingBindings();

        // Overwritten on every bind, so after a scroll it refers to whichever card was bound last.
        currentViewHolder = viewHolder;

        // Paused is tested first, so an item flagged both paused and completed shows the paused
        // controls. An item that is neither hides all three controls.
        if (vm.isPaused()) {
            viewHolder.binding.cancelProgressLayout.setVisibility(View.VISIBLE);
            viewHolder.binding.pauseLayout.setVisibility(View.VISIBLE);
            viewHolder.binding.startDownloadLayout.setVisibility(View.GONE);

        } else if (vm.isCompleted()) {
            viewHolder.binding.cancelProgressLayout.setVisibility(View.VISIBLE);
            viewHolder.binding.pauseLayout.setVisibility(View.GONE);
            viewHolder.binding.startDownloadLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.binding.cancelProgressLayout.setVisibility(View.GONE);
            viewHolder.binding.pauseLayout.setVisibility(View.GONE);
            viewHolder.binding.startDownloadLayout.setVisibility(View.GONE);
        }

        // Selection mode toggles the delete checkbox and the progress text together.
        if (isEnabledSelection) {
            viewHolder.binding.deleteCheckbox.setVisibility(View.VISIBLE);
            viewHolder.binding.progressText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.binding.deleteCheckbox.setVisibility(View.GONE);
            viewHolder.binding.progressText.setVisibility(View.GONE);
        }
        viewHolder.binding.deleteCheckbox.setChecked(selectedPosition.contains(String.valueOf(position)));

        // Loads the preview from the local file path and shows a tenth-size version first. The
        // placeholder appears while loading and on failure.
        Glide.with(viewHolder.binding.videoLinkThumbnail.getContext())
                .load(vm.getLocalPath())
                .thumbnail(0.1f)
                .placeholder(R.drawable.video_placeholder)
                .error(R.drawable.video_placeholder)
                .into(viewHolder.binding.videoLinkThumbnail);

        // Tags and listeners are set again on every bind because holders are reused for other
        // positions, and onClick reads the position from these tags.
        viewHolder.binding.cancelProgressLayout.setTag(position);
        viewHolder.binding.downloadCardView.setTag(position);
        viewHolder.binding.pauseLayout.setTag(position);
        viewHolder.binding.startDownloadLayout.setTag(position);

        viewHolder.binding.cancelProgressLayout.setOnClickListener(this);
        viewHolder.binding.downloadCardView.setOnClickListener(this);
        viewHolder.binding.pauseLayout.setOnClickListener(this);
        viewHolder.binding.startDownloadLayout.setOnClickListener(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        DownloadItemBinding downloadItemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.download_video_list_view, parent, false);
        return new ViewHolder(downloadItemBinding);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        DownloadItemBinding binding;

        public ViewHolder(DownloadItemBinding downloadItemBinding) {
            super(downloadItemBinding.getRoot());
            binding = downloadItemBinding;
        }
    }

}
