/*
 * Binds a list of WonderBook items into a RecyclerView grid of library cards, showing each book's
 * title, type tag, cover image, notification flag, package marker and menu icons. setBooks
 * supplies the list and says whether the books are institute books, and it must run before the
 * RecyclerView asks for a count, since the item list has no value until then. Taps on the cover or
 * the title, and choices in the Delete or Return popup menus, are handed to the LibraryActivity
 * passed in. On every bind the notification strings are parsed as JSON and matched against each
 * book's ID through their "bookId" field.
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

public class EbookContentAdapter extends RecyclerView.Adapter<EbookContentAdapter.ViewHolder> {

    /**
     * Currently reading books get their own view type, so RecyclerView keeps their holders in a
     * separate pool, although both types inflate the same layout.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_CURRENT= 1;

    private static final String TAG = "EbookContentAdapter";
    private final Context context;
    /**
     * Full list as last given to setBooks; the click handlers look up a book's index here to pass
     * to getBookDetailsById.
     */
    private List<WonderBook> bookList;
    /**
     * List that is actually shown and bound by position; setBooks points it at the same list
     * object as bookList.
     */
    private List<WonderBook> searchBooksList;
    private final LibraryActivity LibActivity;
    /**
     * When true, the delete menu is hidden in every row, and the flag is forwarded to
     * getBookDetailsById on each tap.
     */
    private boolean isInstituteBooks=false;
    /**
     * Raw JSON strings, each expected to carry a "bookId"; a null or empty list means this adapter
     * shows the notification flag in no row.
     */
    private final List<String> notificationStrings;

    public EbookContentAdapter(Context context, LibraryActivity LibActivity, List<String> notificationStrings) {
        this.context = context;
        this.LibActivity=LibActivity;
        this.notificationStrings = notificationStrings;
    }

    @Override
    public int getItemCount() {
        // Depends on setBooks having run, because searchBooksList has no value before that.
        return searchBooksList.size();
    }

    @Override
    public int getItemViewType(int position){


        if (searchBooksList.get(position).getCurrentlyReading()) {
            return VIEW_TYPE_CURRENT;
        }else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Replaces the whole data set and redraws it; no diffing is done, so the RecyclerView rebinds
     * every visible holder.
     */
    public void setBooks(List<WonderBook> bookList, boolean isInstitute) {
        this.bookList = bookList;
        this.searchBooksList = bookList;
        this.isInstituteBooks = isInstitute;
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mBookName;
        ImageView mBookCover,notificationIconView;
        CardView imageContainerCardView, libraryBookItemFrame;
        TextView packageBookCount,booktypeTag;
        ImageView imageViewPackageBook,imageViewMenu,imageViewMenuReturn,imageViewCutReading;
        FrameLayout body;
        RelativeLayout layoutReading;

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
            imageViewMenuReturn = view.findViewById(R.id.imageViewMenuReturn);
            body = view.findViewById(R.id.container_view);
            booktypeTag = view.findViewById(R.id.tv_book_type);
            imageViewCutReading = view.findViewById(R.id.imageViewReading);
            layoutReading = view.findViewById(R.id.layout_reading);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        try {
            holder.mBookName.setText(searchBooksList.get(position).getTitle());
            // Type tag rules: a null type or the literal text "null" hides the tag, a non-empty
            // type shows its display name from ProductTypes, and an empty string shows the tag
            // with that empty text.
            if(searchBooksList.get(position).getBookType()==null || searchBooksList.get(position).getBookType().equalsIgnoreCase("null")){
                holder.booktypeTag.setVisibility(View.GONE);
            } else  if(!searchBooksList.get(position).getBookType().isEmpty()){
                holder.booktypeTag.setVisibility(View.VISIBLE);
                holder.booktypeTag.setText(ProductTypes.toDisplayName(searchBooksList.get(position).getBookType()));
            } else {
                holder.booktypeTag.setVisibility(View.VISIBLE);
                holder.booktypeTag.setText(searchBooksList.get(position).getBookType());
            }


            // The cover URL is the base cover endpoint with the display image file name and the
            // book ID appended as further query parameters.
            String imagePath = ApiEndpoints.coverImageUrl + "&fileName=" + searchBooksList.get(position).getDisplayImage()+"&id="+searchBooksList.get(position).getID();
            if (notificationStrings != null && !notificationStrings.isEmpty()) {
                // Each notification string is parsed on its own, so one malformed entry is logged
                // and skipped while the rest are still checked.
                for (int xx = 0; xx < notificationStrings.size(); xx++) {
                    try {
                        JSONObject jsonObject = new JSONObject(notificationStrings.get(xx));
                        if (searchBooksList.get(position).getID().equals(jsonObject.getString("bookId"))) {
                            holder.notificationIconView.setVisibility(View.VISIBLE);
                            // A holder that shows the flag is kept out of recycling, so its
                            // visible flag is not carried over to another book's row.
                            holder.setIsRecyclable(false);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "error while getting notification object", e);
                    }
                }
            }
            // Glide shows the placeholder while loading and on failure, cross-fades in the loaded
            // cover, and caches both the source and the transformed image on disk.
            Glide.with(holder.mBookCover.getContext())
                    .load(imagePath)
                    .placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mBookCover);

            try {
                // Both package views are reset to hidden first, so a recycled holder from a
                // package book does not keep its marker.
                holder.imageViewPackageBook.setVisibility(View.GONE);
                holder.packageBookCount.setVisibility(View.GONE);
                if (searchBooksList.get(position).getPackageBook()!=null &&  searchBooksList.get(position).getPackageBook().size() > 0) {
                    holder.imageViewPackageBook.setVisibility(View.VISIBLE);
                    holder.packageBookCount.setVisibility(View.GONE);
                    // The count includes the parent book itself, so a book with two package
                    // entries gets the text "(3)".
                    int packageCount =  searchBooksList.get(position).getPackageBook().size() + 1;
                    holder.packageBookCount.setText("(" + packageCount + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();}
            // The listener captures the bind-time position; a package book passes true and its
            // package list to getBookDetailsById, other books pass false and null, and the index
            // sent is the book's place in bookList.
            holder.imageContainerCardView.setOnClickListener(view -> {
                try {
                    if (searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0)
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), true, searchBooksList.get(position).getPackageBook(),isInstituteBooks,false);
                    else
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), false, null,isInstituteBooks,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Tapping the title does exactly the same as tapping the cover.
            holder.mBookName.setOnClickListener(view -> {
                try {
                    if (searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0)
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), true, searchBooksList.get(position).getPackageBook(),isInstituteBooks,false);
                    else
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position), false, null,isInstituteBooks,false);
                } catch (Exception e) {
                    e.printStackTrace();}
            });

            if(isInstituteBooks){
                holder.imageViewMenu.setVisibility(View.GONE);
            } else {
                // The ISBN field holds a JSON string carrying the price; a parse failure leaves
                // the cost null and hides the menu.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(searchBooksList.get(position).getISBN());
                } catch (JSONException | NullPointerException e) {
                    Log.e(TAG, "error while reading book price", e);
                }
                // optString gives an empty string when "price" is missing, so valid JSON without a
                // price still counts as free; for example a price of "0.0" shows the menu and "49"
                // hides it.
                String cost = jsonObject != null ? jsonObject.optString("price") : null;
                // The delete menu shows only for free books (empty, "null", "0" or "0.0" price).
                if(cost!=null && (cost.isEmpty() || cost.equalsIgnoreCase("null") || cost.equalsIgnoreCase("0.0") || cost.equalsIgnoreCase("0"))){
                    holder.imageViewMenu.setVisibility(View.VISIBLE);
                }else {
                    holder.imageViewMenu.setVisibility(View.GONE);
                }
            }

            holder.imageViewMenu.setOnClickListener(v -> {
                try {
                    // The popup is built fresh on every tap and anchored to the menu icon, and its
                    // first item is retitled as a red "Delete", so item 0 of delete_book_menu is
                    // the one relabelled.
                    PopupMenu libPopUpMenu = new PopupMenu(context, holder.imageViewMenu);
                    libPopUpMenu.inflate(R.menu.delete_book_menu);
                    MenuItem deleteItem = libPopUpMenu.getMenu().getItem(0);
                    SpannableString s = new SpannableString("Delete");
                    s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
                    deleteItem.setTitle(s);

                    libPopUpMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_delete:
                                        // Only asks LibraryActivity to show its delete
                                        // confirmation; the row is not removed here.
                                        LibActivity.showDeleteAlertDialog(searchBooksList.get(position));

                                    return true;

                                default:
                                    return false;
                            }
                        }
                    });
                    libPopUpMenu.show();
                }catch (Exception e){
                    e.printStackTrace();}
            });

            // Reading rows show the reading overlay and the return menu icon, and other rows hide
            // both, so recycled holders are reset either way.
            if(searchBooksList.get(position).getCurrentlyReading()) {
                holder.layoutReading.setVisibility(View.VISIBLE);
                holder.imageViewMenuReturn.setVisibility(View.VISIBLE);
            } else {
                holder.layoutReading.setVisibility(View.GONE);
                holder.imageViewMenuReturn.setVisibility(View.GONE);
            }

            holder.imageViewMenuReturn.setOnClickListener(v -> {
                try {
                    // Built like the delete popup, with item 0 of institute_book_menu relabelled
                    // as a red "Return".
                    PopupMenu instPopUpMenu = new PopupMenu(context, holder.imageViewMenuReturn);
                     instPopUpMenu.inflate(R.menu.institute_book_menu);
                    MenuItem returnItem = instPopUpMenu.getMenu().getItem(0);
                    SpannableString s = new SpannableString("Return");
                    s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
                    returnItem.setTitle(s);

                    instPopUpMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_return:
                                    // The book is looked up again by the captured position when
                                    // the item is chosen, then handed to
                                    // LibraryActivity.returnBook.
                                    LibActivity.returnBook(searchBooksList.get(position));
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    instPopUpMenu.show();}
                catch (Exception e){
                    e.printStackTrace();}
            });
        }catch (Exception e){
            // A failure while binding is printed and the row is left with whatever steps had
            // already run, rather than stopping the list.
            e.printStackTrace();}
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three branches inflate library_ebook_grid, so the view type only changes the
        // recycling pool; the reading look comes from onBindViewHolder.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.library_ebook_grid, parent, false);
            return new EbookContentAdapter.ViewHolder(view);
        } else if (viewType == VIEW_TYPE_CURRENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.library_ebook_grid, parent, false);
            return new EbookContentAdapter.ViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.library_ebook_grid, parent, false);
            return new EbookContentAdapter.ViewHolder(view);
        }
    }
}
