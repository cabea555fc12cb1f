/*
 * Feeds a RecyclerView with store rows built from a list of WonderBook entries, where each entry
 * is drawn as a book card, a timed test-series card, or, for a null entry, a shimmering loading
 * row. getItemViewType picks the row kind, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it from mBookList, which is the caller's own list held by reference. The
 * Filter rewrites that same list in place from a saved full copy. Test cards compare their start
 * and end dates with ServerTimeHelper's server time to show a day count, a per-second countdown or
 * a results state. purchasedBookIds and the library flag change labels on the next bind, and cover
 * sizes come from the screen density read once in the constructor.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.util.ServerTimeHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.webinterface.TestButtonListener;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class ShopRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Row kinds returned by getItemViewType; onCreateViewHolder treats any value other than 0 and
     * 2 as the loader row.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADER = 1;
    private static final int VIEW_TYPE_TEST = 2;

    private final Context mContext;
    /**
     * Stored without copying, so the filter's clear and addAll change the caller's list too; a
     * null entry in it is a loader row.
     */
    private final List<WonderBook> mBookList;
    /**
     * A book whose getID() is in this list shows "Purchased" instead of its prices. It starts
     * empty and must stay non-null, since every book bind calls contains on it.
     */
    private List<String> purchasedBookIds;

    /**
     * Full copy of the books, taken on the first search of 3 or more characters, so each search
     * runs over every book and a short pattern can restore them. It stays null until then.
     */
    private List<WonderBook> mFilteredBookList;

    private TestButtonListener testBtnCallback;

    /**
     * When true, test buttons read "Registered" or "Start Test", and a test that has not started
     * gets a disabled button.
     */
    private boolean isLibrary;

    /**
     * Cover card size in pixels, set by calculateDPI; all three keep their default of 0 when the
     * context is null or the density is below 120.
     */
    private int imageWidth, imageHeight, cornerRadius;
    /**
     * Status codes passed to getPriceTxt: before the start time, after the end time, and between
     * the two.
     */
    private static final int BEFORE_TIME = -1, AFTER_END = 1, ON_TIME = 0;

    /**
     * Keeps the caller's list itself and starts with an empty purchased list.
     */
    public ShopRecyclerViewAdapter(Context context, List<WonderBook> bookList) {
        mContext = context;
        mBookList = bookList;

        purchasedBookIds = new ArrayList<>();

        // Without a context the density can't be read, so the cover size stays 0 by 0.
        if (mContext != null) {
            calculateDPI();
        }
        ServerTimeHelper.getInstance().refreshAndLogTime();
    }

    /**
     * Maps the density to a fixed cover size with a 4:5 width-to-height ratio; for example 320 dpi
     * falls in 281 to 400 and gives 328 by 410 px. The cast of 307.5 truncates it to 307. A
     * density below 120 matches no branch and leaves the fields unchanged.
     */
    private void calculateDPI() {
        int dpi = mContext.getResources().getDisplayMetrics().densityDpi;
        if(dpi >= 120 && dpi <= 200) {
            imageWidth = 164;
            imageHeight = 205;
            cornerRadius = 4;
        } else if(dpi >= 201 && dpi <= 280) {
            imageWidth = (int) 246.0;
            imageHeight = (int) 307.5;
            cornerRadius = 6;
        } else if(dpi >= 281 && dpi <= 400) {
            imageWidth = 328;
            imageHeight = 410;
            cornerRadius = 8;
        } else if(dpi >= 401 && dpi <= 540) {
            imageWidth = 492;
            imageHeight = 615;
            cornerRadius = 12;
        } else if(dpi >= 541) {
            imageWidth = 656;
            imageHeight = 820;
            cornerRadius = 16;
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; the Filter class runs performFiltering on a worker
        // thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // A pattern shorter than 3 characters does not search. It only restores the full
                // copy, and only when the shown list is smaller than that copy.
                String filterPattern = charSequence.toString();
                List<WonderBook> newList = null;
                if (!filterPattern.isEmpty() && filterPattern.length() >= 3) {
                    // The copy is taken again when none exists yet or when mBookList has grown
                    // past it. For example, a 20-book copy is replaced once 40 books are on screen
                    // after another page is appended. While mBookList holds search results it is
                    // smaller, so the copy is kept.
                    if (mFilteredBookList == null || mBookList.size() > mFilteredBookList.size()) {
                        mFilteredBookList = new ArrayList<>();
                        mFilteredBookList.addAll(mBookList);
                    }

                    // The matches are collected here and written into mBookList, the list the
                    // adapter displays, on the main thread. The matches are always drawn from the
                    // full copy, so each new pattern searches every book, not the previous results.
                    newList = new ArrayList<>();
                    // Matching ignores case and checks the title, author and offer price, so "499"
                    // also finds books offered at 499. Null entries, the loader rows, never match
                    // and drop out of the results.
                    for (WonderBook wonderBook : mFilteredBookList) {
                        if (wonderBook != null && (wonderBook.getTitle().toLowerCase().contains(filterPattern.toLowerCase()) ||
                            wonderBook.getAuthor().toLowerCase().contains(filterPattern.toLowerCase()) ||
                            wonderBook.getOfferPrice().toLowerCase().contains(filterPattern.toLowerCase()))) {

                            newList.add(wonderBook);
                        }
                    }
                } else if (mFilteredBookList != null && mFilteredBookList.size() > mBookList.size()) {
                    newList = new ArrayList<>(mFilteredBookList);
                }
                // The new contents, or null when mBookList stays as it is, are handed to
                // publishResults.
                FilterResults results = new FilterResults();
                results.values = newList;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                List<WonderBook> newList = (List<WonderBook>) filterResults.values;
                // The new contents and the refresh are applied together, at once, so the next
                // pattern is filtered against the list shown.
                if (newList != null) {
                    // Clearing and refilling keeps the same list object, the one the caller passed
                    // in, rather than swapping in a new one.
                    mBookList.clear();
                    mBookList.addAll(newList);
                }
                // Runs even when newList is null, so every filter call rebinds all rows.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mBookList == null? 0: mBookList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list stands for the loading row at that position, and a book with a
        // test start date is a test series, shown as a test card.
        if (mBookList.get(position) == null) {
            return VIEW_TYPE_LOADER;
        }
        String testStartDate = mBookList.get(position).getTestStartDate();
        // The text "null", in any case, counts as no start date, just like null or an empty
        // string.
        return (testStartDate != null && !testStartDate.isEmpty() && !testStartDate.equalsIgnoreCase("null"))? VIEW_TYPE_TEST: VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are reused across books, so most branches below set visibility both ways rather
        // than only hiding.
        if(holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // Set text

            if (!mBookList.get(position).getTitle().equals("")) {
                itemHolder.mBookName.setText(mBookList.get(position).getTitle());
                itemHolder.mBookName.setVisibility(View.VISIBLE);
            } else {
                itemHolder.mBookName.setVisibility(View.GONE);
            }

            // Set price

            if (!purchasedBookIds.contains(mBookList.get(position).getID())) {
                // An empty list price leaves the old-price view exactly as the recycled holder
                // left it. "null" and "0.0" hide it, and a real price makes it visible again.
                if (!mBookList.get(position).getListPrice().equals("")) {
                    if(mBookList.get(position).getListPrice().equalsIgnoreCase("null") || mBookList.get(position).getListPrice().equalsIgnoreCase(("0.0"))) {
                        itemHolder.mOldPrice.setVisibility(View.GONE);
                    } else {
                        String rupeeString = "₹ " + mBookList.get(position).getListPrice();
                        itemHolder.mOldPrice.setVisibility(View.VISIBLE);
                        itemHolder.mOldPrice.setText(rupeeString);
                        itemHolder.mOldPrice.setPaintFlags(itemHolder.mOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }

                // "null" and "0.0" show "Free" in normal weight, and a real price such as "250"
                // shows "₹ 250" in bold. An empty offer price blanks the text.
                if (!mBookList.get(position).getOfferPrice().equals("")) {
                    if(mBookList.get(position).getOfferPrice().equalsIgnoreCase("null") || mBookList.get(position).getOfferPrice().equalsIgnoreCase(("0.0"))) {
                        itemHolder.mNewPrice.setText("Free");
                        itemHolder.mNewPrice.setTypeface(Typeface.DEFAULT);
                    } else {
                        String rupeeString = "₹ " + mBookList.get(position).getOfferPrice();
                        itemHolder.mNewPrice.setText(rupeeString);
                        itemHolder.mNewPrice.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                } else {
                    itemHolder.mNewPrice.setText("");
                }
            } else {
                itemHolder.mOldPrice.setVisibility(View.GONE);
                itemHolder.mNewPrice.setText("Purchased");
                itemHolder.mNewPrice.setTypeface(Typeface.DEFAULT_BOLD);
            }


            // Set rating
            if(mBookList.get(position).getStoreRating().equalsIgnoreCase("null")) {
                itemHolder.mBookRating.setVisibility(View.GONE);
                itemHolder.mBookRatingCount.setVisibility(View.GONE);
            } else {
                itemHolder.mBookRating.setVisibility(View.VISIBLE);
                itemHolder.mBookRating.setNumStars(5);
                if (!mBookList.get(position).getStoreRating().isEmpty()) {
                    itemHolder.mBookRating.setRating(Math.round(Float.valueOf(mBookList.get(position).getStoreRating())));
                    itemHolder.mBookRatingCount.setVisibility(View.VISIBLE);
                    itemHolder.mBookRatingCount.setText("(" + Math.round(Float.valueOf(mBookList.get(position).getStoreRating())) + ")");
                } else {
                    itemHolder.mBookRating.setVisibility(View.GONE);
                    itemHolder.mBookRatingCount.setVisibility(View.GONE);
                }
            }

            //set chapter price
            if (!mBookList.get(position).getChapterDisplayPrice().isEmpty() && !mBookList.get(position).getChapterDisplayPrice().equalsIgnoreCase("null")) {
                String rupeeString = "₹ " + mBookList.get(position).getChapterDisplayPrice();
                itemHolder.chapterDisplayPrice.setVisibility(View.VISIBLE);
                itemHolder.chapterDisplayPrice.setText(rupeeString);
                itemHolder.chapterDisplayPrice.setPaintFlags(itemHolder.mOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                itemHolder.chapterDisplayPrice.setVisibility(View.GONE);
            }
            if (!mBookList.get(position).getChapterSellPrice().isEmpty() && !mBookList.get(position).getChapterSellPrice().equalsIgnoreCase("null")) {
                String rupeeString = "₹ " + mBookList.get(position).getChapterSellPrice();
                itemHolder.chapterPricetextshop.setText(rupeeString);
                itemHolder.chapterPricetextshop.setVisibility(View.VISIBLE);
                itemHolder.chapterLabel.setVisibility(View.VISIBLE);
            } else {
                itemHolder.chapterPricetextshop.setVisibility(View.GONE);
                itemHolder.chapterLabel.setVisibility(View.GONE);
            }

            // Moves the ribbon to the top of its parent's drawing order so its siblings don't draw
            // over it.
            itemHolder.ribbonLayout.bringToFront();

            // Only "print" and "ebook" (trimmed, any case) get their own label; null, "null",
            // "eBook+" and any other value fall back to the eBook+ label. A print book hides the
            // offer price and its label, so even "Purchased" is not seen on it.
            if (mBookList.get(position).getBookType() != null && !mBookList.get(position).getBookType().equalsIgnoreCase("null")) {
                if (!mBookList.get(position).getBookType().equalsIgnoreCase("eBook+")) {
                    if (mBookList.get(position).getBookType().equalsIgnoreCase("print")) {
                        itemHolder.bookTypeLabel.setText(R.string.print_book);
                        itemHolder.mNewPrice.setVisibility(View.GONE);
                        itemHolder.bookPriceLabel.setVisibility(View.GONE);
                    } else {
                        if (mBookList.get(position).getBookType().trim().equalsIgnoreCase("ebook")) {
                            itemHolder.bookTypeLabel.setText(mContext.getResources().getString(R.string.wsebook));
                            itemHolder.mNewPrice.setVisibility(View.VISIBLE);
                            itemHolder.bookPriceLabel.setVisibility(View.VISIBLE);

                        } else {
                            itemHolder.bookTypeLabel.setText(mContext.getResources().getString(R.string.ws_ebookPlus));
                            itemHolder.mNewPrice.setVisibility(View.VISIBLE);
                            itemHolder.bookPriceLabel.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    itemHolder.bookTypeLabel.setText(mContext.getResources().getString(R.string.ws_ebookPlus));
                    itemHolder.mNewPrice.setVisibility(View.VISIBLE);
                    itemHolder.bookPriceLabel.setVisibility(View.VISIBLE);
                }
            } else {
                itemHolder.bookTypeLabel.setText(mContext.getResources().getString(R.string.ws_ebookPlus));
                itemHolder.mNewPrice.setVisibility(View.VISIBLE);
                itemHolder.bookPriceLabel.setVisibility(View.VISIBLE);
            }

            // When the chapter type or author is "null", the text is cleared.
            if (!mBookList.get(position).getChapterType().equalsIgnoreCase("null")) {
                // Chapter type is upper-cased, so "chapter" shows as "CHAPTER".
                itemHolder.chapterLabel.setText(mBookList.get(position).getChapterType().toUpperCase());
            } else {
                itemHolder.chapterLabel.setText("");
            }
            if (!mBookList.get(position).getAuthor().equalsIgnoreCase("null")) {
                itemHolder.publisherNameTxt.setText(mBookList.get(position).getAuthor());
            } else {
                itemHolder.publisherNameTxt.setText("");
            }

            // Load image
            String imageUri = ApiEndpoints.BOOK_COVER_URL + "&fileName=" + mBookList.get(position).getDisplayImage() + "&id=" + mBookList.get(position).getID();

            // The cover URL adds the file name and book id as query parameters to BOOK_COVER_URL.
            // On every bind the card is given the calculateDPI size, replacing its layout params
            // with new RelativeLayout ones.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            ((ItemViewHolder)holder).imageContainerCardView.setLayoutParams(params);

            // The placeholder shows both while loading and after a failure. DiskCacheStrategy.ALL
            // caches both the downloaded and the resized image, and Glide cancels any earlier
            // request into the same view when it is reused.
            Glide.with(((ItemViewHolder) holder).mBookCover.getContext())
                    .load(imageUri)
                    .placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(((ItemViewHolder) holder).mBookCover);

        } else if (holder instanceof LoaderViewHolder) {
            ((LoaderViewHolder)holder).shimmerViewLoader.startShimmer();

        } else if (holder instanceof TestItemViewHolder) {
            // Test cards: the card's state depends on where the server time falls against the
            // start and end dates, giving running, ended or not started.
            TestItemViewHolder itemHolder = (TestItemViewHolder) holder;
            WonderBook book = mBookList.get(position);
            String testEndDateTxt = book.getTestEndDate();
            String testStartDateTxt = book.getTestStartDate();

            // A missing date becomes the device's current time through stringToDate.
            LocalDateTime endTime = stringToDate(testEndDateTxt);
            LocalDateTime startTime = stringToDate(testStartDateTxt);

            itemHolder.examNameTxt.setText(book.getTitle());
            if (book.getTotalMarks() != null && !book.getTotalMarks().equalsIgnoreCase("null") && !book.getTotalMarks().isEmpty()) {
                itemHolder.marksTxt.setText(book.getTotalMarks());
            } else {
                itemHolder.marksTxt.setText("");
            }
            // A rebound holder may still have a countdown from its previous book, so it is
            // cancelled first to stop it writing into these views.
            if (itemHolder.countDownTimer != null) {
                itemHolder.countDownTimer.cancel();
                itemHolder.countDownTimer = null;
            }
            if (book.getNoOfQuestions() != null && !book.getNoOfQuestions().equalsIgnoreCase("null") && !book.getNoOfQuestions().isEmpty()) {
                itemHolder.questionCountTxt.setText(book.getNoOfQuestions());
            } else {
                itemHolder.questionCountTxt.setText("");
            }

            // With no first language the card shows "English", and with only a first language it
            // shows that name in full. With two, it shows the first three letters of each, so
            // "Hindi" and "English" give "Hin & Eng".
            String oriLang = book.getLanguage1();
            String midLang = book.getLanguage2();

            if (oriLang.isEmpty() || oriLang.equalsIgnoreCase("null")) {
                itemHolder.languageTxt.setText("English");
            } else if (midLang.isEmpty() || midLang.equalsIgnoreCase("null")) {
                itemHolder.languageTxt.setText(oriLang);
            } else {
                itemHolder.languageTxt.setText(String.format("%s & %s", oriLang.substring(0, Math.min(oriLang.length(), 3)), midLang.substring(0, Math.min(midLang.length(), 3))));
            }

            // Default kept only by the not-started state; the running and ended branches enable
            // the button regardless of isLibrary.
            itemHolder.startTestBtn.setEnabled(!isLibrary);

            // Running test: diff is the time left until the end in milliseconds, and getDays
            // truncates it to whole days, so 36 hours shows "1 day".
            if (ServerTimeHelper.getInstance().getServerTime().isAfter(startTime) && ServerTimeHelper.getInstance().getServerTime().isBefore(endTime)) {
                long diff = endTime.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                long days = getDays(diff);

                // With less than a day left, a per-second countdown starts. The "0 days" text set
                // below stays only until the timer's first tick replaces it.
                if (days < 1) {
                    itemHolder.countDownTimer = new CountDownTimer(diff, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                            // For example, 3,725,000 ms left is 3725 s, which gives "01:02:05".
                            // Hours stay under 24 because this timer starts only when less than a
                            // day remains.
                            long second = (millisUntilFinished / 1000) % 60;
                            long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                            long hours = (millisUntilFinished / (1000 * 60 * 60)) % 24;

                            itemHolder.timerTxt = String.format("%02d:%02d:%02d", hours, minutes, second);
                            itemHolder.endTimeTxt.setText(itemHolder.timerTxt);
                        }

                        @Override
                        public void onFinish() {
                            // When the end time passes, the card switches to the ended look in
                            // place, without a rebind, using the AFTER_END label.
                            itemHolder.endsLabel.setVisibility(View.GONE);
                            itemHolder.timerTxt = "RESULTS DECLARED";
                            itemHolder.endTimeTxt.setText("RESULTS DECLARED");
                            itemHolder.showRanksBtn.setVisibility(View.VISIBLE);
                            itemHolder.testStatusTxt.setVisibility(View.INVISIBLE);
                            itemHolder.startTestBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.score_data_correct_back));
                            // The button label is built from the holder's current position.
                            int pos = itemHolder.getAdapterPosition();
                            if (pos != RecyclerView.NO_POSITION) {
                                itemHolder.startTestBtn.setText(getPriceTxt(pos, AFTER_END));
                            }
                        }
                    }.start();
                }
                if (days == 1) {
                    itemHolder.timerTxt = days + " day";
                } else {
                    itemHolder.timerTxt = days + " days";
                }
                itemHolder.endTimeTxt.setText(itemHolder.timerTxt);
                itemHolder.endsLabel.setText("ENDS IN");
                itemHolder.endsLabel.setVisibility(View.VISIBLE);
                itemHolder.testStatusTxt.setVisibility(View.VISIBLE);
                // Enabled even in the library view.
                itemHolder.startTestBtn.setEnabled(true);
                itemHolder.startTestBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.score_data_correct_back));
                itemHolder.startTestBtn.setText(getPriceTxt(position, ON_TIME));
                itemHolder.showRanksBtn.setVisibility(View.GONE);

            } else if (ServerTimeHelper.getInstance().getServerTime().isAfter(endTime)) {

                // Ended test: the results text and ranks button are shown, and the label from
                // getPriceTxt reads "Start Test" in the library view.
                itemHolder.endsLabel.setVisibility(View.GONE);
                itemHolder.timerTxt = "RESULTS DECLARED";
                itemHolder.endTimeTxt.setText("RESULTS DECLARED");
                itemHolder.testStatusTxt.setVisibility(View.INVISIBLE);
                itemHolder.startTestBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.score_data_correct_back));
                itemHolder.startTestBtn.setText(getPriceTxt(position, AFTER_END));
                itemHolder.startTestBtn.setEnabled(true);
                itemHolder.showRanksBtn.setVisibility(View.VISIBLE);

            } else if (ServerTimeHelper.getInstance().getServerTime().isBefore(startTime)) {

                // Not started: the same day count and sub-day countdown as the running state, but
                // counting down to the start time, under "STARTS IN".
                long diff = startTime.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                long days = getDays(diff);
                if (days < 1) {
                    itemHolder.countDownTimer = new CountDownTimer(diff, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                            long second = (millisUntilFinished / 1000) % 60;
                            long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                            long hours = (millisUntilFinished / (1000 * 60 * 60)) % 24;

                            itemHolder.timerTxt = String.format("%02d:%02d:%02d", hours, minutes, second);
                            itemHolder.endTimeTxt.setText(itemHolder.timerTxt);
                        }

                        @Override
                        public void onFinish() {

                            // Cleared first so that the rebind requested by notifyItemChanged
                            // below finds no timer to cancel.
                            itemHolder.countDownTimer = null;
                            itemHolder.timerTxt = "ENDS IN!";
                            itemHolder.endTimeTxt.setText("ENDS IN!");
                            itemHolder.testStatusTxt.setVisibility(View.VISIBLE);
                            itemHolder.startTestBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.score_data_correct_back));
                            // If the holder is no longer bound to a row, the update stops here.
                            // Otherwise notifyItemChanged rebinds the row, so onBindViewHolder
                            // checks the state against the server time again.
                            int pos = itemHolder.getAdapterPosition();
                            if (pos == RecyclerView.NO_POSITION) {
                                return;
                            }
                            itemHolder.startTestBtn.setText(getPriceTxt(pos, ON_TIME));
                            itemHolder.startTestBtn.setEnabled(true);
                            notifyItemChanged(pos);
                        }
                    }.start();
                }

                if (days == 1) {
                    itemHolder.timerTxt = days + " day";
                } else {
                    itemHolder.timerTxt = days + " days";
                }
                itemHolder.endTimeTxt.setText(itemHolder.timerTxt);
                itemHolder.endsLabel.setText("STARTS IN");
                itemHolder.endsLabel.setVisibility(View.VISIBLE);
                itemHolder.showRanksBtn.setVisibility(View.GONE);
                itemHolder.testStatusTxt.setVisibility(View.INVISIBLE);
                // The registered_selector background marks the not-started state; the other two
                // states use score_data_correct_back.
                itemHolder.startTestBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.registered_selector));
                itemHolder.startTestBtn.setText(getPriceTxt(position, BEFORE_TIME));
            }
            // Shows the start date text up to the first space, which is the date part of the
            // "yyyy-MM-dd HH:mm:ss" form stringToDate parses.
            itemHolder.dateTxt.setText(book.getTestStartDate().split(" ")[0]);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Book cards use the layout id from FlavorSettings; the loader type and any unknown type
        // fall through to the loading layout.
        if(viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(mContext).inflate(new FlavorSettings().getBookGridLayout(), parent, false);
            return new ItemViewHolder(v);
        } else if (viewType == VIEW_TYPE_TEST) {
            View vT = LayoutInflater.from(mContext).inflate(R.layout.test_series_item_view, parent, false);
            return new TestItemViewHolder(vT);
        } else {
            View v1 = LayoutInflater.from(mContext).inflate(R.layout.page_loading_progress_bar, parent, false);
            return new LoaderViewHolder(v1);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clearing the cover stops a recycled card from showing the previous book's image while
        // the next one loads. Cancelling the timer stops ticks into a holder that no longer shows
        // that test.
        if(holder instanceof ItemViewHolder) {
            ((ItemViewHolder)holder).mBookCover.setImageDrawable(null);
        } else if (holder instanceof TestItemViewHolder && ((TestItemViewHolder) holder).countDownTimer != null) {
            ((TestItemViewHolder) holder).countDownTimer.cancel();
            ((TestItemViewHolder) holder).countDownTimer = null;
        }
    }

    /**
     * Takes effect on the next bind; nothing is refreshed here.
     */
    public void setLibraryView(boolean libraryView) {
        this.isLibrary = libraryView;
    }

    /**
     * Replaces the reference without refreshing, so rows show the new state only when they are
     * next bound. It must not be null.
     */
    public void setPurchasedBookIds(List<String> purchasedBookIds) {
        this.purchasedBookIds = purchasedBookIds;
    }

    /**
     * Looks up each view of a book card once per inflated row, so binds only set values.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView mBookName;
        public TextView mOldPrice;
        public TextView mNewPrice;
        public TextView mBookRatingCount;
        public ImageView mBookCover;
        public RatingBar mBookRating;
        public CardView imageContainerCardView;
        public TextView chapterPricetextshop, chapterLabel, chapterDisplayPrice, publisherNameTxt, bookTypeLabel;
        private final RelativeLayout ribbonLayout;
        public TextView bookPriceLabel;

        public ItemViewHolder(View itemView) {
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
     * Unlike the other two holders it is non-static, so each instance keeps a reference to the
     * adapter.
     */
    public class LoaderViewHolder extends RecyclerView.ViewHolder {

        ShimmerFrameLayout shimmerViewLoader;

        public LoaderViewHolder(@NonNull View itemView) {
            super(itemView);
            shimmerViewLoader = itemView.findViewById(R.id.shimmer_view_loader);
        }
    }

    /**
     * Holds a test card's views together with its own countdown state.
     */
    public static class TestItemViewHolder extends RecyclerView.ViewHolder {

        TextView examNameTxt, yearTxt, endTimeTxt, questionCountTxt, languageTxt, dateTxt, marksTxt, testStatusTxt;
        TextView endsLabel;
        Button startTestBtn, showRanksBtn;
        /**
         * Owned by this holder: it is set in onBindViewHolder and cancelled on rebind and on
         * recycle.
         */
        CountDownTimer countDownTimer;
        /**
         * Last countdown or status text written to endTimeTxt.
         */
        String timerTxt = "";

        public TestItemViewHolder(View itemView) {
            super(itemView);

            testStatusTxt = itemView.findViewById(R.id.testStatusTxt);
            examNameTxt = itemView.findViewById(R.id.examNameTxt);
            yearTxt = itemView.findViewById(R.id.yearTxt);
            endTimeTxt = itemView.findViewById(R.id.endTimeTxt);
            questionCountTxt = itemView.findViewById(R.id.questionCountTxt);
            languageTxt = itemView.findViewById(R.id.languageTxt);
            dateTxt = itemView.findViewById(R.id.dateTxt);
            marksTxt = itemView.findViewById(R.id.marksTxt);
            startTestBtn = itemView.findViewById(R.id.startTestBtn);
            showRanksBtn = itemView.findViewById(R.id.showRanksBtn);
            endsLabel = itemView.findViewById(R.id.endsLabel);
        }
    }

    /**
     * Outside the library view, all three statuses give the same text: "FREE" or "₹ " plus the
     * offer price, then "  | Register", such as "₹ 99  | Register". A price that is null, empty,
     * "null" or "0.0" counts as free. In the library view the text depends only on status:
     * "Registered" before the start and "Start Test" otherwise.
     */
    private String getPriceTxt(int pos, int status) {
        String txt = "";
        boolean isFree = (mBookList.get(pos).getOfferPrice() == null || mBookList.get(pos).getOfferPrice().isEmpty()
                || mBookList.get(pos).getOfferPrice().equalsIgnoreCase("null") || mBookList.get(pos).getOfferPrice().equalsIgnoreCase(("0.0")));

        switch (status) {
            case BEFORE_TIME:
                txt = (isFree ? "FREE" : "₹ " + mBookList.get(pos).getOfferPrice()) + "  | Register";
                break;
            case ON_TIME:
                txt = (isFree ? "FREE" : "₹ " + mBookList.get(pos).getOfferPrice()) + "  | Register";
                break;
            case AFTER_END:
                txt = (isFree ? "FREE" : "₹ " + mBookList.get(pos).getOfferPrice()) + "  | Register";
                break;
        }

        if (isLibrary) {
            switch (status) {
                case BEFORE_TIME:
                    txt = "Registered";
                    break;
                case ON_TIME:
                    txt = "Start Test";
                    break;
                case AFTER_END:
                    txt = "Start Test";
                    break;
            }
        }
        return txt;
    }

    /**
     * Whole days in diff, truncated by integer division: 86,399,999 ms gives 0 and 172,800,000 ms
     * gives 2. Negative values truncate toward zero, so less than a day overdue also gives 0.
     */
    private long getDays(long diff) {
        long second = diff / 1000;
        long minutes = second / 60;
        return minutes / 60 / 24;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text with Joda-Time, and text in any other form makes parse
     * throw. Null or empty text gives the device's current local time, so a missing date counts as
     * now.
     */
    private org.joda.time.LocalDateTime stringToDate(String strDate) {
        org.joda.time.LocalDateTime tempDate = null;
        if (strDate != null && !strDate.isEmpty()) {
            tempDate = LocalDateTime.parse(strDate, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
        } else {
            tempDate = LocalDateTime.now();
        }
        return tempDate;
    }

    public void setTestBtnCallBack(TestButtonListener testBtnCallBack) {
        this.testBtnCallback = testBtnCallBack;
    }
}
