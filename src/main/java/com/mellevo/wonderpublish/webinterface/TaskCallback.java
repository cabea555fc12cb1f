package com.mellevo.wonderpublish.webinterface;

/**
 * Outcome of a background task: progress text while it runs, then its result or its failure.
 */
public interface TaskCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception e);

    void updateStatus(String status);
}
