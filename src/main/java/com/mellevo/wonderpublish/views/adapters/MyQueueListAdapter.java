/*
 * Lists the books in the user's waiting queue with a title, a cover, a notification flag and a
 * popup menu for removing an entry. setBooks supplies the list and triggers a full rebind.
 * onBindViewHolder matches each book against JSON notification strings given to the constructor
 * and sends cover taps and removals to the owning WSMyQueueActivity. bookList and searchBooksList
 * are set to the same list, so indexOf on bookList gives a book's position.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.WonderBook;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.WSMyQueueActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQueueListAdapter extends RecyclerView.Adapter<MyQueueListAdapter.ViewHolder> {
    private static final String TAG = "EbookContentAdapter";
    private final Context context;
    private final WSMyQueueActivity wsMyQueueActivity;
    private final List<String> notificationStrings;
    private List<WonderBook> bookList;

    private List<WonderBook> searchBooksList;

    public MyQueueListAdapter(Context context, WSMyQueueActivity wsMyQueueActivity, List<String> notificationStrings) {
        this.context = context;
        this.wsMyQueueActivity = wsMyQueueActivity;
        this.notificationStrings = notificationStrings;
    }


    /**
     * Reads searchBooksList, which only setBooks assigns, so setBooks has to be called before the
     * RecyclerView asks for the item count.
     */
    @Override
    public int getItemCount() {
        return searchBooksList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setBooks(List<WonderBook> wonderBooks) {
        this.bookList = wonderBooks;
        this.searchBooksList = wonderBooks;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The whole bind sits in one try, so an exception leaves the row partly filled and is only
        // printed, not rethrown.
        try {
            holder.mBookName.setText(searchBooksList.get(position).getTitle());

            // The cover URL appends the display image as fileName and the book ID as id to
            // coverImageBaseUrl.
            String book = ApiEndpoints.coverImageBaseUrl + "&fileName=" + searchBooksList.get(position).getDisplayImage() + "&id=" + searchBooksList.get(position).getID();

            // Each notification string is parsed as JSON and its "bookId" compared with the book's
            // ID; an entry that fails to parse is logged and skipped, and the loop keeps going
            // after a match.
            if (this.notificationStrings != null && !this.notificationStrings.isEmpty()) {
                for (int i = 0; i < this.notificationStrings.size(); i++)
                try {
                        JSONObject notificationObject = new JSONObject(this.notificationStrings.get(i));
                        if (searchBooksList.get(position).getID().equals(notificationObject.getString("bookId"))) {
                            holder.notificationIconView.setVisibility(View.VISIBLE);
                            // The flag is only ever made visible here, so a flagged holder is kept
                            // out of recycling to stop the icon appearing on another book's row.
                            holder.setIsRecyclable(false);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "error while getting notification object", e);
                    }
            }

            Glide.with(holder.mBookCover.getContext())
                    .load(book)
                    .placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mBookCover);

            try {
                // Both package views are hidden first so a reused holder never keeps them; for a
                // book with package entries the count text, such as "(3)" for three entries, is
                // filled in while the views stay hidden.
                holder.imageViewPackageBook.setVisibility(View.GONE);
                holder.packageBookCount.setVisibility(View.GONE);
                if (searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0) {
                    holder.imageViewPackageBook.setVisibility(View.GONE);
                    holder.packageBookCount.setVisibility(View.GONE);
                    holder.packageBookCount.setText("(" + searchBooksList.get(position).getPackageBook().size() + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Passes the book's ID, its index in bookList and the book itself to
            // getBookDetailsById, with true and the package list when the book has package
            // entries, otherwise false and null.
            holder.imageContainerCardView.setOnClickListener(v -> {
                try {
                    if (searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0){
                        wsMyQueueActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), true, searchBooksList.get(position).getPackageBook());
                    }else{
                        wsMyQueueActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), false, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            holder.imageViewMenu.setOnClickListener(v -> {
                try {
                    PopupMenu popupMenu = new PopupMenu(context, holder.imageViewMenu);
                    popupMenu.inflate(R.menu.return_book_menu);

                    // Retitles the first item from the menu resource with a red SpannableString.
                    MenuItem menuItem = popupMenu.getMenu().getItem(0);

                    SpannableString spannableString = new SpannableString("Remove from Waiting list");
                    spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
                    menuItem.setTitle(spannableString);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // Items other than action_return return false, leaving the click
                                // unconsumed.
                                default:
                                    return false;
                                case R.id.action_return:
                                    // Removal is allowed only when the offer price is empty, the
                                    // text "null", or "0.0"; then removeBookFromQueue runs. Any
                                    // other value, such as "199.0", shows a toast instead, and the
                                    // click is consumed either way.
                                    if (searchBooksList.get(position).getOfferPrice().isEmpty() || searchBooksList.get(position).getOfferPrice().equalsIgnoreCase("null") || searchBooksList.get(position).getOfferPrice().equalsIgnoreCase("0.0")) {
                                        wsMyQueueActivity.removeBookFromQueue(searchBooksList.get(position));
                                    } else {
                                        Toast.makeText(context, "You can not delete paid books.", Toast.LENGTH_SHORT).show();
                                    }
                                    return true;
                            }
                        }
                    });
                    popupMenu.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_queue_book_grid_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mBookName;
        ImageView mBookCover, notificationIconView;
        CardView imageContainerCardView;
        CardView libraryBookItemFrame;

        ImageView imageViewPackageBook;
        TextView packageBookCount;
        ImageView imageViewMenu;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mBookName = itemView.findViewById(R.id.booknametextlibrary);
            mBookCover = itemView.findViewById(R.id.bookcoverimagelibrary);
            notificationIconView = itemView.findViewById(R.id.notification_flag);
            imageContainerCardView = itemView.findViewById(R.id.placeHolderCardView);
            libraryBookItemFrame = itemView.findViewById(R.id.librarybookitemframe);

            imageViewPackageBook = itemView.findViewById(R.id.imageViewPackageBook);
            packageBookCount = itemView.findViewById(R.id.textViewPackageBookCount);
            imageViewMenu = itemView.findViewById(R.id.imageViewMenu);
        }
    }
}
