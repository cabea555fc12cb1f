/*
 * Shows store books as cards with a cover loaded through Glide, a title, the publisher in upper
 * case, list and offer prices, a product-type tag and an add-to-cart button. Tapping the card or
 * the cover calls the listener's onBookClicked, and tapping the cart button calls onAddToCart with
 * the tapped view. update swaps in a new list and redraws everything. The context is captured in
 * onCreateViewHolder and later used by Glide during binding. Each position gets its own view type,
 * so holders are never shared between positions.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.BookInfoModel;
import com.android.wslibrary.processing.ProductTypes;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mellevo.wonderpublish.R;

import java.util.List;

public class LatestBooksAdapter extends RecyclerView.Adapter<LatestBooksAdapter.RelatedBooksHolder> {

    /**
     * What the store page hosting these lists (WSEbooNativeActivity or WSEbookNativeFragment) does
     * with a tapped book and with the add-to-cart button.
     */
    public interface BookClickListener {
        void onBookClicked(BookInfoModel bookInfoModel);

        /**
         * The view passed here is the cart button card that was tapped.
         */
        void onAddToCart(View view, BookInfoModel bookInfoModel);
    }

    /**
     * This list may be null; getItemCount then reports zero rows.
     */
    private List<BookInfoModel> alLatestBooks;
    /**
     * Every callback to this listener is wrapped in try/catch, so an exception thrown by the
     * listener is logged or printed instead of crashing.
     */
    private final BookClickListener activity;
    /**
     * This field is set from the parent view's context each time a holder is created, and binding
     * relies on it for Glide.
     */
    private Context mContext;

    public LatestBooksAdapter(BookClickListener activity, List<BookInfoModel> latestBooks) {
        this.alLatestBooks = latestBooks;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return alLatestBooks == null ? 0 : alLatestBooks.size();
    }

    /**
     * The new list is kept by reference, and notifyDataSetChanged rebinds every row. Any exception
     * is logged and swallowed.
     */
    public void update(List<BookInfoModel> alLatestBooks) {
        try {
            this.alLatestBooks = alLatestBooks;
            notifyDataSetChanged();
        }catch (Exception e){
            Log.e("LatestBooksAdapter", "update: ",e );
        }
    }

    @Override
    public LatestBooksAdapter.RelatedBooksHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ebook_info_new, parent, false);
        return new LatestBooksAdapter.RelatedBooksHolder(view);
    }

    @Override
    public void onBindViewHolder(final LatestBooksAdapter.RelatedBooksHolder holder, final int position) {
        try {
            holder.textTitle.setText(alLatestBooks.get(position).getTitle());
            // For example, cover "a.png" with id 7 yields the base URL followed by
            // "&fileName=a.png&id=7".
            String url = ApiEndpoints.coverImageBaseUrl + "&fileName=" + alLatestBooks.get(position).getCoverImage()+ "&id=" + alLatestBooks.get(position).getId();
           // The placeholder shows both while loading and on failure. DiskCacheStrategy.ALL caches
           // both the source image and the resized result.
           Glide.with(mContext).load(url).placeholder(R.drawable.book_cover_placeholder).error(R.drawable.book_cover_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageBookCover);

            // A null publisher throws here. The outer catch then stops the bind, so prices, clicks
            // and the tag are left unset for that row.
            holder.textPublisher.setText(alLatestBooks.get(position).getPublisher().toUpperCase());
            // The list price is shown only if it is non-null and none of "0", "0.0" or "null"
            // (case-insensitive). For example, "250" is shown as "₹250" with a strike-through.
            if (alLatestBooks.get(position).getListPrice() != null && !alLatestBooks.get(position).getListPrice().equalsIgnoreCase("0") && !alLatestBooks.get(position).getListPrice().equalsIgnoreCase("0.0") && !alLatestBooks.get(position).getListPrice().equalsIgnoreCase("null")) {
                holder.textOriginalPrice.setVisibility(View.VISIBLE);
                holder.textOriginalPrice.setText("\u20B9".concat(alLatestBooks.get(position).getListPrice()));
                holder.textOriginalPrice.setPaintFlags(holder.textOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.textOriginalPrice.setVisibility(View.GONE);
            }

            // The offer price follows the same rule. Otherwise the row reads "FREE" and the cart
            // button is hidden, so a free book can't be added to the cart.
            if (alLatestBooks.get(position).getOfferPrice() != null && !alLatestBooks.get(position).getOfferPrice().equalsIgnoreCase("0") && !alLatestBooks.get(position).getOfferPrice().equalsIgnoreCase("0.0") && !alLatestBooks.get(position).getOfferPrice().equalsIgnoreCase("null")) {
                holder.btnShopAddToCart.setVisibility(View.VISIBLE);
                holder.textOfferPrice.setVisibility(View.VISIBLE);
                holder.textOfferPrice.setText("\u20B9".concat(alLatestBooks.get(position).getOfferPrice()));
            } else {
                holder.textOfferPrice.setText("FREE");
                holder.btnShopAddToCart.setVisibility(View.GONE);
            }

            // The comparison uses the rendered text. For example, list "199" and offer "199" both
            // render as "₹199", so the struck-out price is set INVISIBLE, which keeps its space in
            // the layout.
            if (holder.textOfferPrice.getText().toString().equalsIgnoreCase(holder.textOriginalPrice.getText().toString())) {
                holder.textOriginalPrice.setVisibility(View.INVISIBLE);
            }

            // The position is captured when the row is bound. This is stable here because each
            // position has its own view type and holder.
            holder.librarybookitem.setOnClickListener(v -> {
                try {
                    activity.onBookClicked(alLatestBooks.get(position));
                }catch (Exception e){
                    e.printStackTrace();
                }
            });

            holder.imageBookCover.setOnClickListener(v -> {
                try {
                    activity.onBookClicked(alLatestBooks.get(position));
                }catch (Exception e){
                    e.printStackTrace();
                }
            });

            // The cart button's background, tint and label are set again on every bind rather than
            // only once in the holder.
            holder.btnShopAddToCartBg.setBackgroundResource(R.drawable.chat_refresh_btn_back);

            // The accent color is resolved from the icon's own context and applied to both the
            // icon and the label.
            int colorAccent = ContextCompat.getColor(holder.ivCartIcon.getContext(), R.color.wsColorAccent);
            holder.ivCartIcon.setColorFilter(colorAccent);
            holder.tvCartText.setTextColor(colorAccent);
            holder.tvCartText.setText("Add to cart");

            holder.btnShopAddToCart.setOnClickListener(v -> {
                try{
                    activity.onAddToCart(v,alLatestBooks.get(position));
                } catch (Exception e) {
                    Log.e("LatestBookAdapter", "onBindViewHolder: ",e );
                }
            });
            // A null, "null" or empty type hides the tag, so a recycled holder does not keep its
            // old text.
            if (alLatestBooks.get(position).getBookType()==null || alLatestBooks.get(position).getBookType().equalsIgnoreCase("null")){
                holder.bookTypeTag.setVisibility(View.GONE);
            } else if (!alLatestBooks.get(position).getBookType().isEmpty()){
                holder.bookTypeTag.setVisibility(View.VISIBLE);
                // The raw type string is passed through ProductTypes.toDisplayName before it is
                // shown.
                holder.bookTypeTag.setText(ProductTypes.toDisplayName(alLatestBooks.get(position).getBookType()));
            } else {
                holder.bookTypeTag.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception during binding is printed, and the row keeps whatever had been set
            // before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every row its own pool in RecyclerView, so
        // a holder bound for one position is never reused for another.
        return position;
    }

    public class RelatedBooksHolder extends RecyclerView.ViewHolder {

        private final ImageView imageBookCover;
        private final TextView textTitle;
        private final TextView textPublisher;
        private final TextView textOfferPrice;
        private final TextView textOriginalPrice;
        private final FrameLayout container;
        private final CardView librarybookitem;
        private final TextView bookTypeTag;
        private final CardView btnShopAddToCart;
        private final View btnShopAddToCartBg;
        private final ImageView ivCartIcon;
        private final TextView tvCartText;

        public RelatedBooksHolder(View itemView) {
            super(itemView);
            imageBookCover = itemView.findViewById(R.id.bookcoverimagelibrary);
            textTitle = itemView.findViewById(R.id.textBookTitle);
            textPublisher = itemView.findViewById(R.id.textPublisherName);
            textOfferPrice = itemView.findViewById(R.id.textOfferPrice);
            textOriginalPrice = itemView.findViewById(R.id.textOriginalPrice);
            container = itemView.findViewById(R.id.container_view);
            librarybookitem = itemView.findViewById(R.id.librarybookitemframe);
            bookTypeTag = itemView.findViewById(R.id.tv_book_type);
            btnShopAddToCart = itemView.findViewById(R.id.btnShopAddToCart);
            btnShopAddToCartBg = itemView.findViewById(R.id.btnShopAddToCartBg);
            ivCartIcon = itemView.findViewById(R.id.ivCartIcon);
            tvCartText = itemView.findViewById(R.id.tvCartText);
        }
    }
}
