/*
 * Shows related books as cards with a cover image and title. Each cover URL is built from
 * ApiEndpoints.BOOK_COVER_URL plus the book's cover file name and id. A tap on the card hands the
 * BookInfoModel to the BookClickListener given at construction.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.BookInfoModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mellevo.wonderpublish.R;

import java.util.ArrayList;

public class BestSellerBooksAdapter extends RecyclerView.Adapter<BestSellerBooksAdapter.BestSellerBooksHolder> {

    /**
     * Set in onCreateViewHolder from the parent view, which runs before any holder it creates is
     * bound, so binding sees a non-null context.
     */
    private Context mContext;
    private final ArrayList<BookInfoModel> alRelatedBooks;
    private final int width;
    private final LatestBooksAdapter.BookClickListener activity;

    public BestSellerBooksAdapter(LatestBooksAdapter.BookClickListener activity, ArrayList<BookInfoModel> alRelatedBooks, int width) {
        this.alRelatedBooks = alRelatedBooks;
        this.width = width;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing.
        return alRelatedBooks == null ? 0 : alRelatedBooks.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BestSellerBooksHolder holder, int position) {
        // Any failure while binding is printed and swallowed, which can leave a row with only some
        // fields set.
        try {
            // E.g. cover "c.jpg" and id 12 append "&fileName=c.jpg&id=12" to the base URL,
            // unencoded.
            String coverPath = ApiEndpoints.BOOK_COVER_URL+"&fileName="+alRelatedBooks.get(position).getCoverImage()+"&id="+alRelatedBooks.get(position).getId();
            // Caches both original and transformed images on disk, and cross-fades from the
            // placeholder once loaded.
            Glide.with(mContext)
                    .load(coverPath)
                    .placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageBookCover);
            holder.textTitle.setText(alRelatedBooks.get(position).getTitle());
            holder.cardView.setOnClickListener(view -> {
                try {
                    // Uses the position captured at bind time; errors from the listener are
                    // printed and ignored.
                    activity.onBookClicked(alRelatedBooks.get(position));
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
    public BestSellerBooksHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Captured here because the constructor receives no context.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ebook_related_book_info, parent, false);
        return new BestSellerBooksHolder(view);
    }

    public class BestSellerBooksHolder extends RecyclerView.ViewHolder {
        private final ImageView imageBookCover;
        private final TextView textTitle;
        private final TextView textView;
        private final CardView cardView;

        public BestSellerBooksHolder(@NonNull View itemView) {
            super(itemView);
            imageBookCover = itemView.findViewById(R.id.bookcoverimagelibrary);
            textTitle = itemView.findViewById(R.id.textBookTitle);
            cardView = itemView.findViewById(R.id.librarybookitemframe);
            textView = itemView.findViewById(R.id.tv_book_type);
        }
    }
}
