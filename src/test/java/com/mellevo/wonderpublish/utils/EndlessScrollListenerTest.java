/*
 * Checks the paging rule of EndlessScrollListener by driving it with a layout manager whose item
 * count and last shown row the test sets directly. Each scrollTo call sets both numbers and then
 * sends one downward scroll, and the listener's onLoadMore adds the page it asks for to
 * pagesAsked. Each test reads that list after a series of scrolls. The tests check when a page is
 * asked, that it is asked only once, that a failed page is asked again, and that a short page
 * stops further requests.
 */
package com.mellevo.wonderpublish.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging of the lists that load more as they are scrolled (more content, current affairs).
 */
@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    /** A list of a given length scrolled so that a given row is the last one shown. */
    private static final class ScrolledList extends LinearLayoutManager {
        /**
         * The item count the listener reads; raising it between scrolls stands for a page that has
         * arrived.
         */
        int count;
        /**
         * Position of the last row on screen; the count minus this, minus one, is how many rows
         * are still below it.
         */
        int lastVisible;

        ScrolledList(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int findLastVisibleItemPosition() {
            return lastVisible;
        }
    }

    /**
     * Robolectric's application provides the Context that LinearLayoutManager needs; no
     * RecyclerView is attached.
     */
    private final ScrolledList list = new ScrolledList(RuntimeEnvironment.getApplication());
    private final List<Integer> pagesAsked = new ArrayList<>();
    /**
     * Built with the ScrolledList, so the listener reads positions from it; onLoadMore only
     * records the page number.
     */
    private final EndlessScrollListener listener = new EndlessScrollListener(list) {
        @Override
        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            pagesAsked.add(page);
        }
    };

    private void scrollTo(int count, int lastVisible) {
        list.count = count;
        list.lastVisible = lastVisible;
        // A dy of 10 stands for a downward scroll. The view argument is null because the positions
        // come from the ScrolledList.
        listener.onScrolled(null, 0, 10);
    }

    @Test
    public void asksEachPageOnceNearTheEndAndAgainAfterAFailure() {
        scrollTo(20, 5);
        // The list stays at 20 items across these three scrolls, so only one request may be made:
        // page 1 is outstanding and is not asked again at row 19.
        scrollTo(20, 16);
        scrollTo(20, 19);
        assertEquals(List.of(1), pagesAsked);

        // Growing from 20 to 40 items marks page 1 as arrived, so row 36, three rows from the new
        // end, asks for page 2.
        scrollTo(40, 36);
        assertEquals(List.of(1, 2), pagesAsked);

        // After a reported failure, the next scroll near the end asks for the same page again (2,
        // not 3), although the count has not changed.
        listener.lastRequestFailed();
        scrollTo(40, 37);
        assertEquals(List.of(1, 2, 2), pagesAsked);
    }

    @Test
    public void aThresholdOfOneAsksWhenOneItemRemainsBelowTheLastShown() {
        listener.setVisibleThreshold(1);
        // With a threshold of 1, row 7 of 10 leaves two rows below it, which is not near enough
        // yet.
        scrollTo(10, 7);
        assertEquals(List.of(), pagesAsked);
        // Row 8 leaves one row below, which meets the threshold.
        scrollTo(10, 8);
        assertEquals(List.of(1), pagesAsked);
    }

    @Test
    public void aShortPageEndsThePaging() {
        // Each page is expected to bring 20 items. Page 1 brings all 20, but page 2 brings only 15
        // (35 - 20). That short page ends the paging, so no page 2 is asked at row 34.
        listener.setLoadItemsFrequency(20);
        scrollTo(20, 19);
        scrollTo(35, 34);
        assertEquals(List.of(1), pagesAsked);
    }
}
