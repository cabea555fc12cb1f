/*
 * Binds a list of WonderBook items into grid cells inflated from library_ebook_grid. Each cell
 * gets a title, type tag, cover image, notification flag, package marker, currently-reading marker
 * and popup menus, and taps are routed back to LibraryActivity. setBooks has to run before the
 * RecyclerView asks for the item count, because both book lists start null and getItemCount reads
 * searchBooksList. Each bind reads searchBooksList by position, while clicks pass the book's index
 * in bookList, which setBooks points at the same list. The isInstituteBooks flag from setBooks
 * decides whether the delete menu can show, and it is passed on to the activity when a book is
 * opened.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

public class InstitutePaidBookAdapter  extends RecyclerView.Adapter<InstitutePaidBookAdapter.ViewHolder> {
    private static final String TAG = "InstitutePaidBookAdapter";
    /**
     * Full list from setBooks; only used to look up a book's index for getBookDetailsById.
     */
    private List<WonderBook> bookList;
    /**
     * Rows are drawn from this list by position; after setBooks it is the same instance as
     * bookList, so indexOf gives the first entry equal to the row's book.
     */
    private List<WonderBook> searchBooksList;
    /**
     * Each entry is a JSON string with a "bookId" key; a matching ID flags the row. May be null,
     * which the bind checks before looping.
     */
    private final List<String> notificationStrings;

    private final Context context;
    private final LibraryActivity LibActivity;

    /**
     * Set only by setBooks; hides the delete menu when true and is forwarded to
     * getBookDetailsById.
     */
    private boolean isInstituteBooks = false;


    /**
     * Stores the context used for inflation and popup menus and the activity that handles taps; no
     * books exist until setBooks is called.
     */
    public InstitutePaidBookAdapter(Context context, LibraryActivity LibActivity, List<String> notificationStrings) {
        this.context = context;
        this.LibActivity = LibActivity;
        this.notificationStrings = notificationStrings;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public InstitutePaidBookAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // create a new view
        View view = LayoutInflater.from(context)
                .inflate(R.layout.library_ebook_grid, parent, false);

        return new ViewHolder(view);
    }

    // replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The whole bind sits in one try, so an exception at any step leaves the rest of the row
        // unbound and only prints the stack trace.
        try {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.mBookName.setText(searchBooksList.get(position).getTitle());
            // A type that is null or the literal text "null" in any case hides the tag.
            if(searchBooksList.get(position).getBookType() == null || searchBooksList.get(position).getBookType().equalsIgnoreCase("null")){
                holder.booktypeTag.setVisibility(View.GONE);
            }else{
                if(!searchBooksList.get(position).getBookType().isEmpty()) {
                    holder.booktypeTag.setVisibility(View.VISIBLE);
                    // ProductTypes.toDisplayName turns the raw type value into the label shown on
                    // the tag.
                    holder.booktypeTag.setText(ProductTypes.toDisplayName(searchBooksList.get(position).getBookType()));

                } else {
                    // An empty type hides the tag, so a recycled view does not show a
                    // previous row's label.
                    holder.booktypeTag.setVisibility(View.GONE);
                }
            }
           // Appends the book's display image name and ID as fileName and id query parameters to
           // the cover endpoint.
           String bookCoverURL =  ApiEndpoints.BOOK_COVER_IMAGE_URL + "&fileName=" + searchBooksList.get(position).getDisplayImage() + "&id=" + searchBooksList.get(position).getID();

            // Each notification string is parsed, and if its bookId equals this book's ID the flag
            // icon is shown; a string that fails to parse or lacks bookId is logged and skipped
            // while the rest are still checked.
            if(notificationStrings != null) {
                if(!notificationStrings.isEmpty()) {
                    for(int i=0; i<notificationStrings.size(); i++) {
                        try {
                            JSONObject notificationObject = new JSONObject(notificationStrings.get(i));
                            if (searchBooksList.get(position).getID().equals(notificationObject.getString("bookId"))) {
                                holder.notificationIconView.setVisibility(View.VISIBLE);
                                // Keeps this holder out of the recycling pool so the flagged cell
                                // is not reused for another book.
                                holder.setIsRecyclable(false);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "error while getting notification object", e);
                        }
                    }
                }
            }

            // Glide loads asynchronously, showing the placeholder while loading and on error,
            // cross-fading in the result and caching it on disk.
            Glide.with(holder.mBookCover.getContext()).load(bookCoverURL).placeholder(R.drawable.book_cover_placeholder).error(R.drawable.book_cover_placeholder).transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.mBookCover);

