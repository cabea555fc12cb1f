/*
 * Abstract RecyclerView scroll listener that requires subclasses to accept a visible threshold and
 * to handle a failed last request.
 */
package com.mellevo.wonderpublish.utils;

import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    abstract public void setVisibleThreshold(int visibleThreshold);

    abstract public void lastRequestFailed();
}
