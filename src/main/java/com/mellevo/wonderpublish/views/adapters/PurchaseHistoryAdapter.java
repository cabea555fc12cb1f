/*
 * Shows a purchase history as dated sections with sticky headers on top of SectioningAdapter. Each
 * section header shows its purchase date, and each item row shows one purchase. setEntries fills
 * the shared sections list, and every count and bind method reads that list, so no rows appear
 * until it has been called. Item binding fills in the cover, title, publisher, prices, discount,
 * payment id, order id and unlocked chapters, and shows or hides the row borders by position. A
 * per-row popup menu has a help entry that opens an email chooser addressed to the support
 * address, with the book title as the subject.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.PurchaseHistoryModel;
import com.android.wslibrary.models.PurchaseHistorySectionModel;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.Utils;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class PurchaseHistoryAdapter extends SectioningAdapter {

    private final Context context;
    private final DisplayMetrics metrics;
    private final int cornerRadius;
    private final int imageWidth;
    private final int imageHeight;
    /**
     * historyList keeps a reference to the caller's list, while sections holds its own copy of the
     * elements. Changes the caller makes to the list later only show up after another setEntries
     * call.
     */
    List<PurchaseHistorySectionModel> historyList;
    ArrayList<PurchaseHistorySectionModel> sections = new ArrayList<>();



    /**
     * Construct a PurchaseHistoryAdapter
     *
     * @param context the android context this adapter will be used in (for resource lookups)
     */
    public PurchaseHistoryAdapter(Context context) {
        this.context = context;
        this.metrics = context.getResources().getDisplayMetrics();
        // These sizes are worked out once from the display metrics through Utils.calculateDPI. The
        // cover width and height are then applied to every item row.
        this.cornerRadius = Utils.calculateDPI(4, metrics);
        this.imageWidth = Utils.calculateDPI(64, metrics);
        this.imageHeight = Utils.calculateDPI(80, metrics);
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // Each PurchaseHistoryModel in a section's purchase list becomes one row, so the item
        // count is that list's size.
        return sections.get(sectionIndex).getPurchaseHistoryList().size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section gets a purchase-date header and none gets a footer, so the header create
        // and bind methods run once per section.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View headerView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.test_gen_chap_header, parent, false);
        return new HeaderViewHolder(headerView);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int flattenedAdapterPosition) {
        // The model is final so the menu click listener below can capture this row's purchase.
        final PurchaseHistoryModel model = sections.get(sectionIndex).getPurchaseHistoryList().get(itemIndex);
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // The bottom border is hidden only on the very last row of the whole list. For example,
        // with two sections of 3 and 2 items, only section 1, item 1 hides it.
        if (sectionIndex + 1 == sections.size() &&
                itemIndex + 1 == sections.get(sectionIndex).getPurchaseHistoryList().size()) {
            holder.bottomBorder.setVisibility(View.GONE);
        } else {
            holder.bottomBorder.setVisibility(View.VISIBLE);
        }
        // Only the first row under each header shows a top border. The visibility is set in both
        // branches because holders are recycled between positions.
        if (itemIndex == 0) {
            holder.topBorder.setVisibility(View.VISIBLE);
        } else {
            holder.topBorder.setVisibility(View.GONE);
        }

        com.bumptech.glide.Glide.with(context).load(model.getImageUrl())
                .into(holder.bookImageView);
        holder.bookTitleTxt.setText(model.getTitle());
        holder.authorbookTitleTxt.setText(model.getPublisherName());
        holder.priceTxt.setText(model.getPrice());
        // This changes the existing layout params object in place, so the cover always takes the
        // fixed size computed in the constructor.
        holder.bookImageView.getLayoutParams().width = imageWidth;
        holder.bookImageView.getLayoutParams().height = imageHeight;
        // The discount row appears only for a non-null, non-empty amount other than "0" or "0.0".
        // For example, "50" shows "₹ 50".
        if (model.getDiscountAmount() != null && !model.getDiscountAmount().isEmpty() && !"0".equalsIgnoreCase(model.getDiscountAmount()) && !"0.0".equalsIgnoreCase(model.getDiscountAmount())){
            holder.llDiscountAmount.setVisibility(View.VISIBLE);
            holder.tvDiscountAmt.setText("₹ " + model.getDiscountAmount());
        } else {
            holder.llDiscountAmount.setVisibility(View.GONE);
            // The text is cleared as well as hidden so that a recycled holder does not keep an
            // earlier row's amount.
            holder.tvDiscountAmt.setText("");
        }
        // Any one condition marks the row as a free book. The paid amount comparisons accept a
        // null paid amount without throwing.
        if(model.getPaymentId() == null || model.getPaymentId().equalsIgnoreCase("null") || "0".equals(model.getPaidAmount()) ||
                "0.0".equals(model.getPaidAmount()) || model.getPaymentId().contains("freebook")){
            holder.paymentIdTxt.setText("Free Book");
            holder.paidAmountTxt.setText("Free Book");
        }else {
            // For a paid purchase, the payment id is shown as given, and the paid amount is shown
            // with a rupee sign in front.
            holder.paymentIdTxt.setText(model.getPaymentId());
            holder.paidAmountTxt.setText("₹ " + model.getPaidAmount());
        }
        holder.orderIdTxt.setText(model.getPurchaseId());
        // The chapters line is hidden when the value is null, the text "null", or "0". For
        // example, "3" shows "Chapters unlocked: 3".
        if(model.getBoughtChapters() == null || model.getBoughtChapters().equalsIgnoreCase("null") || model.getBoughtChapters().equals("0")){
            holder.chapterUnlockedTxt.setVisibility(View.GONE);
        } else {
            holder.chapterUnlockedTxt.setVisibility(View.VISIBLE);
            holder.chapterUnlockedTxt.setText("Chapters unlocked: " + model.getBoughtChapters());
        }
        // Builds the cover URL from the image base URL, with the file name and book id added as
        // query parameters. This load targets the same image view as the one above, so Glide
        // replaces that earlier request for the view.
        String url = ApiEndpoints.imageBaseUrl + "&fileName=" + model.getImageUrl() + "&id=" + model.getBookId();
        com.bumptech.glide.Glide.with(context).load(url)
                .into(holder.bookImageView);

        // The listener is set on every bind, which replaces the one a recycled holder had for an
        // earlier row.
        holder.moreOptionsIc.setOnClickListener(v -> {

            PopupMenu popup = new PopupMenu(this.context, holder.moreOptionsIc);
            popup.inflate(R.menu.history_options_menu);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the help item does anything. The method returns false in every case, so
                    // the click is reported as not consumed.
                    if(item.getItemId() == R.id.helpOption) {
                        String emailId = context.getResources().getString(R.string.support_email);
                        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                        // email addresses.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", emailId, null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
                        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    }
                    return false;
                }
            });
            popup.show();

        });
    }

    public void setEntries(List<PurchaseHistorySectionModel> purchaseSectionModels) {
        historyList = purchaseSectionModels;
        // The list is cleared first so that entries from the previous call do not remain. The
        // notify call then refreshes every section at once.
        sections.clear();
        for (PurchaseHistorySectionModel purchaseSectionModel : historyList) {
            sections.add(purchaseSectionModel);
        }
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.purchase_history_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        // The header text is the section's purchase date.
        String header = sections.get(sectionIndex).getPurchasedDate();
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        // This cast holds only while the title view's parent in the header layout is a
        // LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.titleTextView.getLayoutParams();
        // setMargins takes pixels, so every header gets a top margin of 20 pixels. It is set again
        // on each bind.
        params.setMargins(0, 20, 0, 0);
        holder.titleTextView.setLayoutParams(params);
        holder.titleTextView.setText(header);
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // Sticky headers need a ghost header; a plain view without an xml layout is enough.
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(view);
    }

    // ===== ITEM VIEW HOLDER ==========================================================================================================

    private class ItemViewHolder extends SectioningAdapter.ItemViewHolder {

        // ui controls
        private final ImageView bookImageView;
        private final ImageView moreOptionsIc;
        private final TextView bookTitleTxt;
        private final TextView authorbookTitleTxt;
        private final TextView priceTxt;
        private final TextView paymentIdTxt;
        private final TextView paidAmountTxt;
        private final TextView chapterUnlockedTxt;
        private final TextView orderIdTxt;
        private final View bottomBorder;
        private final View topBorder;
        private final LinearLayout llDiscountAmount;
        private final TextView tvDiscountAmt;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once per holder, so binding does not repeat the findViewById
            // calls.
            bookImageView       = (ImageView) itemView.findViewById(R.id.bookImageView);
            moreOptionsIc = (ImageView) itemView.findViewById(R.id.moreOptionsIc);
            bookTitleTxt       = (TextView) itemView.findViewById(R.id.bookTitleTxt);
            authorbookTitleTxt = (TextView) itemView.findViewById(R.id.authorbookTitleTxt);
            priceTxt           = (TextView) itemView.findViewById(R.id.bookPriceTxt);
            paymentIdTxt       = (TextView) itemView.findViewById(R.id.paymentIdTxt);
            paidAmountTxt      = (TextView) itemView.findViewById(R.id.paidAmountTxt);
            chapterUnlockedTxt = (TextView) itemView.findViewById(R.id.chapterUnlockedTxt);
            orderIdTxt         = (TextView) itemView.findViewById(R.id.orderIdTxt);
            bottomBorder       = itemView.findViewById(R.id.bottomBorder);
            topBorder          = itemView.findViewById(R.id.topBorder);
            llDiscountAmount   = itemView.findViewById(R.id.llDiscountAmount);
            tvDiscountAmt      = itemView.findViewById(R.id.tvDiscountAmt);
        }

    }

    // ===== HEADER VIEW HOLDER ==========================================================================================================

    private class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        TextView titleTextView;


        public HeaderViewHolder(View view) {
            super(view);

            // The header holder keeps just the title view that onBindHeaderViewHolder fills with
            // the date.
            titleTextView = (TextView) view.findViewById(R.id.testGenChapterHeader);
        }

    }

}
