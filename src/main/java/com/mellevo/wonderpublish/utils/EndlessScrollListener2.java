package com.mellevo.wonderpublish.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener of a chat list ordered oldest first. It keeps the lowest and highest message
 * numbers shown, asks for older messages when the top is reached, and reports whether the newest
 * message is in view.
 */
public abstract class EndlessScrollListener2 extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private int currMin = 0;
    private int currMax = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = false;
    private boolean lastItemVisible = true;

    public EndlessScrollListener2(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public int getCurrMin() {
        return currMin;
    }

    public void setCurrMin(int currMin) {
        this.currMin = currMin;
    }

    public int getCurrMax() {
        return currMax;
    }

    public void setCurrMax(int currMax) {
        this.currMax = currMax;
    }

    public boolean isLastItemVisible() {
        return lastItemVisible;
    }

    public void lastLoadingFailed() {
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount != previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        boolean lastVisible = totalItemCount == 0
                || layoutManager.findLastVisibleItemPosition() >= totalItemCount - 1;
        if (lastVisible != lastItemVisible) {
            lastItemVisible = lastVisible;
            onLastItemVisibilityChanged(lastVisible);
        }
        // Older messages exist while the lowest number shown is above the first message.
        if (!loading && dy < 0 && currMin > 1 && layoutManager.findFirstVisibleItemPosition() == 0) {
            loading = true;
            onLoadPreviousMessages(currMin, totalItemCount, view);
        }
    }

    public abstract void onLoadPreviousMessages(int currentPageNo, int totalItemsCount, RecyclerView view);

    public abstract void onLastItemVisibilityChanged(boolean isLastItemVisible);
}
