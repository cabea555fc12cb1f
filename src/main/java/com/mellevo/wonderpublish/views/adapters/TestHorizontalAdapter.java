/*
 * Shows test cards in a RecyclerView, one per WonderBook. Each card's phase comes from comparing
 * ServerTimeHelper's server time with the book's test start and end dates: upcoming, live or
 * ended. When less than a day is left, each holder runs its own CountDownTimer with an HH:MM:SS
 * readout. The timer is cancelled on rebind and on detach, and is restarted by a rebind when the
 * row is reattached. Button labels come from getPriceTxt, which uses the testState string and the
 * phase, and clicks are sent to the TestButtonListener given through setTestBtnCallBack. The
 * Filter narrows mBookList in place and keeps a snapshot of the full list in mFilteredBookList so
 * it can be restored.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.util.ServerTimeHelper;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.webinterface.TestButtonListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TestHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * This is the caller's list object itself. Filtering clears and refills it, so the caller also
     * sees the filtered contents. Binding, the item count and the button labels all read it by
     * position.
     */
    private final List<WonderBook> mBookList;
    private boolean isLibrary = true;
    private TestButtonListener testBtnCallback;
    private int imageWidth;
    private final Context mContext;
    /**
     * Compared case-insensitively with "UPCOMING TESTS", "ATTEMPTED" and "REGISTERED" to choose
     * button labels and click behaviour. It must be non-null, because equalsIgnoreCase is called
     * on it.
     */
    private final String testState;
    /**
     * Timing phases passed to getPriceTxt: BEFORE_TIME before the start date, ON_TIME from the
     * start until the end, and AFTER_END once the end has passed.
     */
    private static final int AFTER_END = 1, BEFORE_TIME = -1, ON_TIME = 2, DEFAULT_TESTSTATE = 0;
    /**
     * Snapshot of the unfiltered list. It is built on the first query of three or more characters
     * and rebuilt whenever mBookList grows past it. A shorter query restores the list from it.
     */
    private List<WonderBook> mFilteredBookList;


    TestHorizontalAdapter(Context mContext, List<WonderBook> mBookList, String testState) {
        this.mContext = mContext;
        this.mBookList = mBookList;
        this.testState = testState;
        // Without a context, imageWidth stays 0, and that value is still applied as the card width
        // at bind time.
        if (mContext!= null)
            calculateDPI();
        ServerTimeHelper.getInstance().refreshAndLogTime();
    }

    /**
     * Maps screen density to a fixed card width in pixels. For example, densityDpi 320 falls in
     * the 281–400 range and gives 400. Densities below 120 match no range and leave imageWidth at
     * 0.
     */
    private void calculateDPI() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int deviceDensity = metrics.densityDpi;
        if (deviceDensity >= 120 && deviceDensity <= 200) {
            imageWidth = 200;

        } else if (deviceDensity >= 201 && deviceDensity <= 280) {
            imageWidth = (int) 300.0;

        } else if (deviceDensity >= 281 && deviceDensity <= 400) {
            imageWidth = 400;

        } else if (deviceDensity >= 401 && deviceDensity <= 540) {
            imageWidth = 600;

        } else if (deviceDensity >= 541) {
            imageWidth = 800;
        }

    }

    /**
     * Converts a millisecond span to whole days, truncated toward zero. For example, 36 hours
     * (129,600,000 ms) gives 1, and anything under 24 hours gives 0; that 0 is what starts the
     * per-second countdown in onBindViewHolder.
     */
    private long getDays(long diff) {
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds the start button label. For UPCOMING TESTS it is the offer price or FREE followed by
     * an action; for example, offer price "499" in the live phase gives "₹ 499  | Register". For
     * other states it is Re-Attempt or Start Test once the test has started, and Registered before
     * it starts. A flag matching no case returns an empty string.
     */
    private String getPriceTxt(int position, int flag) {
        String text = "";

        if (testState.equalsIgnoreCase("UPCOMING TESTS")) {
            String free = "FREE";
            // An offer price counts only if it is non-null, non-empty, and not the string "null"
            // or "0.0"; in those cases the label shows FREE.
            boolean showOffer = mBookList.get(position).getOfferPrice() != null && (!mBookList.get(position).getOfferPrice().isEmpty() && !mBookList.get(position).getOfferPrice().equalsIgnoreCase("null") && !mBookList.get(position).getOfferPrice().equalsIgnoreCase("0.0"));

            switch (flag) {
                case BEFORE_TIME:
                case ON_TIME:
                    text = (showOffer ? String.format("₹ %s", mBookList.get(position).getOfferPrice()) : free) + "  | Register";
                    break;

                case AFTER_END:
                    text =  (showOffer ? String.format("₹ %s", mBookList.get(position).getOfferPrice()) : free) + "  | Start Test";
                    break;
            }

        } else {
            switch (flag) {
                case ON_TIME:
                case AFTER_END:
                    text = (testState.equalsIgnoreCase("ATTEMPTED")) ? "Re-Attempt" : "Start Test";
                    break;

                case BEFORE_TIME:
                    text = "Registered";
                    break;
            }
        }

        return text;
    }

    /**
     * Parses timestamps of the form yyyy-MM-ddTHH:mm:ss.000 by removing ".000" and replacing the
     * T, then reading yyyy-MM-dd HH:mm:ss. Other fractional seconds or a zone suffix make parse
     * throw. A null or empty date falls back to the device's local current time, not the server
     * time.
     */
    private LocalDateTime stringToDate(String date) {
        LocalDateTime dateTime;
        if (date != null && !date.isEmpty()) {
            String strDate = date.replace(".000", "").replace("T", " ");
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
            dateTime = LocalDateTime.parse(strDate, formatter);
        } else {
            dateTime = LocalDateTime.now();
        }
        return dateTime;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence filter) {

                // Queries under three characters do not search. They restore the snapshot only if
                // it holds more books than the list on screen; otherwise matches stays null and
                // publishResults leaves the list as it is.
                String query = filter.toString();
                List<WonderBook> matches = null;

                if (!query.isEmpty() && query.length() >= 3) {

                    // The snapshot is copied from mBookList only when none exists yet or the list
                    // has grown past it. This way each longer query searches the full set rather
                    // than the previous result.
                    if (mFilteredBookList == null || mBookList.size() > mFilteredBookList.size()) {
                        mFilteredBookList = new ArrayList<>();
                        mFilteredBookList.addAll(mBookList);
                    }

                    matches = new ArrayList<>();

                    // Case-insensitive substring match on title, author or offer price; for
                    // example, query "phy" matches the title "Physics Mock".
                    for (WonderBook book : mFilteredBookList) {

                        // Title and author must be non-null, or the match throws.
                        if (book.getTitle().toLowerCase().contains(query.toLowerCase()) ||
                                book.getAuthor().toLowerCase().contains(query.toLowerCase()) ||
                                (book.getOfferPrice() != null && book.getOfferPrice().toLowerCase().contains(query.toLowerCase()))) {

                            matches.add(book);
                        }
                    }
                } else if (mFilteredBookList != null && mFilteredBookList.size() > mBookList.size()) {
                    matches = new ArrayList<>(mFilteredBookList);
                }

                // Results go back through FilterResults and are copied into mBookList on publish.
                FilterResults results = new FilterResults();
                results.values = matches;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // mBookList is rewritten and refreshed at once, so the next query is filtered
                // against the list shown.
                final List<WonderBook> matches = (results == null) ? null : (List<WonderBook>) results.values;
                if (matches != null) {
                    mBookList.clear();
                    mBookList.addAll(matches);
                }
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return (mBookList == null) ? 0 : mBookList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.test_series_horizontal_item_view, parent, false);
        final TestItemViewHolder holder = new TestItemViewHolder(view);
        // A row's countdown stops when the row leaves the window (recycled, or the screen torn
        // down) and is started again by a rebind when the row comes back.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (holder.timerPaused) {
                    holder.timerPaused = false;
                    // Rebinding starts a new countdown from the current server time rather than
                    // resuming the cancelled timer's count.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION)
                        onBindViewHolder(holder, pos);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (holder.countDownTimer != null) {
                    holder.countDownTimer.cancel();
                    holder.countDownTimer = null;
                    holder.timerPaused = true;
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, final int position) {
        if (holder1 instanceof TestItemViewHolder) {
            final TestItemViewHolder holder= (TestItemViewHolder) holder1;
            final WonderBook book = mBookList.get(position);
            // Sets the card width to the density-based value from calculateDPI on every bind.
            holder.cardLayout.getLayoutParams().width = imageWidth;
            final String endTime = book.getTestEndDate();
            final String startTime = book.getTestStartDate();
            final LocalDateTime endDate = stringToDate(endTime);
            final LocalDateTime startDate = stringToDate(startTime);

            // A recycled holder may still carry a timer from the book it showed before. Cancelling
            // it stops that timer from writing its countdown into this row.
            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
                holder.countDownTimer = null;
            }

            holder.examNameTxt.setText(book.getTitle());

            // The literal string "null" is treated like a missing value, both here and for the
            // question count and the languages.
            if (book.getTotalMarks() != null && !book.getTotalMarks().equalsIgnoreCase("null") && !book.getTotalMarks().isEmpty())
                holder.marksTxt.setText(""+book.getTotalMarks());
            else
                holder.marksTxt.setText("");

            if (book.getNoOfQuestions() != null && !book.getNoOfQuestions().equalsIgnoreCase("null") && !book.getNoOfQuestions().isEmpty())
                holder.questionCountTxt.setText(book.getNoOfQuestions());
            else
                holder.questionCountTxt.setText("");
            // Both language strings must be non-null. With two languages, each is cut to its first
            // three letters, so English and Hindi give "Eng & Hin". With only the first, it is
            // shown in full; without the first, English is shown.
            String lang1 = book.getLanguage1();
            String lang2 = book.getLanguage2();
            if (!lang1.isEmpty() && !lang1.equalsIgnoreCase("null")) {
                if (lang2.isEmpty() || lang2.equalsIgnoreCase("null"))
                    holder.languageTxt.setText(lang1);
                else
                    holder.languageTxt.setText(String.format("%s & %s", lang1.substring(0, Math.min(lang1.length(), 3)), lang2.substring(0, Math.min(lang2.length(), 3))));
            } else {
                holder.languageTxt.setText("English");
            }

            // Live phase: server time at or after the start and before the end. The time left
            // until the end drives the ENDS IN readout.
            if ((ServerTimeHelper.getInstance().getServerTime().isAfter(startDate) || ServerTimeHelper.getInstance().getServerTime().isEqual(startDate)) && ServerTimeHelper.getInstance().getServerTime().isBefore(endDate)) {

                // Set the Timings
                long diff = endDate.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();
                final long days = getDays(diff);

                // With under a full day left, a one-second CountDownTimer writes the clock
                // readout. With one day or more, the row shows a day count that changes only on a
                // rebind.
                if (days < 1) {

                    holder.countDownTimer = new CountDownTimer(diff, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Splits the remaining milliseconds into clock fields; for example,
                            // 3,725,000 ms gives 01:02:05. Hours wrap at 24, but the timer only
                            // runs with under a day left.
                            long second = (millisUntilFinished / 1000) % 60;
                            long minute = (millisUntilFinished / (1000 * 60)) % 60;
                            long hour = (millisUntilFinished / (1000 * 60 * 60)) % 24;
                            holder.timerTxt = String.format("%02d:%02d:%02d", hour, minute, second);
                            holder.endTimeTxt.setText(holder.timerTxt);
                        }

                        // Switches the row to the ended appearance in place, setting the same
                        // views as the ended branch below, without a rebind.
                        public void onFinish() {
                            holder.endsLabel.setVisibility(View.GONE);
                            holder.timerTxt = "RESULTS DECLARED";
                            holder.endTimeTxt.setText(holder.timerTxt);
                            holder.testStatusTxt.setVisibility(View.INVISIBLE);
                            holder.startTestBtn.setText(getPriceTxt(position, AFTER_END));
                            holder.startTestBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.score_data_correct_back));
                            holder.startTestBtn.setVisibility(View.GONE);
                            holder.showRanksBtn.setVisibility(View.VISIBLE);
                        }
                    }.start();
                }

                // Written after the timer starts, so a row with under a day left shows "0 days"
                // until the timer's first tick replaces it.
                if (days == 1)
                    holder.timerTxt = days + " day";
                else
                    holder.timerTxt = days + " days";


                holder.endsLabel.setText("ENDS IN");
                holder.endsLabel.setVisibility(View.VISIBLE);
                holder.testStatusTxt.setVisibility(View.VISIBLE);
                holder.startTestBtn.setEnabled(true);
                holder.showRanksBtn.setVisibility(View.GONE);
                holder.startTestBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.score_data_correct_back));
                holder.startTestBtn.setText(getPriceTxt(position, ON_TIME));
                holder.startTestBtn.setVisibility(View.VISIBLE);
                holder.endTimeTxt.setText(holder.timerTxt);

            } else if (ServerTimeHelper.getInstance().getServerTime().isAfter(endDate)) {
                holder.endsLabel.setVisibility(View.GONE);
                holder.timerTxt = "RESULTS DECLARED";
                holder.endTimeTxt.setText(holder.timerTxt);
                holder.testStatusTxt.setVisibility(View.INVISIBLE);
                holder.startTestBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.score_data_correct_back));
                holder.startTestBtn.setVisibility(View.GONE);
                holder.startTestBtn.setText(getPriceTxt(position, AFTER_END));
                holder.startTestBtn.setEnabled(true);
                holder.showRanksBtn.setVisibility(View.VISIBLE);

            } else if (ServerTimeHelper.getInstance().getServerTime().isBefore(startDate)) {

                // Upcoming phase: counts down to the start date instead of the end date.
                long diff = startDate.toDateTime().getMillis() - ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis();


                final long days = getDays(diff);

                if (days < 1) {


                    holder.countDownTimer = new CountDownTimer(diff, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            long second = (millisUntilFinished / 1000) % 60;
                            long minute = (millisUntilFinished / (1000 * 60)) % 60;
                            long hour = (millisUntilFinished / (1000 * 60 * 60)) % 24;
                            holder.timerTxt = String.format("%02d:%02d:%02d", hour, minute, second);
                            holder.endTimeTxt.setText(holder.timerTxt);
                        }

                        // When the start time arrives, the row is updated in place and then
                        // notifyItemChanged rebinds it, so the live branch computes the time left
                        // to the end. The finished timer is dropped first, so neither the rebind
                        // nor a detach cancels it or marks the row paused.
                        public void onFinish() {
                            holder.countDownTimer = null;
                            holder.timerTxt = "ENDS IN!";
                            holder.endTimeTxt.setText(holder.timerTxt);
                            holder.testStatusTxt.setVisibility(View.VISIBLE);
                            holder.startTestBtn.setText(getPriceTxt(position, ON_TIME));
                            holder.startTestBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.score_data_correct_back));
                            holder.startTestBtn.setEnabled(true);
                            holder.startTestBtn.setVisibility(View.VISIBLE);
                            int currentPos = holder.getAdapterPosition();
                            if (currentPos != RecyclerView.NO_POSITION)
                                notifyItemChanged(currentPos);
                        }
                    }.start();
                }

                if (days == 1)
                    holder.timerTxt = days + " day";
                else
                    holder.timerTxt = days + " days";

                holder.endTimeTxt.setText(holder.timerTxt);
                holder.endsLabel.setText("STARTS IN");
                holder.endsLabel.setVisibility(View.VISIBLE);
                holder.showRanksBtn.setVisibility(View.GONE);
                holder.testStatusTxt.setVisibility(View.INVISIBLE);
                // Before the start, the button uses the registered_selector background and the
                // BEFORE_TIME label.
                holder.startTestBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.registered_selector));
                holder.startTestBtn.setText(getPriceTxt(position, BEFORE_TIME));
                holder.startTestBtn.setVisibility(View.VISIBLE);
            }

            // Shows only the date part before the first space. A null start date shows empty.
            holder.dateTxt.setText(book.getTestStartDate() != null ? book.getTestStartDate().split(" ")[0] : "");

            // After the end, the listener receives the button's text together with the book; at
            // other times it receives only the book. endDate is the value parsed during this bind.
            holder.showRanksBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (ServerTimeHelper.getInstance().getServerTime().isAfter(endDate))
                        testBtnCallback.onTestBtnPressed(((Button) v).getText().toString(), book);
                    else
                        testBtnCallback.onTestBtnPressed(book);

                }
            });

            // testBtnCallback must be set through setTestBtnCallBack before any click. For
            // UPCOMING TESTS, every click is sent as Register. In the REGISTERED state, a label
            // containing Register shows a toast instead of calling back. Otherwise the visible
            // label is passed along with the book.
            holder.startTestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (testState.equalsIgnoreCase("UPCOMING TESTS"))
                        testBtnCallback.onTestBtnPressed("Register", book);
                    else {

                        if (((Button) v).getText().toString().contains("Register") && testState.equalsIgnoreCase("REGISTERED"))
                            Toast.makeText(mContext, "You have already registered for this test.", Toast.LENGTH_SHORT).show();
                        else
                            testBtnCallback.onTestBtnPressed(((Button) v).getText().toString(), book);
                    }
                }
            });

        }
    }

    void setTestBtnCallBack(TestButtonListener callback) {
        testBtnCallback = callback;
    }

    /**
     * timerTxt holds the text last written to endTimeTxt, and countDownTimer is the running
     * countdown, if any. timerPaused records that a detach cancelled the timer, so a later
     * reattach knows to rebind the row.
     */
    public static class TestItemViewHolder extends RecyclerView.ViewHolder {

        TextView testStatusTxt, examNameTxt, yearTxt, endTimeTxt, questionCountTxt, languageTxt, dateTxt, marksTxt, endsLabel;
        Button startTestBtn, showRanksBtn;
        String timerTxt = "";
        CountDownTimer countDownTimer;
        boolean timerPaused;
        CardView cardLayout;

        public TestItemViewHolder(View view) {
            super(view);
            testStatusTxt = view.findViewById(R.id.testStatusTxt);
            examNameTxt = view.findViewById(R.id.examNameTxt);
            yearTxt = view.findViewById(R.id.yearTxt);
            endTimeTxt = view.findViewById(R.id.endTimeTxt);
            questionCountTxt = view.findViewById(R.id.questionCountTxt);
            languageTxt = view.findViewById(R.id.languageTxt);
            dateTxt = view.findViewById(R.id.dateTxt);
            marksTxt = view.findViewById(R.id.marksTxt);
            startTestBtn = view.findViewById(R.id.startTestBtn);
            showRanksBtn = view.findViewById(R.id.showRanksBtn);
            endsLabel = view.findViewById(R.id.endsLabel);
            cardLayout = view.findViewById(R.id.cardLayout);
        }
    }
}
