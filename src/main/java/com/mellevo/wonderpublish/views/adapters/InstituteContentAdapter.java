/*
 * Shows a grid of books, each with a cover, a title, an optional notification flag, an optional
 * package badge and, for free non-institute books, a delete menu. setBooks must run before the
 * adapter is asked for its item count, because the list the count reads starts null. Binding reads
 * every field from searchBooksList, which setBooks points at the same list as bookList. Taps go to
 * the InstituteActivity: the cover or title opens book details, and the menu opens the delete
 * dialog. Any exception while binding a row is printed and ends that row's binding early.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.WonderBook;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.InstituteActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstituteContentAdapter extends RecyclerView.Adapter<InstituteContentAdapter.ViewHolder>
        {

    private final Context context;
    /**
     * Each entry is a JSON string whose bookId names a book that gets the notification flag. The
     * list may be null or empty.
     */
    private final List<String> notificationStrings;
    private static final String TAG = "EbookContentAdapter";
            /**
             * setBooks assigns bookList and searchBooksList the same list, so indexOf on bookList
             * gives the index of the first equal book in the displayed list.
             */
            private List<WonderBook> bookList;
            private List<WonderBook> searchBooksList;
    private final InstituteActivity LibActivity;
    /**
     * Set by setBooks. When true, the menu is hidden, and the value is passed to
     * getBookDetailsById on taps.
     */
    private boolean isInstituteBooks = false;

    public InstituteContentAdapter(Context context, InstituteActivity libActivity, List<String> notificationStrings) {
        this.context = context;
        LibActivity = libActivity;
        this.notificationStrings = notificationStrings;
    }

    @Override
    public int getItemCount() {
        // searchBooksList is null until setBooks runs, so a call before then throws
        // NullPointerException.
        return searchBooksList.size();
    }

            public void setBooks(List<WonderBook> books, boolean isInstituteBooks) {
                this.bookList = books;
                this.searchBooksList = books;
                this.isInstituteBooks = isInstituteBooks;
                notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            holder.mBookName.setText(searchBooksList.get(position).getTitle());
            // The cover address appends the display image name and the book id as query parameters
            // to ApiEndpoints.bookCoverUrl.
            String coverUrl = ApiEndpoints.bookCoverUrl + "&fileName=" + searchBooksList.get(position).getDisplayImage() + "&id=" + searchBooksList.get(position).getID();
            if (notificationStrings != null && !notificationStrings.isEmpty()) {
                // Every notification string is checked, and a malformed one is logged and skipped
                // without stopping the others. A match shows the flag and marks the holder
                // non-recyclable, so RecyclerView does not reuse that view for another book.
                for (int i = 0; i < notificationStrings.size(); i++) {
                    try {
                        JSONObject obj = new JSONObject(notificationStrings.get(i));
                        if (searchBooksList.get(position).getID().equals(obj.getString("bookId"))) {
                            holder.notificationIconView.setVisibility(View.VISIBLE);
                            holder.setIsRecyclable(false);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "error while getting notification object", e);
                    }
                }

            }
            Glide.with(holder.mBookCover.getContext()).load(coverUrl)
                    .placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mBookCover);

            try {
                // Both package views are hidden first, so a recycled row drops a badge left over
                // from a previous book.
                holder.imageViewPackageBook.setVisibility(View.GONE);
                holder.packageBookCount.setVisibility(View.GONE);
                if (searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0) {
                    holder.imageViewPackageBook.setVisibility(View.VISIBLE);
                    holder.packageBookCount.setVisibility(View.GONE);
                    // The count is the package list size plus one, so a book with two package
                    // books gets the text (3).
                    int packageBookSize = searchBooksList.get(position).getPackageBook().size() + 1;
                    String bookCount = "(" + packageBookSize + ")";
                    holder.packageBookCount.setText(bookCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The cover and title handlers are identical. A book with package books passes true
            // and its package list; any other book passes false and null. The position used is the
            // one captured when this row was bound.
            holder.imageContainerCardView.setOnClickListener(view -> {
                try {
                    if (searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0) {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), true, searchBooksList.get(position).getPackageBook(), isInstituteBooks, false);
                    } else {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), false, null, isInstituteBooks, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            holder.mBookName.setOnClickListener(view -> {
                try {
                    if (searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0) {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), true, searchBooksList.get(position).getPackageBook(), isInstituteBooks, false);
                    } else {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), false, null, isInstituteBooks, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Institute books never show the delete menu.
            if (isInstituteBooks) {
                holder.imageViewMenu.setVisibility(View.GONE);
            } else {
                // The ISBN field is parsed as a JSON object. If it does not parse, the menu stays
                // hidden and the outer catch skips the rest of the menu setup for this row.
                holder.imageViewMenu.setVisibility(View.GONE);
                JSONObject jsonObject = new JSONObject(searchBooksList.get(position).getISBN());
                String amount = jsonObject.optString("price");
                // The menu is shown only when the price is empty or is the text null, 0.0 or 0;
                // any other price keeps it hidden. optString returns an empty string when price is
                // missing, so a missing price also shows the menu.
                if ((amount != null && amount.isEmpty()) || amount.equalsIgnoreCase("null") || amount.equalsIgnoreCase("0.0") || amount.equalsIgnoreCase("0")) {
                    holder.imageViewMenu.setVisibility(View.VISIBLE);
                } else {
                    holder.imageViewMenu.setVisibility(View.GONE);
                }
            }


            holder.imageViewMenu.setOnClickListener(v -> {
                try {
                    // The popup is built on each tap, and the first item of delete_book_menu is
                    // retitled as red Delete text. Only the action_delete id opens the delete
                    // dialog for this row's book; any other item returns false.
                    PopupMenu popupMenu = new PopupMenu(context, holder.imageViewMenu);
                    popupMenu.inflate(R.menu.delete_book_menu);

                    MenuItem menuItem = popupMenu.getMenu().getItem(0);
                    SpannableString spanString = new SpannableString("Delete");
                    spanString.setSpan(new ForegroundColorSpan(Color.RED), 0, spanString.length(), 0);
                    menuItem.setTitle(spanString);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_delete:
                                    LibActivity.showDeleteAlertDialog(searchBooksList.get(position));
                                    return true;
                            }
                            return false;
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
        // Inflates with the adapter's own context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.library_ebook_grid, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the views of one grid cell, looked up once, for onBindViewHolder to fill on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mBookName;
        ImageView mBookCover,notificationIconView;
        CardView libraryBookItemFrame;
        ImageView imageViewPackageBook, imageViewMenu;
        TextView packageBookCount;
        CardView imageContainerCardView;
        FrameLayout body;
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
            body = itemView.findViewById(R.id.container_view);
        }
    }

}
