/*
 * Binds a strip of book cards from a JSON array, and every card in one adapter instance uses the
 * same layout kind chosen at construction. The constructor converts fixed card sizes once through
 * Utils.calculateDPI. onCreateViewHolder inflates the layout that FlavorSettings gives for that
 * kind, and onBindViewHolder fills it from the JSON object at the same position. Seller and normal
 * cards both build a cover URL from ApiEndpoints.bookCoverUrl plus the item's coverImage and id.
 * They format prices with a rupee sign or "Free", label the book type and hand the URL to Glide
 * through loadImage, while top cards are inflated but get no data.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.views.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeCategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes with the same values HomeRecyclerAdapter passes in as itemType; the same
     * code also selects the layout in FlavorSettings.getItemLayout.
     */
    private static final int TOP_VIEW = 0;
    private static final int SELLER_VIEW = 1;
    private static final int NORMAL_VIEW = 2;
    private final Context context;
    private final JSONArray itemListArray;
    /**
     * The one view type for every position, since getItemViewType returns it unchanged, so all
     * holders of one adapter are of the same class.
     */
    private final int itemType;
    private final FlavorSettings flavorsSettingHelper;
    /**
     * Pixel sizes derived in the constructor from fixed dp values and reused on each bind: the
     * cover is 132 by 165, the backing card 295 by 121 with a 52 top margin.
     */
    private final int imageWidth;
    private final int imageHeight;
    private final int backCardHeight;
    private final int backCardWidth;
    private final int topMargin;

    HomeCategoryRecyclerAdapter(Context context, JSONArray itemListArray, int itemType) {
        this.context = context;
        this.itemListArray = itemListArray;
        this.itemType = itemType;
        flavorsSettingHelper = new FlavorSettings();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        imageWidth = Utils.calculateDPI(132, metrics);
        imageHeight = Utils.calculateDPI(165, metrics);

        backCardHeight = Utils.calculateDPI(121, metrics);
        backCardWidth = Utils.calculateDPI(295, metrics);
        topMargin = Utils.calculateDPI(52, metrics);
    }

    @Override
    public int getItemCount() {
        // Shows at most six cards: an array of 10 items gives 6, one of 4 gives 4, a null array
        // gives 0, and a TOP_VIEW strip gives exactly one card whatever the array holds.
        int size = 6;
        if (itemType == TOP_VIEW) {
            size = 1;
        } else if (itemListArray != null) {
            size = itemListArray.length() < 6 ? itemListArray.length() : 6;
        } else {
            size = 0;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        return itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // optJSONObject returns null for an index past the end or a non-object entry, and then the
        // holder is left as inflated or as its last bind left it.
        JSONObject object = null;
        if (itemListArray != null) {
            object = itemListArray.optJSONObject(position);
        }
        if (object != null) {
            // Example: coverImage "a.jpg" and id "42" append "&fileName=a.jpg&id=42" to the
            // endpoint; a missing key adds an empty value because optString returns "" for it.
            String imageUrl = ApiEndpoints.bookCoverUrl + "&fileName=" + object.optString("coverImage") + "&id=" + object.optString("id");
            if (holder instanceof HomeCategoryRecyclerAdapter.SellerViewHolder) {
                HomeCategoryRecyclerAdapter.SellerViewHolder sellerHolder = (HomeCategoryRecyclerAdapter.SellerViewHolder) holder;
                // The cast requires the cover card's parent to be a RelativeLayout; the size is
                // written into these params here and applied by setLayoutParams after the text is
                // filled.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sellerHolder.imageCardView.getLayoutParams();
                params.height = imageHeight;
                params.width = imageWidth;
                sellerHolder.bookOfrPriceTxt.setText(object.optString("offerPrice"));
                sellerHolder.bookPriceTxt.setText(object.optString("listPrice"));
                // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the existing paint flags and strikes the
                // list price through.
                sellerHolder.bookPriceTxt.setPaintFlags(sellerHolder.bookPriceTxt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                sellerHolder.bookTitleTxt.setText(object.optString("title"));
                sellerHolder.publisherNameTxt.setText(object.optString("publisher"));

                // Type labelling is skipped for the string "null" and for "eBook+", which leaves
                // ribbon text and visibility from the layout or the previous bind. "print" hides
                // both the offer price and the ribbon, and "ebook" (trimmed, any case) shows the
                // ebook label. Any other value, an empty one included, is shown as-is.
                if (!(object.optString("bookType") == null) && !object.optString("bookType").equalsIgnoreCase("null") &&
                        !object.optString("bookType").equalsIgnoreCase("eBook+")) {
                    if (object.optString("bookType").equalsIgnoreCase("print")) {
                        sellerHolder.booktypeRibbonTxt.setText(R.string.print_book);
                        sellerHolder.bookOfrPriceTxt.setVisibility(View.GONE);
                        sellerHolder.booktypeRibbonTxt.setVisibility(View.GONE);
                    } else if (object.optString("bookType").trim().equalsIgnoreCase("ebook")) {
                        sellerHolder.booktypeRibbonTxt.setText(R.string.wsebook);
                        sellerHolder.bookOfrPriceTxt.setVisibility(View.VISIBLE);
                        sellerHolder.booktypeRibbonTxt.setVisibility(View.VISIBLE);
                    } else {
                        sellerHolder.booktypeRibbonTxt.setText(object.optString("bookType"));
                        sellerHolder.bookOfrPriceTxt.setVisibility(View.VISIBLE);
                        sellerHolder.booktypeRibbonTxt.setVisibility(View.VISIBLE);
                    }
                }

                RelativeLayout.LayoutParams backCardViewLayoutParams = (RelativeLayout.LayoutParams) sellerHolder.backCardViewLayout.getLayoutParams();
                backCardViewLayoutParams.height = (backCardHeight);
                backCardViewLayoutParams.width = (backCardWidth);
                backCardViewLayoutParams.topMargin = (topMargin);

                // Offer price formatting: "199" becomes "₹ 199" with the struck list price shown,
                // "null" or "0.0" becomes "Free" with the list price hidden, and an empty value
                // clears the text. This replaces the raw offer text set earlier in the bind.
                if (!object.optString("offerPrice").equals("")) {
                    if (!object.optString("offerPrice").equalsIgnoreCase("null") && !object.optString("offerPrice").equalsIgnoreCase("0.0")) {
                        sellerHolder.bookOfrPriceTxt.setText("\u20B9 " + object.optString("offerPrice"));
                        sellerHolder.bookPriceTxt.setVisibility(View.VISIBLE);
                    } else {
                        sellerHolder.bookOfrPriceTxt.setText("Free");
                        sellerHolder.bookPriceTxt.setVisibility(View.GONE);
                        sellerHolder.bookOfrPriceTxt.setTypeface(Typeface.DEFAULT);
                    }
                } else {
                    sellerHolder.bookOfrPriceTxt.setText("");
                }

                // Moves the ribbon to the front of its parent so it draws over the cover card.
                sellerHolder.ribbonLayout.bringToFront();
                sellerHolder.imageCardView.setLayoutParams(params);
                loadImage(sellerHolder.bookCoverImageView, imageUrl);

            } else if (holder instanceof HomeCategoryRecyclerAdapter.NormalViewHolder) {
                HomeCategoryRecyclerAdapter.NormalViewHolder normalViewHolder = (HomeCategoryRecyclerAdapter.NormalViewHolder) holder;
                // New params sized to the cover dimensions replace whatever the placeholder card
                // had, and they are applied at the end of this branch.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                if (object.has("title") && !object.optString("title").equals("")) {
                    normalViewHolder.mBookName.setText(object.optString("title"));
                    normalViewHolder.mBookName.setVisibility(View.VISIBLE);
                } else {
                    // The title is hidden when missing; the other branch makes it visible
                    // again for a recycled holder.
                    normalViewHolder.mBookName.setVisibility(View.GONE);
                }

                // A list price is shown struck through with a rupee sign, so "250" becomes "₹
                // 250"; the string "null" hides it.
                if (object.has("listPrice") && !object.optString("listPrice").equals("0.0")) {
                    if (!object.optString("listPrice").equalsIgnoreCase("null") && !object.optString("listPrice").equalsIgnoreCase("0.0")) {
                        normalViewHolder.mOldPrice.setText("\u20B9 " + object.optString("listPrice"));
                        normalViewHolder.mOldPrice.setVisibility(View.VISIBLE);
                        normalViewHolder.mOldPrice.setPaintFlags(normalViewHolder.mOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        normalViewHolder.mOldPrice.setVisibility(View.GONE);
                    }
                }

                // Same offer-price rules as the seller card, except that the list price keeps the
                // visibility set above instead of being hidden for a free book.
                if (!object.optString("offerPrice").equals("")) {
                    if (!object.optString("offerPrice").equalsIgnoreCase("null") && !object.optString("offerPrice").equalsIgnoreCase("0.0")) {
                        normalViewHolder.mNewPrice.setText("\u20B9 " + object.optString("offerPrice"));
                    } else {
                        normalViewHolder.mNewPrice.setText("Free");
                        normalViewHolder.mNewPrice.setTypeface(Typeface.DEFAULT);
                    }
                } else {
                    normalViewHolder.mNewPrice.setText("");
                }

                // a missing rating comes back from optString as an empty string
                if (object.optString("rating").equalsIgnoreCase("null") || object.optString("rating").isEmpty()) {
                    normalViewHolder.mBookRating.setVisibility(View.GONE);
                    normalViewHolder.mBookRatingCount.setVisibility(View.GONE);
                } else {
                    normalViewHolder.mBookRating.setVisibility(View.VISIBLE);
                    // The rating must parse as a float and is rounded to whole stars, so "3.6"
                    // sets 4 stars and shows "(4)" as the count text.
                    normalViewHolder.mBookRating.setNumStars(Math.round(Float.valueOf(object.optString("rating"))));
                    normalViewHolder.mBookRatingCount.setVisibility(View.VISIBLE);
                    normalViewHolder.mBookRatingCount.setText("(" + Math.round(Float.valueOf(object.optString("rating"))) + ")");
                }
                // Chapter price views are hidden on every bind for this card kind.
                normalViewHolder.chapterDisplayPrice.setVisibility(View.GONE);
                normalViewHolder.chapterPricetextshop.setVisibility(View.GONE);
                normalViewHolder.chapterLabel.setVisibility(View.GONE);

                normalViewHolder.ribbonLayout.bringToFront();
                // Same type labelling as the seller card, with two more named types, "test" and
                // "course". Here "print" hides the offer price and the price label rather than the
                // ribbon.
                if (!(object.optString("bookType") == null) && !object.optString("bookType").equalsIgnoreCase("null") &&
                        !object.optString("bookType").equalsIgnoreCase("eBook+")) {
                    if (object.optString("bookType").equalsIgnoreCase("print")) {
                        normalViewHolder.bookTypeLabel.setText(R.string.print_book);
                        normalViewHolder.mNewPrice.setVisibility(View.GONE);
                        normalViewHolder.bookPriceLabel.setVisibility(View.GONE);
                    } else if (object.optString("bookType").trim().equalsIgnoreCase("ebook")) {
                        normalViewHolder.bookTypeLabel.setText(R.string.wsebook);
                        normalViewHolder.mNewPrice.setVisibility(View.VISIBLE);
                        normalViewHolder.bookPriceLabel.setVisibility(View.VISIBLE);
                    } else if (object.optString("bookType").trim().equalsIgnoreCase("test")) {
                        normalViewHolder.bookTypeLabel.setText(R.string.test);
                        normalViewHolder.mNewPrice.setVisibility(View.VISIBLE);
                        normalViewHolder.bookPriceLabel.setVisibility(View.VISIBLE);
                    } else if (object.optString("bookType").trim().equalsIgnoreCase("course")) {
                        normalViewHolder.bookTypeLabel.setText(R.string.course);
                        normalViewHolder.mNewPrice.setVisibility(View.VISIBLE);
                        normalViewHolder.bookPriceLabel.setVisibility(View.VISIBLE);
                    } else {
                        normalViewHolder.bookTypeLabel.setText(object.optString("bookType"));
                        normalViewHolder.mNewPrice.setVisibility(View.VISIBLE);
                        normalViewHolder.bookPriceLabel.setVisibility(View.VISIBLE);
                    }
                }

                // A publisher of "null", or a missing publisher key, leaves the previous text in
                // place.
                if (object.has("publisher")) {
                    if (!object.optString("publisher").equalsIgnoreCase("null")) {
                        normalViewHolder.publisherNameTxt.setText(object.optString("publisher"));
                    }
                }

                // The params built at the start of this branch take effect here, before the cover
                // load starts.
                normalViewHolder.imageContainerCardView.setLayoutParams(params);
                loadImage(normalViewHolder.mBookCover, imageUrl);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Any view type other than TOP_VIEW and SELLER_VIEW falls through to the normal card. The
        // layout resource comes from FlavorSettings for the raw view type, so the ids each holder
        // looks up have to exist in that layout.
        switch (viewType) {
            case TOP_VIEW:
                view = LayoutInflater.from(context).inflate(flavorsSettingHelper.getItemLayout(viewType), parent, false);
                holder = new HomeCategoryRecyclerAdapter.TopViewHolder(view);
                break;
            case SELLER_VIEW:
                view = LayoutInflater.from(context).inflate(flavorsSettingHelper.getItemLayout(viewType), parent, false);
                holder = new HomeCategoryRecyclerAdapter.SellerViewHolder(view);
                break;
            default:
            case NORMAL_VIEW:
                view = LayoutInflater.from(context).inflate(flavorsSettingHelper.getItemLayout(viewType), parent, false);
                holder = new HomeCategoryRecyclerAdapter.NormalViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Ties the Glide request to the image view's context. The placeholder shows while loading and
     * also replaces a failed load, and DiskCacheStrategy.RESOURCE keeps the decoded, transformed
     * image on disk rather than the raw download.
     */
    private void loadImage(ImageView imageView, String imageUrl) {
        Glide.with(imageView.getContext())
                .load(imageUrl).placeholder(R.drawable.book_cover_placeholder).error(R.drawable.book_cover_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView);
    }

    /**
     * Seller card views, looked up once per inflated layout so that rebinds reuse them.
     */
    private class SellerViewHolder extends RecyclerView.ViewHolder {
        TextView bookTitleTxt, publisherNameTxt, booktypelabel, bookPriceTxt, bookOfrPriceTxt, booktypeRibbonTxt;
        RelativeLayout ribbonLayout;
        ImageView bookCoverImageView;
        LinearLayout bookTxtLayout, backCardViewLayout;
        CardView imageCardView;

        SellerViewHolder(View itemView) {
            super(itemView);
            bookTitleTxt = itemView.findViewById(R.id.bookTitleTxt);
            publisherNameTxt = itemView.findViewById(R.id.publisherNameTxt);
            booktypelabel = itemView.findViewById(R.id.booktypelabel);
            bookPriceTxt = itemView.findViewById(R.id.bookPriceTxt);
            bookOfrPriceTxt = itemView.findViewById(R.id.bookOfrPriceTxt);
            bookCoverImageView = itemView.findViewById(R.id.bookCoverImageView);
            imageCardView = itemView.findViewById(R.id.imageCardView);
            ribbonLayout = itemView.findViewById(R.id.ribbonLayout);
            booktypeRibbonTxt = itemView.findViewById(R.id.booktypeRibbonTxt);
            bookTxtLayout = itemView.findViewById(R.id.bookTxtLayout);
            backCardViewLayout = itemView.findViewById(R.id.backCardViewLayout);
        }
    }

    /**
     * Normal card views, whose field names differ from their layout ids: for example, mBookName is
     * booknametextshop and imageContainerCardView is placeHolderCardView.
     */
    private class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView mBookName, mOldPrice, mNewPrice, mBookRatingCount, chapterPricetextshop, chapterLabel, chapterDisplayPrice, publisherNameTxt, bookTypeLabel, bookPriceLabel;
        ImageView mBookCover;
        RatingBar mBookRating;
        CardView imageContainerCardView;
        RelativeLayout ribbonLayout;

        NormalViewHolder(View itemView) {
            super(itemView);
            mBookName = itemView.findViewById(R.id.booknametextshop);
            mOldPrice = itemView.findViewById(R.id.bookoldpricetextshop);
            mNewPrice = itemView.findViewById(R.id.bookpricetextshop);
            mBookRatingCount = itemView.findViewById(R.id.bookratingcountshop);
            mBookCover = itemView.findViewById(R.id.bookcoverimageshop);
            mBookRating = itemView.findViewById(R.id.bookratingshop);
            imageContainerCardView = itemView.findViewById(R.id.placeHolderCardView);
            chapterPricetextshop = itemView.findViewById(R.id.chapterPricetextshop);
            chapterLabel = itemView.findViewById(R.id.chapterPriceLabel);
            chapterDisplayPrice = itemView.findViewById(R.id.chapterDisplayPriceTxt);
            publisherNameTxt = itemView.findViewById(R.id.publisherNameTxt);
            bookTypeLabel = itemView.findViewById(R.id.booktypelabel);
            ribbonLayout = itemView.findViewById(R.id.ribbonLayout);
            bookPriceLabel = itemView.findViewById(R.id.bookPriceLabel);
        }
    }

    /**
     * Holds no view references because onBindViewHolder fills nothing for top cards.
     */
    private class TopViewHolder extends RecyclerView.ViewHolder {
        TopViewHolder(View itemView) {
            super(itemView);
        }
    }
}
