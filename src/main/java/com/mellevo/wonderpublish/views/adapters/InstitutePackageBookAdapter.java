/*
 * Shows the books inside a package as cells, each with a title and a cover image loaded with
 * Glide, in the order of the list given to the constructor. Tapping a cell's container calls
 * InstituteActivity.getPackageBookDetailsById with the book's ID, the context, its index in the
 * list and the book.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class InstitutePackageBookAdapter extends RecyclerView.Adapter<InstitutePackageBookAdapter.ViewHolder> {

    private static final String TAG = "EbookContentAdapter";
    /**
     * The list is kept as passed in and cannot be swapped for another, so every count and bind
     * reads the caller's list.
     */
    private final List<WonderBook> packageBookList;
    private final Context context;
    private final InstituteActivity LibActivity;

    public InstitutePackageBookAdapter(Context context, InstituteActivity libActivity, List<WonderBook> bookObj) {
        this.context = context;
        this.LibActivity = libActivity;
        this.packageBookList = bookObj;
    }

    @Override
    public int getItemCount() {
        return packageBookList.size();
    }

    @Override
    public void onBindViewHolder(InstitutePackageBookAdapter.ViewHolder holder, int position) {

        try {
            holder.mBookName.setText(packageBookList.get(position).getTitle());

            // The cover URL uses the same scheme as the library grid, with the display image as
            // fileName and the book ID as id.
            String imageUrl = ApiEndpoints.imageBaseUrl + "&fileName=" + packageBookList.get(position).getDisplayImage() + "&id=" + packageBookList.get(position).getID();

            // The placeholder is shown while loading and again if loading fails, and
            // DiskCacheStrategy.ALL caches the image on disk.
            Glide.with(holder.mBookCover.getContext()).load(imageUrl).placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder).transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mBookCover);

            holder.container.setOnClickListener(view -> {
                try {
                    // indexOf returns the first element equal to this book, which matches position
                    // unless an earlier entry is equal to the same book.
                    LibActivity.getPackageBookDetailsById(packageBookList.get(position).getID(),context,packageBookList.indexOf(packageBookList.get(position)),packageBookList.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        }catch (Exception e) {
                e.printStackTrace();
        }
    }

    @Override
    public InstitutePackageBookAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate item layout and tell the adapter to manage it
        View v = LayoutInflater.from(context).inflate(R.layout.package_book_item, parent, false);
        return new InstitutePackageBookAdapter.ViewHolder(v);
    }

    // Provide a reference to all the views to be managed by the RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mBookName;
        ImageView mBookCover;
        CardView imageContainerCardView;
        RelativeLayout container;

        /**
         * Only the title, cover, card and clickable container of package_book_item are looked up.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mBookName = itemView.findViewById(R.id.booknametextlibrary);
            mBookCover = itemView.findViewById(R.id.bookcoverimagelibrary);
            imageContainerCardView = itemView.findViewById(R.id.placeHolderCardView);
            container = itemView.findViewById(R.id.container_body);
        }
    }

}
