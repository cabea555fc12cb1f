/*
 * Turns a list of WonderBook entries into grid cells showing a title, a type tag, a cover image
 * loaded with Glide, a notification flag, a package marker, a reading badge and popup menus.
 * setBooks must run before the adapter is shown; it points both bookList and searchBooksList at
 * the same list and refreshes. Binding and click handlers read the book from searchBooksList,
 * while the index sent to LibraryActivity comes from bookList. Taps on the cover or title open
 * details through getBookDetailsById, and the two popups call showDeleteAlertDialog or returnBook.
 * The isInstituteBooks flag hides the delete menu and is passed on to the details call.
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

public class InstituteFreeBookAdapter extends RecyclerView.Adapter<InstituteFreeBookAdapter.ViewHolder> {

    private static final String TAG = "InstituteFreeBookAdapter";

    private List<WonderBook> bookList;
    /**
     * List the cells are bound from; after setBooks it is the very same object as bookList.
     */
    private List<WonderBook> searchBooksList;
    private final Context context;
    private final LibraryActivity LibActivity;
    /**
     * True for institute books: the delete menu is hidden and the flag is forwarded to
     * getBookDetailsById.
     */
    private boolean isInstituteBooks=false;
    /**
     * Each entry is parsed as a JSON object whose "bookId" value is compared with a book's ID to
     * decide whether that cell shows the notification flag.
     */
    private final List<String> notificationStrings;

    public InstituteFreeBookAdapter(Context context, LibraryActivity libActivity,List<String> notificationStrings) {
        this.context = context;
        this.LibActivity = libActivity;
        this.notificationStrings = notificationStrings;
    }

    @Override
    public int getItemCount() {
        // searchBooksList is null until setBooks runs, so this throws if the RecyclerView asks for
        // a count first.
        return searchBooksList.size();
    }

    /**
     * Assigns the list by reference, so later changes to the caller's list show up here after the
     * next notify call.
     */
    public void setBooks(List<WonderBook> bookList,boolean isInstituteBooks) {
        this.bookList = bookList;
        this.searchBooksList = bookList;
        this.isInstituteBooks = isInstituteBooks;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(InstituteFreeBookAdapter.ViewHolder holder, int position) {

        try {
            holder.mBookName.setText(searchBooksList.get(position).getTitle());


            // A missing book type, or the literal text "null", hides the tag. An empty string
            // hides it too.
            if(searchBooksList.get(position).getBookType()==null || searchBooksList.get(position).getBookType().equalsIgnoreCase("null")) {
                holder.booktypeTag.setVisibility(View.GONE);
            }
            else if (!searchBooksList.get(position).getBookType().isEmpty()) {
                holder.booktypeTag.setVisibility(View.VISIBLE);
                // The tag text is the raw book type passed through ProductTypes.toDisplayName.
                String bookType = ProductTypes.toDisplayName(searchBooksList.get(position).getBookType());
                holder.booktypeTag.setText(bookType);
            } else {
                holder.booktypeTag.setVisibility(View.GONE);
            }
            
            
            // The cover URL adds the file name and the book ID as query parameters to
            // imageBaseUrl; a display image "cover.jpg" and ID "42" add
            // "&fileName=cover.jpg&id=42".
            String imageUrl = ApiEndpoints.imageBaseUrl + "&fileName=" + searchBooksList.get(position).getDisplayImage() + "&id=" + searchBooksList.get(position).getID();


            // Every notification entry is checked against this book. An entry that is not valid
            // JSON or has no "bookId" is logged and skipped, so the rest are still checked.
            if (notificationStrings != null && !notificationStrings.isEmpty()) {
                for (int i = 0; i < notificationStrings.size(); i++) {
                    try {
                        JSONObject jsonObject = new JSONObject(notificationStrings.get(i));
                        if (searchBooksList.get(position).getID().equals(jsonObject.getString("bookId"))) {
                            holder.notificationIconView.setVisibility(View.VISIBLE);
                            // Once the flag is shown, the holder is marked not recyclable and is
                            // not reused for another position.
                            holder.setIsRecyclable(false);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "error while getting notification object", e);
                    }
                }
            }

            // The same placeholder drawable is shown while loading and when loading fails.
            // DiskCacheStrategy.ALL keeps both the downloaded and the transformed image on disk.
            Glide.with(holder.mBookCover.getContext()).load(imageUrl).placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder).transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mBookCover);


            try {
                // Both package views are reset to GONE first, because a reused holder may still
                // show the state of the book it was bound to before.
                holder.imageViewPackageBook.setVisibility(View.GONE);
                holder.packageBookCount.setVisibility(View.GONE);
                if (searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0) {
                    holder.imageViewPackageBook.setVisibility(View.VISIBLE);
                    holder.packageBookCount.setVisibility(View.GONE);
                    // The count is the number of books in the package plus one; three package
                    // books give "(4)".
                    int packageCount = searchBooksList.get(position).getPackageBook().size() + 1;
                    holder.packageBookCount.setText("(" + packageCount + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A package book passes true and its package list, and any other book passes false and
            // null. In both cases the index is looked up in bookList, which holds the same object
            // as searchBooksList.
            holder.imageContainerCardView.setOnClickListener(view -> {
                try {

                    if (searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0) {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position),true,searchBooksList.get(position).getPackageBook(),isInstituteBooks,false);
                    } else {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position),false,null,isInstituteBooks,false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            // A tap on the title opens the same details call as a tap on the cover.
            holder.mBookName.setOnClickListener(view -> {
                try {

                    if (searchBooksList.get(position).getPackageBook() != null && searchBooksList.get(position).getPackageBook().size() > 0) {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position),true,searchBooksList.get(position).getPackageBook(),isInstituteBooks,false);
                    } else {
                        LibActivity.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)), searchBooksList.get(position),false,null,isInstituteBooks,false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });



            if(isInstituteBooks) {
                holder.imageViewMenu.setVisibility(View.GONE);
            } else {
                // The ISBN field is parsed as a JSON object, and optString returns an empty string
                // when it has no "price" key. A non-JSON ISBN throws here, and the outer catch
                // then skips the rest of this binding.
                String price = new JSONObject(searchBooksList.get(position).getISBN()).optString("price");
                // The delete menu appears only for a price of "", "null", "0" or "0.0"; a price of
                // "49" hides it.
                if(price!=null && price.isEmpty() || price.equalsIgnoreCase("null")||price.equalsIgnoreCase("0.0")||price.equalsIgnoreCase("0")) {
                    holder.imageViewMenu.setVisibility(View.VISIBLE);
                } else {
                    holder.imageViewMenu.setVisibility(View.GONE);
                }
            }
            // The listener captures the position at bind time, and the first menu item's title is
            // replaced with a red "Delete".
            holder.imageViewMenu.setOnClickListener(view -> {
                try {
                    PopupMenu popupMenu = new PopupMenu(context, holder.imageViewMenu);
                    popupMenu.inflate(R.menu.delete_book_menu);
                    MenuItem deleteFilterItem = popupMenu.getMenu().getItem(0);
                    SpannableString spannableString = new SpannableString("Delete");
                    spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
                    deleteFilterItem.setTitle(spannableString);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.action_delete) {
                                // The deletion itself is left to the activity's confirmation
                                // dialog.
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
            // Books marked as currently reading show the reading layout and the return menu; all
            // others hide both, which also clears state left on a reused holder.
            if(searchBooksList.get(position).getCurrentlyReading()) {
                holder.layoutReading.setVisibility(View.VISIBLE);
                holder.imageViewMenuReturn.setVisibility(View.VISIBLE);
            }
            else{
                holder.layoutReading.setVisibility(View.GONE);
                holder.imageViewMenuReturn.setVisibility(View.GONE);
            }
            // The return popup is built like the delete popup, with the first item of
            // institute_book_menu retitled to a red "Return".
            holder.imageViewMenuReturn.setOnClickListener(view -> {
                try {
                    PopupMenu popupMenu = new PopupMenu(context, holder.imageViewMenuReturn);
                    popupMenu.inflate(R.menu.institute_book_menu);
                    MenuItem returnFilterItem = popupMenu.getMenu().getItem(0);
                    SpannableString spannableString = new SpannableString("Return");
                    spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
                    returnFilterItem.setTitle(spannableString);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.action_return) {
                                // action_return hands the book at the captured position to
                                // LibraryActivity.returnBook.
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
        }catch (Exception e) {
                e.printStackTrace();
        }
    }

    @Override
    public InstituteFreeBookAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate item layout and tell the adapter to manage it
        View v = LayoutInflater.from(context).inflate(R.layout.library_ebook_grid, parent, false);
        return new InstituteFreeBookAdapter.ViewHolder(v);
    }

    // Provide a reference to all the views to be managed by the RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are found once per holder in the constructor and reused each time the holder is
         * bound.
         */
        TextView mBookName, booktypeTag,packageBookCount;
        ImageView mBookCover,notificationIconView,imageViewPackageBook,imageViewMenu,imageViewCutReading,imageViewMenuReturn;
        CardView imageContainerCardView,libraryBookItemFrame;
        FrameLayout body;
        RelativeLayout layoutReading;

        public ViewHolder(View itemView) {
            super(itemView);
            mBookName = itemView.findViewById(R.id.booknametextlibrary);
            mBookCover = itemView.findViewById(R.id.bookcoverimagelibrary);
            notificationIconView = itemView.findViewById(R.id.notification_flag);
            imageContainerCardView = itemView.findViewById(R.id.placeHolderCardView);
            libraryBookItemFrame = itemView.findViewById(R.id.librarybookitemframe);
            imageViewPackageBook = itemView.findViewById(R.id.imageViewPackageBook);
            packageBookCount =  itemView.findViewById(R.id.textViewPackageBookCount);
            imageViewMenu =  itemView.findViewById(R.id.imageViewMenu);
            body = itemView.findViewById(R.id.container_view);
            booktypeTag = itemView.findViewById(R.id.tv_book_type);
            imageViewCutReading = itemView.findViewById(R.id.imageViewReading);
            layoutReading = itemView.findViewById(R.id.layout_reading);
            imageViewMenuReturn = itemView.findViewById(R.id.imageViewMenuReturn);
        }
    }

}
