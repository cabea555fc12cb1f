/*
 * Single callback that passes a map from integer keys to URL strings and a list of integer
 * indexes.
 */
package com.mellevo.wonderpublish.webinterface;

import java.util.HashMap;
import java.util.List;

public interface UrlValidatorListener {
    void onUrlValidatorResponse(HashMap<Integer, String> urls, List<Integer> indexes);
}
