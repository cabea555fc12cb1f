/*
 * Callbacks for URL extraction: success passes an index and a map from integer keys to URL
 * strings, and an error passes a code and the URL.
 */
package com.mellevo.wonderpublish.webinterface;

import java.util.HashMap;

public interface ExtractorListener{
    void onExtractorSuccess(int index, HashMap<Integer, String> urls);
    void onExtractorError(int errorCode, String url);
}
