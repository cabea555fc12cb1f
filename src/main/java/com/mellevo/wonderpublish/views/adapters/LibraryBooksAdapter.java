/*
 * Displays a grid of library books with title search, a popup menu per book, notification badges
 * and cover images, and sends each action to the owning fragment. The full list (bookList) and the
 * shown list (searchBooksList) are kept apart. Row positions refer to the shown list and are
 * turned into full-list indices with bookList.indexOf before indexing downloadedBooks or calling
 * the fragment. setBooks must run before the RecyclerView asks for a count, because getItemCount
 * reads the shown list.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.WonderBook;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.views.activity.NewChaptersListActivity;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryBooksAdapter extends RecyclerView.Adapter<LibraryBooksAdapter.ViewHolder> implements Filterable {
    private static final String TAG = "LibraryBooksAdapter";
    private final Context context;
    /**
     * When mParam1 equals "share" ignoring case, a row click opens the chapter list directly, with
     * mParam2 attached as the shared link when it is non-empty.
     */
    private final String mParam1;
    private final String mParam2;
    private final FirebaseAnalytics mFirebaseAnalytics;
    private List<WonderBook> bookList;
    private List<WonderBook> searchBooksList;
    private List<WonderBook> booksListFiltered;
    private final UserBooksFragment fragment;
    /**
     * Adapter position of the row whose download is in progress, or null. A download click on that
     * row opens the progress dialog instead of starting a download.
     */
    private Integer currentDownloadingBook;
    private TextView libraryBookTitle;
    /**
     * Indexed by full-list position, not shown position, so every lookup goes through
     * bookList.indexOf.
     */
    private final List<Boolean> downloadedBooks;
    /**
     * JSON strings, each expected to carry a "bookId". A match with a row's book ID shows that
     * row's badge.
     */
    private final List<String> notificationStrings;
    private final List<String> purchasedBookIds;
    public LibraryBooksAdapter(Context context, UserBooksFragment fragment, String param1,
                               String param2, List<Boolean> downloadedBooks, List<String> notificationStrings, List<String> purchaseBooksIds) {
        this.context = context;
        this.fragment = fragment;
        this.downloadedBooks = downloadedBooks;
        this.notificationStrings = notificationStrings;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mParam1 = param1;
        mParam2 = param2;
        this.purchasedBookIds = purchaseBooksIds;
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full list. Otherwise titles are matched
                // case-insensitively as substrings, so "bio" matches "Biology Part 1".
                String searchString = charSequence.toString();
                if (searchString.isEmpty()) {
                    booksListFiltered = bookList;
                }
                else {
                    List<WonderBook> tempFilteredList = new ArrayList<>();
                    // Matching runs over the currently shown list, so typing more characters
                    // narrows earlier results; if that list is empty, the full list is searched
                    // instead.
                    if(searchBooksList.size() == 0) searchBooksList = bookList;
                    for (WonderBook book : searchBooksList) {

                        // search by book title
                        if (book.getTitle().toLowerCase().contains(searchString.toLowerCase())) {
                            tempFilteredList.add(book);
                        }
                    }

                    booksListFiltered = tempFilteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = booksListFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The result becomes the shown list, which later binds and getItemCount read.
                searchBooksList = (ArrayList<WonderBook>) filterResults.values;
                if(booksListFiltered.size() == 0 && fragment != null) fragment.showNoBooksFound(true);
                else if(fragment != null) fragment.showNoBooksFound(false);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return searchBooksList.size();
    }

    /**
     * Both lists are reset to the same instance, which drops any filter in effect.
     */
    public void setBooks(List<WonderBook> books) {
        bookList = books;
        searchBooksList = books;
        notifyDataSetChanged();
    }

    /**
     * Neither this nor stopDOwnloadingAnimation calls notify, so rows change only when they are
     * next bound.
     */
    public void setCurrentDownloadingBook(int currentDownloadingBook){
        this.currentDownloadingBook = currentDownloadingBook;
    }

    public void stopDOwnloadingAnimation(){
        currentDownloadingBook = null;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Captured at bind time: the menu listener below uses this value, not the field's state
        // when the menu is clicked.
        boolean isDownloadingFinal = currentDownloadingBook != null && currentDownloadingBook.equals(position);
        holder.mBookDetailsBtn.setTag("LibraryBookInfo");

        holder.popup.setOnMenuItemClickListener(item -> {

            // Delete and download pass the full-list index. For an already downloaded book,
            // download only shows a message (a snackbar if the fragment has one, else a toast).
            if(item.getItemId() == R.id.delete)
                fragment.onMenuItemClicked(item.getItemId(), bookList.indexOf(searchBooksList.get(position)));
            else if(item.getItemId() == R.id.download){
                    if(downloadedBooks.get(bookList.indexOf(searchBooksList.get(position))).equals(true)){
                        if(fragment.getCustomSnackBar() != null){
                            fragment.getCustomSnackBar().showWithAction("This book is already downloaded.","OK", Snackbar.LENGTH_INDEFINITE,
                                    ()-> fragment.getCustomSnackBar().dismiss());
                        }
                        else Toast.makeText(context, "This book is already downloaded.", Toast.LENGTH_SHORT).show();
                    }
                    else if(!isDownloadingFinal)
                        fragment.onDownloadClicked(bookList.indexOf(searchBooksList.get(position)));
                    else fragment.showProgressDialog();
            }
            return false;
        });
        // Menu items are addressed by index in edit_menu. The item at index 3 is hidden for
        // purchased book IDs, and the item at index 2 is retitled for downloaded books.
        if(purchasedBookIds.contains(searchBooksList.get(position).getID())) holder.popup.getMenu().getItem(3).setVisible(false);
        if(downloadedBooks.get(bookList.indexOf(searchBooksList.get(position))).equals(true))
            holder.popup.getMenu().getItem(2).setTitle("Downloaded");
        holder.mBookName.setText(searchBooksList.get(position).getTitle());
        // For a book with display image "c.jpg" and ID "42", the cover URL ends with
        // "&fileName=c.jpg&id=42".
        final String fileTitle = ApiEndpoints.bookCoverUrl + "&fileName="
                + searchBooksList.get(position).getDisplayImage() + "&id="+searchBooksList.get(position).getID();

        // Every notification string is checked against this row. A string that fails to parse or
        // lacks "bookId" is logged and skipped.
        if(notificationStrings != null && !notificationStrings.isEmpty()){
            for (int i = 0; i < notificationStrings.size(); i++) {
                try {
                    JSONObject notificationData = new JSONObject(notificationStrings.get(i));
                    String bookId = notificationData.getString("bookId");

                    if (searchBooksList.get(position).getID().equals(bookId)){
                        holder.notificationIconView.setVisibility(View.VISIBLE);
                        // Marking the holder non-recyclable keeps the badged view from being
                        // reused for another position.
                        holder.setIsRecyclable(false);
                    }
                } catch (JSONException e){
                    Log.e(TAG, "error while getting notification object", e);
                }
            }
        }

        // The placeholder shows while loading and on failure, and fetched covers are kept in
        // Glide's disk cache.
        Glide.with(holder.mBookCover.getContext())
                .load(fileTitle)
                .placeholder(R.drawable.book_cover_placeholder)
                .error(R.drawable.book_cover_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.mBookCover);

        holder.libraryBookItemFrame.setOnClickListener(view -> {
            // The listener keeps the position from bind time, and a later filter can shrink the
            // shown list, so the index is checked before use.
            if(position <= searchBooksList.size()-1) {
                WonderPublishApplication.isActive = false;
                if (mParam1 != null && mParam1.equalsIgnoreCase("share")) {
                    Intent i = new Intent(context, NewChaptersListActivity.class);
                    if (mParam2 != null && !mParam2.isEmpty()) {
                        i.putExtra("sharedResourceLink", mParam2);
                    }
                    i.putExtra("library book", searchBooksList.get(position));
                    context.startActivity(i);
                    fragment.getActivity().finish();
                } else {
                    // Outside share mode, the fragment loads details by book ID and also receives
                    // the full-list index.
                    fragment.getBookDetailsById(searchBooksList.get(position).getID(), context, bookList.indexOf(searchBooksList.get(position)));
                }
            }
        });
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.library_book_grid_view, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView mBookName;
        ImageView mBookCover;
        ImageView mBookDetailsBtn;
        PopupMenu popup;
        FrameLayout libraryBookItemFrame;
        ImageView notificationIconView;
        CardView imageContainerCardView;

        public ViewHolder(View v) {
            super(v);
            mBookName = v.findViewById(R.id.booknametextlibrary);
            mBookCover = v.findViewById(R.id.bookcoverimagelibrary);
            mBookDetailsBtn = v.findViewById(R.id.showdetailsview);
            notificationIconView = v.findViewById(R.id.notification_flag);
            imageContainerCardView = v.findViewById(R.id.placeHolderCardView);
            // The popup is anchored to the details button and built once per holder; its click
            // listener is replaced on every bind.
            popup = new PopupMenu(context, mBookDetailsBtn);
            mBookDetailsBtn.setOnClickListener(v1 -> popup.show());
            popup.inflate(R.menu.edit_menu);
            libraryBookItemFrame = v.findViewById(R.id.librarybookitemframe);
        }
    }
}
