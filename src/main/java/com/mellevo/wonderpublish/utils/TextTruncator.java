/*
 * Shortens text to a maximum length ending in three dots; null or empty text gives an empty
 * string.
 */
package com.mellevo.wonderpublish.utils;

public class TextTruncator {

    public static String  truncateTitle(String title){
        return truncateText(title, 21);
    }

    public static String truncateText(String text, int n){
        if(text == null || text.isEmpty()) return "";
        return text.length()> n? text.substring( 0, n-3) +"..." : text;
    }
}
