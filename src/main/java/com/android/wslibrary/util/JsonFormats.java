package com.android.wslibrary.util;

/**
 * Some common json string formats
 */
public final class JsonFormats {
    /**
     * Wraps a value in leading and trailing commas, e.g. "5" becomes ",5,".
     */
    public static String commaWrapFormat = ",%s,";
    /**
     * Yields a resId field between commas with escaped quotes, e.g. 7 gives ,\"resId\":7, for
     * matching inside escaped JSON text.
     */
    public static String resIdFieldFormat = ",\\\"resId\\\":%s,";
}
