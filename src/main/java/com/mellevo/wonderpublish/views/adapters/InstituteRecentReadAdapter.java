/*
 * Binds recently read books into rows inflated from library_recent_read_item for
 * InstituteActivity. Each row shows a title, cover, notification flag and package count, and
 * institute books also get a return menu. setBooks supplies the list and the institute flag, each
 * bind reads searchBooksList by position, and cover taps go to the activity's getBookDetailsById.
 * During each bind, returnBook is copied from isInstituteBooks, and the click listener reads it
 * when the tap happens.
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

public class InstituteRecentReadAdapter extends RecyclerView.Adapter<InstituteRecentReadAdapter.ViewHolder>{
    private static final String TAG = "EbookContentAdapter";
    /**
     * Full list from setBooks; only used to find a book's index for getBookDetailsById.
     */
    private List<WonderBook> bookList;
    /**
     * Rows are read from this list by position; it is the same instance as bookList after
     * setBooks.
     */
    private List<WonderBook> searchBooksList;

    private final Context context;
    private final InstituteActivity LibActivity;
    private final List<String> notificationStrings;
    private boolean isInstituteBooks = false;
    /**
     * This flag follows isInstituteBooks at each bind, so only institute books pass true.
     */
    private boolean returnBook = false;


    /**
     * Keeps the context for inflation and popups, the activity that handles taps, and the
     * notification strings, which may be null.
     */
    public InstituteRecentReadAdapter(Context context, InstituteActivity LibActivity, List<String> notificationStrings) {

        this.context = context;
        this.LibActivity = LibActivity;
        this.notificationStrings = notificationStrings;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public InstituteRecentReadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                    int viewType) {
        // create a new view
        View view = LayoutInflater.from(context)
                .inflate(R.layout.library_recent_read_item, parent, false);

        return new InstituteRecentReadAdapter.ViewHolder(view);
    }

    // replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final InstituteRecentReadAdapter.ViewHolder holder, int position) {


        // One try wraps the whole bind, so a failure leaves the rest of the row unbound and only
        // prints the stack trace.
        try {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.mBookName.setText(searchBooksList.get(position).getTitle());
            // Puts the book's display image name and ID into the cover endpoint as fileName and
            // id.
            String bookCoverURL = ApiEndpoints.BOOK_COVER_IMAGE_URL + "&fileName=" + searchBooksList.get(position).getDisplayImage() + "&id=" + searchBooksList.get(position).getID();

            // A notification whose bookId equals this book's ID shows the flag and stops the
            // holder from being recycled; unparsable strings, or strings without bookId, are
            // logged and skipped.
            if (notificationStrings != null) {
                if (!notificationStrings.isEmpty()) {
                    for (int i = 0; i < notificationStrings.size(); i++) {
                        try {
                            JSONObject notificationObject = new JSONObject(notificationStrings.get(i));
                            if (searchBooksList.get(position).getID().equals(notificationObject.getString("bookId"))) {
                                holder.notificationIconView.setVisibility(View.VISIBLE);
                                holder.setIsRecyclable(false);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "error while getting notification object", e);
                        }
                    }
                }
            }

            // Loads the cover asynchronously with a placeholder for loading and error, a
            // cross-fade, and full disk caching.
            Glide.with(holder.mBookCover.getContext()).load(bookCoverURL).placeholder(R.drawable.book_cover_placeholder).error(R.drawable.book_cover_placeholder).transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.mBookCover);

            // Views are reset to GONE before the check because holders are reused; a package list
            // of 2 shows the icon and the label "(2)".
            try{
                holder.imageViewPackageBook.setVisibility(View.GONE);
                holder.packageBookCount.setVisibility(View.GONE);
                if(searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0){
                    holder.imageViewPackageBook.setVisibility(View.VISIBLE);
                    holder.packageBookCount.setVisibility(View.VISIBLE);
                    int size = searchBooksList.get(position).getPackageBook().size();
                    holder.packageBookCount.setText("("+size+")");

                }

            }catch (Exception e) {
                e.printStackTrace();
            }
            // The field is read inside the listener at tap time, so every row sees the value from
            // the latest bind.
            returnBook = isInstituteBooks;
            // With a package list the call passes true and that list, otherwise false and null;
            // the seventh argument is always false and the last is returnBook.
            holder.imageContainerCardView.setOnClickListener(v -> {
                try {
                    if (searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0) {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), true, searchBooksList.get(position).getPackageBook(), false, returnBook);
                    } else {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), false, null, false, returnBook);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // The return menu is visible only for institute books and hidden otherwise, on every
            // bind.
            if(isInstituteBooks){
                holder.imageViewMenu.setVisibility(View.VISIBLE);
            }else{
                holder.imageViewMenu.setVisibility(View.GONE);
            }

            // Builds the popup from institute_book_menu, shows the first item as a red "Return",
            // and on action_return hands the book to InstituteActivity.returnBook.
            holder.imageViewMenu.setOnClickListener(v-> {
                try {
                    PopupMenu popupMenu = new PopupMenu(context, holder.imageViewMenu);
                    popupMenu.inflate(R.menu.institute_book_menu);
                    MenuItem deleteButton = popupMenu.getMenu().getItem(0);
                    SpannableString spanString = new SpannableString("Return");
                    int endPos = spanString.length();
                    spanString.setSpan(new ForegroundColorSpan(Color.RED), 0, endPos, 0);
                    deleteButton.setTitle(spanString);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_return:
                                    LibActivity.returnBook(searchBooksList.get(position));
                                    return true;

                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                }catch (Exception e) {
                    e.printStackTrace();
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {

        // Reads searchBooksList, so setBooks must have run before the RecyclerView asks for the
        // count.
        return searchBooksList.size();
    }

    /**
     * Caches the row's child views once per inflated item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mBookName;
        ImageView mBookCover;
        ImageView notificationIconView;
        CardView imageContainerCardView;
        CardView libraryBookItemFrame;
        ImageView imageViewPackageBook;
        TextView packageBookCount;
        ImageView imageViewMenu;

        public ViewHolder(View view) {
            super(view);
            mBookName = view.findViewById(R.id.booknametextlibrary);
            mBookCover = view.findViewById(R.id.bookcoverimagelibrary);
            notificationIconView = view.findViewById(R.id.notification_flag);
            imageContainerCardView = view.findViewById(R.id.placeHolderCardView);
            libraryBookItemFrame = view.findViewById(R.id.librarybookitemframe);
            imageViewPackageBook = view.findViewById(R.id.imageViewPackageBook);
            packageBookCount = view.findViewById(R.id.textViewPackageBookCount);
            imageViewMenu = view.findViewById(R.id.imageViewMenu);
        }
    }

    /**
     * Replaces the books shown by the adapter.
     *
     * @param books List of books to show
     */

    public void setBooks(List<WonderBook> books, boolean isInstituteBooks) {
        // Both fields point at the caller's list, not a copy, and notifyDataSetChanged rebinds all
        // rows with the new flag.
        bookList = books;
        searchBooksList = books;
        this.isInstituteBooks = isInstituteBooks;
        notifyDataSetChanged();
    }
}
