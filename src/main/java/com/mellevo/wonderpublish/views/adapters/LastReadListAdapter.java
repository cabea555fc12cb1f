/*
 * Binds a list of last-read books, each a JSON object, into rows showing the book title and a
 * notification flag. The flag is shown when any notification entry's "bookId" matches the book's
 * "bookId". Notification entries come from the constructor. If that list is null or empty when a
 * row is bound, they are read from the local user database and stored in the same field, so later
 * binds reuse them. That field is the only state that binding changes and shares across rows.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LastReadListAdapter extends RecyclerView.Adapter<LastReadListAdapter.ViewHolder> {
    private static final String TAG = "LastReadListAdapter";
    /**
     * Each element is read for "title", "coverImage" and "bookId". A null element is skipped, so
     * its row keeps whatever the recycled holder last showed.
     */
    private ArrayList<JSONObject> lastReadBooksArray;
    private final Context mContext;
    private final UserBooksFragment fragment;
    /**
     * Each entry is a JSON string carrying at least a "bookId". onBindViewHolder may replace this
     * list with the database result, so the field acts as a cache for every later bind.
     */
    private List<String> notificationStrings;

    @Override
    public int getItemCount() {
        // The count follows the backing list directly, so the caller must call a notify method
        // after changing that list.
        return lastReadBooksArray.size();
    }

    @Override
    public void onBindViewHolder(final LastReadListAdapter.ViewHolder holder, final int position) {
        try {
            JSONObject jsonObject = lastReadBooksArray.get(position);
            if (jsonObject != null) {
                holder.lastReadBookName.setText(jsonObject.getString("title"));
                // The cover URL is built by plain concatenation; for example, coverImage "c.jpg"
                // with bookId "12" yields the base URL followed by "&fileName=c.jpg&id=12".
                String url = ApiEndpoints.coverImageBaseUrl + "&fileName=" + jsonObject.getString("coverImage") + "&id=" + jsonObject
                        .getString("bookId");
                // Holders are recycled, so without this reset a row could keep the flag set for
                // the book it showed before.
                holder.lastReadNotificationFlag.setVisibility(View.GONE);
                if(notificationStrings != null && !notificationStrings.isEmpty()){
                    // The loop does not stop at the first match; a single match anywhere in the
                    // list is enough to show the flag.
                    for (int i = 0; i < notificationStrings.size(); i++) {
                        try {
                            // Each entry is parsed again on every bind. A malformed entry is
                            // logged and skipped while the remaining entries are still checked.
                            JSONObject notificationObject = new JSONObject(notificationStrings.get(i));
                            if (jsonObject.getString("bookId").equals(notificationObject.getString("bookId"))) {
                               // The flag was reset to GONE above, so only a matching entry
                               // makes it visible for this book.
                               holder.lastReadNotificationFlag.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "error while getting notification object", e);
                        }
                    }
                }else {
                    // No notifications passed in: load them from the local user database
                    LibraryDataSource dataSource = new LibraryDataSource(mContext,"WonderLibraryUserDB");
                    // The database is opened, queried and closed within this one bind. The result
                    // replaces the field, so a non-empty result skips this lookup on every later
                    // bind.
                    dataSource.openDatabase();
                    notificationStrings = dataSource.findDataIds("dataUpdated_Library_","","");
                    dataSource.close();
                    // When the database returns an empty or null list, the field stays empty, and
                    // each later bind queries the database again.
                    if(notificationStrings != null && !notificationStrings.isEmpty()){
                        for (int i = 0; i < notificationStrings.size(); i++) {
                            try {
                                JSONObject notificationObject = new JSONObject(notificationStrings.get(i));
                                if (jsonObject.getString("bookId").equals(notificationObject.getString("bookId"))) {
                                    holder.lastReadNotificationFlag.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "error while getting notification object", e);
                            }
                        }
                    }else {
                        // The database gave back nothing at all, so the flag stays hidden.
                        holder.lastReadNotificationFlag.setVisibility(View.GONE);
                    }
                }
            }
        }catch (JSONException e) {
            // A missing "title", "coverImage" or "bookId" on the book ends the bind here, leaving
            // the row only partly updated.
            Log.e(TAG, "exception while getting last read books", e);
        }
    }

    @Override
    public LastReadListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The row is inflated with attachToRoot false because RecyclerView attaches item views
        // itself.
        View myView = inflater.inflate(R.layout.last_read_item_view, parent, false);
        return new ViewHolder(myView);
    }

    public static    class ViewHolder extends RecyclerView.ViewHolder {
        TextView lastReadBookName;
        ImageView lastReadBookCover;
        ImageView lastReadNotificationFlag;

        public ViewHolder(View itemView) {
            super(itemView);
            lastReadBookName = itemView.findViewById(R.id.booknametextlastread);
            lastReadBookCover = itemView.findViewById(R.id.bookcoverimagelastread);
            lastReadNotificationFlag = itemView.findViewById(R.id.notification_flag);
        }
    }

    /**
     * The adapter keeps the caller's list itself, not a copy, so items the caller adds or removes
     * appear after the next notify call.
     */
    public LastReadListAdapter(Context context, ArrayList<JSONObject> lastReadBooksArray, List<String> notificationStrings, UserBooksFragment fragment) {
        this.mContext = context;
        this.notificationStrings = notificationStrings;
        this.fragment = fragment;
        this.lastReadBooksArray = new ArrayList<>();
        this.lastReadBooksArray = lastReadBooksArray;
    }
}
