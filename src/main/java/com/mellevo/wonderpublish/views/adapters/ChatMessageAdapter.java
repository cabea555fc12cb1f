/*
 * Shows chat messages in a RecyclerView: idList sets the order and count of rows, and messageMap
 * supplies the NotificationModel for each id. Each row is a data-bound NotificationItemBinding,
 * and the admin badge is toggled after binding. When allowAdminAccess is true, every holder gets
 * an options popup whose menu clicks go, with the row's message, to the CustomMediaPlayer passed
 * as context.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.NotificationModel;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.notification.NotificationItemBinding;
import com.mellevo.wonderpublish.views.activity.CustomMediaPlayer;

import java.util.HashMap;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ViewHolder> {

    private final Context mContext;
    private final List<String> idList;
    private final HashMap<String, NotificationModel> messageMap;
    private PopupMenu adminPopUpMenu;
    private final boolean allowAdminAccess;

    public ChatMessageAdapter(HashMap<String, NotificationModel> messageMap, List<String> idList, ContextThemeWrapper context, boolean allowAdminAccess) {
        this.mContext = context;
        this.idList = idList;
        this.messageMap = messageMap;
        this.allowAdminAccess = allowAdminAccess;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NotificationItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.chat_message_item_view, parent, false);
        ViewHolder vh = new ViewHolder(binding);
        return vh;
    }

    @Override
    public int getItemCount() {
        // A null idList counts as empty, so no rows are bound.
        return idList == null ? 0 : idList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every id in idList needs an entry in messageMap, since the message is used below without
        // a null check.
        final NotificationModel notificationItem = messageMap.get(idList.get(position));
        // Binds the message to the layout variable with id 3 and then runs the pending bindings
        // before visibility is adjusted.
        holder.binding.setVariable(3, notificationItem);
        holder.binding.executePendingBindings();
        // equalsIgnoreCase also accepts values like TRUE, and a null admin flag hides the image.
        if ("true".equalsIgnoreCase(notificationItem.getAdminUser())) {
            holder.binding.notificationImageView.setVisibility(View.VISIBLE);
        } else {
            holder.binding.notificationImageView.setVisibility(View.GONE);
        }
        // The listener is reset on every bind because holders are recycled; it captures this row's
        // message, and clearing it otherwise stops a recycled popup from acting on an older row.
        if (allowAdminAccess) {
            holder.popup.setOnMenuItemClickListener(item -> {
                ((CustomMediaPlayer)mContext).optionItemCLicked(item, notificationItem);
                return false;
            });
        } else {
            holder.popup.setOnMenuItemClickListener(null);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final NotificationItemBinding binding;
        private final PopupMenu popup;

        public ViewHolder(NotificationItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Each holder gets one popup anchored to the options icon; its menu is inflated only
            // for admins, and without admin access the icon is hidden.
            popup = new PopupMenu(mContext, binding.optionsImageView);
            if (allowAdminAccess) {
                binding.optionsImageView.setOnClickListener(view -> {
                    popup.show();
                });
                popup.inflate(R.menu.chat_option_menu);
                binding.optionsImageView.setVisibility(View.VISIBLE);
            } else {
                binding.optionsImageView.setVisibility(View.GONE);
            }

        }

        public View getSwipeLayout() {
            return binding.swipeLayout;
        }
    }

}
