/*
 * Shows the locally stored notifications in a swipeable list. It reads every record whose id
 * starts with "notification_" from the "WonderLibraryUserDB" data source, parses each JSON string
 * into a NotificationModel, reverses the store order and binds the result to NotificationAdapter.
 * While parsing, it reports the unread count to the host through updateBadge. onViewCreated wires
 * tap-to-open-details and swipe-to-delete and then loads the list. onReceiveNotification reloads
 * the same list in place, and markAsReadNotification writes read state back to the store. The host
 * activity must implement OnFragmentInteraction, because onAttach throws otherwise.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.models.NotificationModel;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.utils.LoadingDialogHelper;
import com.mellevo.wonderpublish.utils.DividerItemDecoration;
import com.mellevo.wonderpublish.views.activity.NotificationDetailsActivity;
import com.mellevo.wonderpublish.views.adapters.NotificationAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {
    private AVLoadingIndicatorView notificationLoader;
    private OnFragmentInteraction mListener;
    private List<NotificationModel> notificationModelList;
    private RecyclerView notificationRecyclerView;
    private NotificationAdapter adapter;
    private TextView noNotificationTextView;
    private LoadingDialogHelper deepLinkLoader;
    /**
     * Set to true when the screen was opened from a "notifNoDeepLink" notification intent. The
     * next initNotification run then clears system notifications, marks entries read and resets
     * the badge.
     */
    boolean openNotifDetailsPage = false;
    boolean noDeepLinkIntent = false;

    /**
     * Callbacks the host activity must provide. This class calls clearNotificationBadgeCount and
     * updateBadge on it without null checks.
     */
    public interface OnFragmentInteraction {
        void clearNotificationBadgeCount();
        void refreshNotificationsList();
        void updateBadge(int size);
    }

    /**
     * Parses each stored JSON string into a model, and any missing key becomes "". A JSONException
     * stops the loop, so updateBadge is skipped and only the entries parsed before the bad string
     * are returned.
     */
    private List<NotificationModel> getNotificationList(List<String> notificationList) {
        List<NotificationModel> notificationModelList = new ArrayList<>();
        try {
            int unreadNotificationCount = 0;
            for (String notif : notificationList) {
                JSONObject object = new JSONObject(notif);
                NotificationModel model = new NotificationModel();
                // stored text encodes ',' as "~~" and ':' as "~"
                String imageUrl = object.optString("imageUrl", "");
                // The "~~" replacement must run before the single "~" one: "a~~b~c" becomes
                // "a,b~c" and then "a,b:c", whereas the reverse order would turn "~~" into "::".
                // The decoded image URL is then URL-encoded with the single-argument
                // URLEncoder.encode.
                model.setImageUrl(URLEncoder.encode(imageUrl.replaceAll("~~", ",").replaceAll("~", ":")));
                String title = object.optString("title", "");
                model.setTitle(title.replaceAll("~~", ",").replaceAll("~", ":"));
                String body = object.optString("body", "");
                model.setBody(body.replaceAll("~~", ",").replaceAll("~", ":"));
                model.setNotificationId(object.optString("notificationId", ""));
                String link = object.optString("link", "");
                model.setLink(link.replaceAll("~~", ",").replaceAll("~", ":"));
                model.setSentTime(object.optString("sentTime", ""));
                model.setIsRead(object.optString("isRead", ""));
                // an "isRead" value of "true" marks a notification still counted on the badge
                if ("true".equals(model.getIsRead())) {
                    unreadNotificationCount++;
                }
                notificationModelList.add(model);
            }
            // Reported once, after every string has been counted, so the badge gets the total
            // rather than a running value.
            mListener.updateBadge(unreadNotificationCount);
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        return notificationModelList;
    }

    /**
     * Builds the list on first view creation. It needs the views looked up in onViewCreated and
     * mListener set by onAttach.
     */
    private void initNotification() {
        notificationModelList = new ArrayList<>();
        // A data source is opened and closed around each operation in this class rather than kept
        // open.
        LibraryDataSource notificationDatasource=new LibraryDataSource(getActivity(), "WonderLibraryUserDB");
        notificationDatasource.openDatabase();
        List<String>notificationList=notificationDatasource.findDataIds("notification_", null, null);
        notificationModelList = getNotificationList(notificationList);
        Collections.reverse(notificationModelList);
        notificationDatasource.close();
        noNotificationTextView.setVisibility(notificationModelList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter = new NotificationAdapter(notificationModelList, getActivity());
        notificationRecyclerView.setAdapter(adapter);
        // Once the data is bound, both the dialog loader and the inline indicator are hidden.
        startStopNotificationLoader(false);
        notificationLoader.smoothToHide();
        // This is only true if an earlier run set it at the notifNoDeepLink branch below, so on
        // the first run it is false and that branch is checked instead.
        if (openNotifDetailsPage == true) {
            openNotifDetailsPage = false;
            new WSFirebaseMessagingService(getActivity()).cancelAllNotifications(getActivity());
            markAsReadNotification();
            mListener.clearNotificationBadgeCount();
        }
        // Runs only when the stored preference flag is set and the activity intent's "comingFrom"
        // extra equals "notifNoDeepLink" ignoring case. Clearing the preference makes this happen
        // once per notification launch.
        if (WonderPrefs.getInstance(getActivity()).isNotifIntent()) {
            if (getActivity().getIntent().getStringExtra("comingFrom") != null && !getActivity().getIntent().getStringExtra("comingFrom").isEmpty()) {
                if (getActivity().getIntent().getStringExtra("comingFrom").equalsIgnoreCase("notifNoDeepLink")) {
                    openNotifDetailsPage = true;
                    WonderPrefs.getInstance(getActivity()).setNotifIntent(false);
                    markAsReadNotification();
                    new WSFirebaseMessagingService(getActivity()).cancelAllNotifications(getActivity());
                    String notificationId = getActivity().getIntent().getStringExtra("notificationId");
                    // Re-parses the same raw strings into a fresh, unreversed local list that
                    // shadows the field, which also calls updateBadge again.
                    List<NotificationModel> notificationModelList = getNotificationList(notificationList);
                    // Opens the details screen for every entry whose id matches ignoring case. A
                    // null "notificationId" extra matches nothing, since equalsIgnoreCase(null)
                    // returns false.
                    for (int i = 0; i < notificationModelList.size(); i++) {
                        if (notificationModelList.get(i).getNotificationId().equalsIgnoreCase(notificationId)) {
                            Intent intent = new Intent(getActivity(), NotificationDetailsActivity.class);
                            intent.putExtra("notification", notificationModelList.get(i));
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    public NotificationFragment() {
    }

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    /**
     * Does nothing unless the fragment is attached. In memory, each entry with isRead "true" is
     * set to "false", and its key "notification_" plus the sent time is collected (sent time "123"
     * gives "notification_123"). The collected keys go to markAllUnread. An empty key list is
     * still passed when the model list is null or nothing is unread.
     */
    public void markAsReadNotification() {
        if (isAdded()) {
            List<String> markAsRead = new ArrayList<>();
            if (notificationModelList != null) {
                for (NotificationModel model : notificationModelList) {
                    if ("true".equals(model.getIsRead())) {
                        model.setIsRead("false");
                        markAsRead.add("notification_" + model.getSentTime());
                    }
                }
            }
            LibraryDataSource notificationDatasource=new LibraryDataSource(getActivity(), "WonderLibraryUserDB");
            notificationDatasource.openDatabase();
            notificationDatasource.markAllUnread(markAsRead);
            notificationDatasource.close();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Fails fast if the host lacks the callbacks, because the parsing and badge code dereference
     * mListener directly.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteraction) {
            mListener = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_fragment, container, false);
    }

    /**
     * Reloads after a new notification arrives. It clears and refills the existing list object
     * instead of assigning a new one, then notifies the adapter. It relies on the adapter and
     * empty-state view created during onViewCreated.
     */
    public void onReceiveNotification() {
        if (isAdded()) {
            LibraryDataSource notificationDatasource = new LibraryDataSource(getActivity(), "WonderLibraryUserDB");
            notificationDatasource.openDatabase();
            List<String> notifications = notificationDatasource.findDataIds("notification_", null, null);
            if (notificationModelList == null) {
                notificationModelList = new ArrayList<>();
            } else {
                notificationModelList.clear();
            }
            notificationModelList.addAll(getNotificationList(notifications));
            Collections.reverse(notificationModelList);
            notificationDatasource.close();
            adapter.notifyDataSetChanged();
            noNotificationTextView.setVisibility(notificationModelList.isEmpty() ? View.VISIBLE : View.GONE);
            startStopNotificationLoader(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        noDeepLinkIntent = WonderPrefs.getInstance(getActivity()).isNotifIntent();
        notificationRecyclerView = view.findViewById(R.id.notificationRecyclerView);
        notificationLoader = view.findViewById(R.id.notificationLoader);
        noNotificationTextView = view.findViewById(R.id.emptyNotificationTxt);
        notificationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        notificationRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        // A single tap makes onTouchEvent return true only on the finger-up of that tap, so
        // scrolls and long presses do not open details.
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        notificationRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mGestureDetector.onTouchEvent(e)) {
                    Intent intent = new Intent(getActivity(), NotificationDetailsActivity.class);
                    intent.putExtra("notification", notificationModelList.get(rv.getChildAdapterPosition(child)));
                    intent.putExtra("SHOW_NEW_HEADER", true);
                    startActivity(intent);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recycler, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean flag) {
            }

        });
        // The constructor flags are overridden by getMovementFlags below. That override allows
        // swipes toward both START and END for NotificationAdapter rows, no swipe for any other
        // holder, and no dragging.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof NotificationAdapter.ViewHolder) {
                    return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
                } else {
                    return 0;
                }
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Only the row's swipe layout is translated by the default UI util, so the content
                // behind it stays in place while the foreground slides. The cast relies on
                // getMovementFlags giving swipe flags only to NotificationAdapter holders.
                NotificationAdapter.ViewHolder itemViewHolder = (NotificationAdapter.ViewHolder) viewHolder;
                final View foregroundView = itemViewHolder.getSwipeLayout();
                ItemTouchHelper.Callback.getDefaultUIUtil().
                        onDraw(canvas, recyclerView, foregroundView, dX, dY,
                                actionState, isCurrentlyActive);
            }

            @Override
            public void onChildDrawOver(Canvas canvas, RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                NotificationAdapter.ViewHolder itemViewHolder = (NotificationAdapter.ViewHolder) viewHolder;
                final View foregroundView = itemViewHolder.getSwipeLayout();
                ItemTouchHelper.Callback.getDefaultUIUtil().
                        onDrawOver(canvas, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                NotificationAdapter.ViewHolder itemViewHolder = (NotificationAdapter.ViewHolder) viewHolder;
                final View foregroundView = itemViewHolder.getSwipeLayout();
                ItemTouchHelper.Callback.getDefaultUIUtil().
                        clearView(foregroundView);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                NotificationAdapter.ViewHolder holder = (NotificationAdapter.ViewHolder) viewHolder;
                adapter.removeItemOnPosition(holder.getAdapterPosition());
                LibraryDataSource notificationDatasource = new LibraryDataSource(getActivity(), "WonderLibraryUserDB");
                notificationDatasource.openDatabase();
                notificationDatasource.markDataDeleted("notification_" + holder.getSendTime());
                notificationDatasource.close();
                noNotificationTextView.setVisibility(notificationModelList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }
        };

        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(notificationRecyclerView);
        // Loading runs last, after the layout manager, touch listener and swipe helper are
        // attached to the list.
        initNotification();
    }

    /**
     * The helper is created lazily in both branches, so dismissing before any show still has an
     * instance to call.
     */
    public void startStopNotificationLoader(boolean shouldStart) {
        if (shouldStart) {
            if (deepLinkLoader == null) {
                deepLinkLoader = new LoadingDialogHelper(getActivity());
            }
            deepLinkLoader.showLoader("notification");
        } else {
            if (deepLinkLoader == null) {
                deepLinkLoader = new LoadingDialogHelper(getActivity());
            }
            deepLinkLoader.dismissDialog();
        }
    }
}
