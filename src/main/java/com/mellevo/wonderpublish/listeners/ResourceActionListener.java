/*
 * Callbacks for a resource list: a tap on an item with its position, id and type, a share with
 * title and share URL, and a tap on a URL.
 */
package com.mellevo.wonderpublish.listeners;

public interface ResourceActionListener {
    void onListItemClick(int position, String resId, String type);
    void onShareResource(String resId, String resType, String title, String shareUrl);
    void onUrlClick(String resUrl);
}
