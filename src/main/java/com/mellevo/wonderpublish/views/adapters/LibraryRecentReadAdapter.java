/*
 * Binds a list of WonderBook items into library rows. Each row shows the title, an optional type
 * tag, a cover loaded by Glide, a package-size badge and a notification flag. setBooks stores the
 * list and must run before the RecyclerView asks for its count, because getItemCount reads
 * searchBooksList, which starts null. onBindViewHolder fills a row from searchBooksList and
 * attaches click handlers that hand the book to LibraryActivity. Those handlers either open the
 * book's details or, in institute mode, return it through a popup menu. The isInstituteBooks flag
 * set by setBooks decides both whether the menu icon shows and the returnBook value passed on
 * click.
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
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.processing.ProductTypes;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.LibraryActivity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryRecentReadAdapter extends RecyclerView.Adapter<LibraryRecentReadAdapter.ViewHolder> {
    private final Context context;
    private final LibraryActivity LibActivity;
    /**
     * setBooks assigns this and searchBooksList to the same list object. Clicks pass the book's
     * index in this list, found with indexOf.
     */
    private List<WonderBook> bookList;
    private static final String TAG = "EbookContentAdapter";
    private List<WonderBook> searchBooksList;
    /**
     * Each entry is a JSON object string, and only its "bookId" is read. A row whose book ID
     * equals it gets the notification flag. A null or empty list skips the check.
     */
    private final List<String> notificationStrings;
    private boolean isInstituteBooks = false;
    /**
     * The click handler reads this field when it runs, not at bind time, so a click passes
     * whatever value the field holds then.
     */
    private boolean returnBook = false;

    public LibraryRecentReadAdapter(Context context, LibraryActivity libActivity, List<String> notificationIDs) {
        this.context = context;
        this.LibActivity = libActivity;
        this.notificationStrings = notificationIDs;
    }

    @Override
    public int getItemCount() {
        return searchBooksList.size();
    }

    /**
     * Resets returnBook and refreshes every row. The list object is stored by reference, so later
     * changes to it show only after another notify call.
     */
    public void setBooks(List<WonderBook> bookList, boolean isInstituteBooks) {
        this.bookList = bookList;
        this.searchBooksList = bookList;
        this.isInstituteBooks = isInstituteBooks;
        this.returnBook = false;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder holder, int position) {

        try {
            // A null type or the literal text "null" hides the tag. Any other non-empty type is
            // shown through ProductTypes.toDisplayName.
            if (searchBooksList.get(position).getBookType() == null || searchBooksList.get(position).getBookType().equalsIgnoreCase("null")) {

                holder.bookTypeTag.setVisibility(View.GONE);

            } else {
                if (!searchBooksList.get(position).getBookType().isEmpty()) {
                    holder.bookTypeTag.setVisibility(View.VISIBLE);
                    holder.bookTypeTag.setText(ProductTypes.toDisplayName(searchBooksList.get(position).getBookType()));

                } else {
                    // An empty type hides the tag, so a recycled holder does not keep its old
                    // text.
                    holder.bookTypeTag.setVisibility(View.GONE);
                }
            }
            holder.mBookName.setText(searchBooksList.get(position).getTitle());
            String url;
            // For example, display image "a.jpg" and ID "42" give coverImageBaseUrl followed by
            // "&fileName=a.jpg&id=42". The values are appended as they are, without encoding.
            url = ApiEndpoints.coverImageBaseUrl + "&fileName=" + searchBooksList.get(position).getDisplayImage() + "&id=" + searchBooksList.get(position).getID();
            if (notificationStrings != null&&!notificationStrings.isEmpty()) {
                // Every entry is checked, so several matching entries just set the same flag
                // again, and a matching row's holder is taken out of recycling. An entry that is
                // not valid JSON, or lacks "bookId", throws JSONException, which is logged before
                // the loop moves on.
                for (int i = 0; i < notificationStrings.size(); i++) {
                    JSONObject object;
                    try {
                        object = new JSONObject(notificationStrings.get(i));
                        if (searchBooksList.get(position).getID().equals(object.getString("bookId"))) {
                            holder.notificationIconView.setVisibility(View.VISIBLE);
                            holder.setIsRecyclable(false);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "error while getting notification object", e);
                    }
                }
            }
            // The same placeholder covers both loading and failure. DiskCacheStrategy.ALL keeps
            // both the downloaded and the decoded image on disk.
            Glide.with(holder.mBookCover.getContext())
                    .load(url)
                    .placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mBookCover);
            try {

                // Both badge views are hidden first so a recycled row does not keep the previous
                // book's count. A book with three package items shows "(3)".
                holder.imageViewPackageBook.setVisibility(View.GONE);
                holder.packageBookCount.setVisibility(View.GONE);

                if (searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0) {
                    holder.imageViewPackageBook.setVisibility(View.VISIBLE);
                    holder.packageBookCount.setVisibility(View.VISIBLE);
                    holder.packageBookCount.setText("(" + searchBooksList.get(position).getPackageBook().size() + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isInstituteBooks) {
                // returnBook moves from false to true once any bind runs in institute mode;
                // setBooks clears it again, so it stays false after institute mode is switched
                // off.
                returnBook = true;
            }

            // The handler reads searchBooksList at the position captured during this bind. Books
            // with package items pass true and their package list; others pass false and null.
            holder.imageContainerCardView.setOnClickListener(view -> {
                try {
                    if (searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0) {
                        // indexOf compares with equals and returns the first match. While both
                        // fields hold the same list, this is the first row holding an equal book.
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), true, searchBooksList.get(position).getPackageBook(), false, returnBook);
                    } else {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), false, null, false, returnBook);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // The menu icon shows only for institute books, though the click handler below is
            // attached in both modes.
            if (isInstituteBooks) {
                holder.imageViewMenu.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewMenu.setVisibility(View.GONE);
            }
            holder.imageViewMenu.setOnClickListener(view -> {
                try {
                    PopupMenu popupMenu = new PopupMenu(context, holder.imageViewMenu);
                    // The first menu item is retitled with a red "Return" span covering its whole
                    // length. Only action_return is handled, and any other item returns false to
                    // leave it unhandled.
                    popupMenu.inflate(R.menu.institute_book_menu);

                    MenuItem mi = popupMenu.getMenu().getItem(0);

                    SpannableString s = new SpannableString("Return");
                    s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);

                    mi.setTitle(s);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int i = item.getItemId();
                            if (i == R.id.action_return) {
                                LibActivity.returnBook(searchBooksList.get(position));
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
            // Any exception during binding is printed and the rest of the bind is skipped, which
            // leaves the row partly filled.
            e.printStackTrace();
        }
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent
        // supplies only the layout parameters.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.library_recent_read_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Looks up each child view once per inflated row so later binds reuse the references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mBookName;
        ImageView mBookCover, notificationIconView, imageViewPackageBook, imageViewMenu;
        CardView libraryBookItemFrame, imageContainerCardView;
        TextView packageBookCount, bookTypeTag;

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
            bookTypeTag = itemView.findViewById(R.id.tv_book_type);

        }
    }
}
