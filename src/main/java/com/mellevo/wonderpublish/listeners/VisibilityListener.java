/*
 * Single callback that reports whether something became visible or hidden.
 */
package com.mellevo.wonderpublish.listeners;

public interface VisibilityListener {
    void onVisibilityChanged(boolean isVisible);
}
