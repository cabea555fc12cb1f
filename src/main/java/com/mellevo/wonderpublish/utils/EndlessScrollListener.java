/*
 * RecyclerView scroll listener that asks for the next page when the list is scrolled to within a
 * visible threshold of its end. Subclasses load the page in onLoadMore and may report a failed
 * request, so the same page is asked for again on the next scroll.
 */
package com.mellevo.wonderpublish.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private int visibleThreshold = 5;
    private int loadItemsFrequency = 0;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    /**
     * With a frequency n, a next page is asked for only while the list holds a whole number of
     * pages of n items; a short page means the server has no more.
     */
    public void setLoadItemsFrequency(int loadItemsFrequency) {
        this.loadItemsFrequency = loadItemsFrequency;
    }

    public void lastRequestFailed() {
        loading = false;
        if (currentPage > 0) {
            currentPage--;
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        boolean morePages = loadItemsFrequency <= 0 || totalItemCount % loadItemsFrequency == 0;
        if (!loading && morePages && lastVisibleItemPosition + visibleThreshold >= totalItemCount - 1) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
