/*
 * Shows the books of a package as covers with titles. A tap asks the library activity to load that
 * book's details. Covers come from a URL built from the book's display image and ID, and Glide
 * caches them on disk. The list is the caller's and is only read here.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.mellevo.wonderpublish.views.activity.LibraryActivity;

import java.util.List;

public class PackageBookAdapter extends RecyclerView.Adapter<PackageBookAdapter.ViewHolder> {
    private static final String TAG = "EbookContentAdapter";
    private final List<WonderBook> packageBookList;
    private final Context context;
    private final LibraryActivity LibActivity;

    public PackageBookAdapter(Context context, LibraryActivity libraryActivity, List<WonderBook> packageBook) {
        this.context = context;
        this.LibActivity = libraryActivity;
        this.packageBookList = packageBook;
    }

    @Override
    public int getItemCount() {
        return packageBookList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            holder.mBookName.setText(packageBookList.get(position).getTitle());

            // The cover URL appends the display image as fileName and the book ID as id to
            // ApiEndpoints.BOOK_COVER_IMAGE_URL.
            String coverimageurl = ApiEndpoints.BOOK_COVER_IMAGE_URL + "&fileName=" + packageBookList.get(position).getDisplayImage() + "&id="
                    + packageBookList.get(position).getID();
            // The placeholder shows while loading and again if the load fails.
            // DiskCacheStrategy.ALL keeps both the downloaded and the transformed image, so
            // recycled rows reload from disk.
            Glide.with(holder.mBookCover.getContext()).load(coverimageurl)
                    .placeholder(com.mellevo.wonderpublish.R.drawable.book_cover_placeholder)
                    .error(com.mellevo.wonderpublish.R.drawable.book_cover_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mBookCover);

            // The listener captures the position from this bind. Taps therefore act on the book
            // that was at that position when the row was bound.
            holder.container.setOnClickListener(view -> {
                try {
                    // indexOf returns the first element equal to this book, so it equals position
                    // unless an earlier entry compares equal.
                    LibActivity.getPackageBookDetailsById(packageBookList.get(position).getID(), context,
                            packageBookList.indexOf(packageBookList.get(position)), packageBookList.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            // If title, URL or listener setup throws, the failure is printed and the rest of the
            // row keeps its previous content.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.package_book_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mBookName;
        ImageView mBookCover;
        CardView imageContainerCardView;
        RelativeLayout container;

        public ViewHolder(View itemView) {
            super(itemView);

            mBookName = (TextView) itemView.findViewById(R.id.booknametextlibrary);
            mBookCover = (ImageView) itemView.findViewById(R.id.bookcoverimagelibrary);
            imageContainerCardView = (CardView) itemView.findViewById(R.id.placeHolderCardView);
            container = (RelativeLayout) (itemView.findViewById(R.id.container_body));
        }

    }
}
