/*
 * Lists related books for the book details activity, showing each book's cover and title in a
 * card. onCreateViewHolder stores the parent's context in mContext, and onBindViewHolder then uses
 * it to load covers with Glide. Tapping a card passes that book's model back to the activity's
 * onBookClicked.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.BookInfoModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.WSBookDetailsActivity;

import java.util.ArrayList;

public class BestSellerBooksDetailsAdapter extends RecyclerView.Adapter<BestSellerBooksDetailsAdapter.BestSellerBooksHolder> {

    private final ArrayList<BookInfoModel> alRelatedBooks;
    private final WSBookDetailsActivity activity;
    /**
     * Stays null until the first onCreateViewHolder call, which RecyclerView makes before any bind
     * that uses it for Glide.
     */
    private Context mContext;

    public BestSellerBooksDetailsAdapter(WSBookDetailsActivity activity, ArrayList<BookInfoModel> alRelatedBooks) {
        this.alRelatedBooks = alRelatedBooks;
        this.activity = activity;

    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows rather than throwing.
        return alRelatedBooks == null ? 0 : alRelatedBooks.size();
    }

    @Override
    public void onBindViewHolder(BestSellerBooksDetailsAdapter.BestSellerBooksHolder holder, int i) {
        // Any failure is only printed, so the row can stay partly bound with an old cover or
        // title.
        try {
            // With cover "a.jpg" and id 7 the URL becomes coverImageBaseUrl +
            // "&fileName=a.jpg&id=7", so the base URL must already carry a query string.
            String imageUrl = ApiEndpoints.coverImageBaseUrl + "&fileName="
                    + alRelatedBooks.get(i).getCoverImage() + "&id="
                    + alRelatedBooks.get(i).getId();

            // The placeholder is shown both while loading and when loading fails, and
            // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
            Glide.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageBookCover);


            holder.textTitle.setText(alRelatedBooks.get(i).getTitle());
            // The lambda captures the position i from this bind and looks the book up again when
            // the card is tapped.
            holder.cardView.setOnClickListener(view -> {
                try {
                    activity.onBookClicked(alRelatedBooks.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BestSellerBooksDetailsAdapter.BestSellerBooksHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        mContext = viewGroup.getContext();
        // Passing the parent with false gives the item the RecyclerView's layout params but leaves
        // attaching it to the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ebook_related_book_info, viewGroup, false);

        return new BestSellerBooksDetailsAdapter.BestSellerBooksHolder(view);
    }

    public class BestSellerBooksHolder extends RecyclerView.ViewHolder {

        private final TextView bookTypeTag;
        private final ImageView imageBookCover;
        private final TextView textTitle;
        private final CardView cardView;

        public BestSellerBooksHolder(View itemView) {
            super(itemView);

            imageBookCover = itemView.findViewById(R.id.bookcoverimagelibrary);
            textTitle = itemView.findViewById(R.id.textBookTitle);
            cardView = itemView.findViewById(R.id.librarybookitemframe);
            bookTypeTag = itemView.findViewById(R.id.tv_book_type);
        }
    }
}
