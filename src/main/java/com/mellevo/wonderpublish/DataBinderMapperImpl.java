/*
 * Chooses the generated binding class for a view from its layout id and its tag. getDataBinder
 * first turns the layout id into a local number from 1 to 4 through the layoutIds table, then
 * reads the view's tag to choose between the default and the sw600dp binding of that layout.
 * getLayoutId goes the other way, from a tag back to a layout id, and convertBrIdToString turns
 * variable ids into names. collectDependencies adds the data binding library's base adapters
 * mapper for the framework to consult as well.
 */
package com.mellevo.wonderpublish;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mellevo.wonderpublish.notification.DownloadItemBindingSw600dpImpl;
import com.mellevo.wonderpublish.notification.DownloadItemBindingImpl;
import com.mellevo.wonderpublish.notification.LevelItemBindingSw600dpImpl;
import com.mellevo.wonderpublish.notification.LevelItemBindingImpl;
import com.mellevo.wonderpublish.notification.NotificationItemBindingSw600dpImpl;
import com.mellevo.wonderpublish.notification.NotificationItemBindingImpl;
import com.mellevo.wonderpublish.notification.NotificationItemViewBindingImpl;
import com.mellevo.wonderpublish.notification.NotificationItemViewBindingSw600dpImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Keys are R.layout ids and values are the local numbers used in the switch;
     * SparseIntArray.get returns 0 for a missing key, which is why zero means an unknown layout
     * below.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(4);

    static {
        layoutIds.put(R.layout.chat_message_item_view, 1);
        layoutIds.put(R.layout.download_video_list_view, 2);
        layoutIds.put(R.layout.level_reference_view, 3);
        layoutIds.put(R.layout.notification_item_view, 4);
    }


    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Returns a one-element list holding the data binding library's own base adapters mapper.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // Zero means the layout is not one of the four mapped here, and the method falls through
        // to return null.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                // The tag names the layout file and its folder; without it the default and sw600dp
                // variants cannot be told apart.
                throw new RuntimeException("view must have a tag");
            }
            // Each case compares the whole tag with equals, so the order of its two checks does
            // not matter, and any other tag, such as one ending in _1, throws
            // IllegalArgumentException. For example, tag layout-sw600dp/download_video_list_view_0
            // under local number 2 yields DownloadItemBindingSw600dpImpl.
            switch(localizedLayoutId) {
                case  1: {
                    // The chat_message_item_view layout is bound with the notification item
                    // binding classes.
                    if("layout/chat_message_item_view_0".equals(tag)) {
                        return new NotificationItemBindingImpl(bindingComponent, view);
                    }
                    if("layout-sw600dp/chat_message_item_view_0".equals(tag)) {
                        return new NotificationItemBindingSw600dpImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for chat_message_item_view is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/download_video_list_view_0".equals(tag)) {
                        return new DownloadItemBindingImpl(bindingComponent, view);
                    }
                    if("layout-sw600dp/download_video_list_view_0".equals(tag)) {
                        return new DownloadItemBindingSw600dpImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for download_video_list_view is invalid. Received: " + tag);
                }
                case  3: {
                    if("layout/level_reference_view_0".equals(tag)) {
                        return new LevelItemBindingImpl(bindingComponent, view);
                    }
                    if("layout-sw600dp/level_reference_view_0".equals(tag)) {
                        return new LevelItemBindingSw600dpImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for level_reference_view is invalid. Received: " + tag);
                }
                case  4: {
                    if("layout-sw600dp/notification_item_view_0".equals(tag)) {
                        return new NotificationItemViewBindingSw600dpImpl(bindingComponent, view);
                    }
                    if("layout/notification_item_view_0".equals(tag)) {
                        return new NotificationItemViewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for notification_item_view is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before the table is consulted, so views[0] below
        // always exists.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * The layout id of a binding tag such as "layout-sw600dp/notification_item_view_0", or 0 when
     * the tag names no layout of this mapper.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Drops everything up to and including the first slash, then one trailing _0. A tag with
        // no slash gives indexOf -1, so the substring starts at 0 and level_reference_view_0
        // becomes level_reference_view. A tag ending in _1 keeps its suffix, matches no case and
        // gives 0.
        String name = tag.substring(tag.indexOf('/') + 1).replaceAll("_0$", "");
        switch (name) {
            case "chat_message_item_view": return R.layout.chat_message_item_view;
            case "download_video_list_view": return R.layout.download_video_list_view;
            case "level_reference_view": return R.layout.level_reference_view;
            case "notification_item_view": return R.layout.notification_item_view;
        }
        return 0;
    }

    /**
     * The names of the binding variable ids the bindings of this module use.
     */
    @Override
    public String convertBrIdToString(int localId) {
        String[] names = {"_all", "level", "model", "notificationModel"};
        // Ids 0 to 3 pick a name; a negative id, or one of 4 or more, returns null instead of
        // throwing.
        return localId >= 0 && localId < names.length ? names[localId] : null;
    }
}