// Both package views are reset to GONE first because holders are reused; this inner catch lets the
// bind go on if the package check throws.
try{
            holder.imageViewPackageBook.setVisibility(View.GONE);
            holder.packageBookCount.setVisibility(View.GONE);
            if(searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0) {
                holder.imageViewPackageBook.setVisibility(View.VISIBLE);
                holder.packageBookCount.setVisibility(View.GONE);
                int size = searchBooksList.get(position).getPackageBook().size();
                // The count includes the main book: a package list of 2 gives the label "(3)".
                holder.packageBookCount.setText("("+(size + 1)+")");
            }
        }catch (Exception e) {
    e.printStackTrace();
}

            // The listener uses the position captured at bind time; a book with a package list
            // passes true and that list, otherwise false and null, and the last argument is false
            // in both cases.
            holder.imageContainerCardView.setOnClickListener(v-> {
                try {
                    if(searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0) {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(),context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), true, searchBooksList.get(position).getPackageBook(),isInstituteBooks, false);
                    }else {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(),context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), false, null,isInstituteBooks, false);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // A tap on the title opens the book exactly as a tap on the cover does.
            holder.mBookName.setOnClickListener(v-> {
                try {
                    if(searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0) {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(),context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), true, searchBooksList.get(position).getPackageBook(), isInstituteBooks, false);
                    }else {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(),context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), false, null, isInstituteBooks, false);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Institute books never show the delete menu.
            if(isInstituteBooks){
                holder.imageViewMenu.setVisibility(View.GONE);
            }else{
                // The ISBN field is parsed as a JSON object and its "price" read; optString gives
                // "" when the key is missing, and a non-JSON value throws into the outer catch,
                // leaving the later listeners unset.
                String price = new JSONObject(searchBooksList.get(position).getISBN()).optString("price");
                // The menu shows only for free books: {"price":"0"} or a missing price makes it
                // visible, while {"price":"199"} hides it.
                if(price != null && price.isEmpty() || price.equalsIgnoreCase("null") || price.equalsIgnoreCase("0.0") || price.equalsIgnoreCase("0")){
                    holder.imageViewMenu.setVisibility(View.VISIBLE);
                }else{
                    holder.imageViewMenu.setVisibility(View.GONE);
                }

            }

            // Builds the popup from delete_book_menu, recolours the first item's title red over
            // its full length, and on action_delete asks the activity for its delete confirmation.
            holder.imageViewMenu.setOnClickListener(v-> {
                try {
                    PopupMenu popupMenu = new PopupMenu(context, holder.imageViewMenu);
                    popupMenu.inflate(R.menu.delete_book_menu);
                    MenuItem deleteButton = popupMenu.getMenu().getItem(0);
                    SpannableString spanString = new SpannableString("Delete");
                    int endPos = spanString.length();
                    spanString.setSpan(new ForegroundColorSpan(Color.RED), 0, endPos, 0);
                    deleteButton.setTitle(spanString);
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
                }catch (Exception e) {
                    e.printStackTrace();
                }

            });

            // The reading marker and the return menu are shown or hidden together, and both are
            // set on every bind so reused cells do not keep another book's state.
            if(searchBooksList.get(position).getCurrentlyReading()) {
                holder.layoutReading.setVisibility(View.VISIBLE);
                holder.imageViewMenuReturn.setVisibility(View.VISIBLE);
            }else{
                holder.layoutReading.setVisibility(View.GONE);
                holder.imageViewMenuReturn.setVisibility(View.GONE);
            }


            // Builds the popup from institute_book_menu, relabels its first item as a red
            // "Return", and on action_return hands the book to LibraryActivity.returnBook.
            holder.imageViewMenuReturn.setOnClickListener(v-> {
                try {
                    PopupMenu popupMenu = new PopupMenu(context, holder.imageViewMenuReturn);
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

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {

        // Reads searchBooksList directly, so this throws until setBooks has supplied a list.
        return searchBooksList.size();
    }

    /**
     * Looks up each child view once per inflated cell so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mBookName;
        ImageView mBookCover;
        ImageView notificationIconView;
        CardView imageContainerCardView;
        CardView libraryBookItemFrame;
        ImageView imageViewPackageBook;
        TextView packageBookCount;
        FrameLayout body;
        TextView booktypeTag;
        ImageView imageViewCutReading;
        RelativeLayout layoutReading;
        ImageView imageViewMenu;
        ImageView imageViewMenuReturn;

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
            body = view.findViewById(R.id.container_view);
            booktypeTag = view.findViewById(R.id.tv_book_type);
            imageViewCutReading = view.findViewById(R.id.imageViewReading);
            layoutReading = view.findViewById(R.id.layout_reading);
            imageViewMenuReturn = view.findViewById(R.id.imageViewMenuReturn);

        }
    }

    /**
     * Replaces the books shown by the adapter.
     *
     * @param books List of books to show
     */

    public void setBooks(List<WonderBook> books,boolean isInstituteBooks) {
        // Both fields take the caller's list itself rather than a copy, and notifyDataSetChanged
        // rebinds every visible row with the new flag.
        bookList = books;
        searchBooksList = books;
        this.isInstituteBooks = isInstituteBooks;
        notifyDataSetChanged();
    }

}
