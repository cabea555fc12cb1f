/*
 * Binds notification models into data-bound rows and records each row's sent time on its holder.
 * The adapter holds the caller's list and can remove an entry by position with a removal
 * animation. Each holder also exposes its swipeLayout view and the sent time from its last bind.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.NotificationModel;
import com.mellevo.wonderpublish.R;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private final List<NotificationModel> notificationModel;
    private final Context mContext;

    /*RecyclerView Constructor*/
    public NotificationAdapter(final List<NotificationModel> notificationModel, Context context) {
        this.notificationModel = notificationModel;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any notifications
        // exist.
        return notificationModel == null ? 0 : notificationModel.size();
    }

    /**
     * Removes the entry from the caller's own list, then tells RecyclerView to animate just that
     * row away. The position must be valid for the list, or remove throws.
     */
    public void removeItemOnPosition(final int position) {
        notificationModel.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final NotificationAdapter.ViewHolder holder, int position) {
        final NotificationModel notificationModel1 = notificationModel.get(position);
        // Binds the model to the layout variable whose generated id is 3. That id must match the
        // variable declared in notification_item_view.
        holder.binding.setVariable(3, notificationModel1);
        // Applies the binding right away instead of on the next frame, so the row is measured with
        // this model's values.
        holder.binding.executePendingBindings();
        // getSentTime must hold a decimal long. parseLong throws otherwise, and nothing in this
        // method catches the exception.
        holder.sendTime = Long.parseLong(notificationModel1.getSentTime());

    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.notification_item_view, parent, false);
        final ViewHolder holder = new ViewHolder(binding);
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ViewDataBinding binding;
        private final LinearLayout swipeLayout;
        /**
         * Stays at Long.MIN_VALUE until the holder is bound for the first time.
         */
        private long sendTime = Long.MIN_VALUE;

        public ViewHolder(final ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            swipeLayout = (LinearLayout) binding.getRoot().findViewById(R.id.swipeLayout);
        }

        public long getSendTime() {
            return sendTime;
        }

        /**
         * Returns the view found by id R.id.swipeLayout in the constructor. It is null if the
         * inflated layout has no view with that id.
         */
        public View getSwipeLayout() {
            return this.swipeLayout;
        }
    }
}
