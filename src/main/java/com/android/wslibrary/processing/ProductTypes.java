/*
 * Maps a product type string to a display label, matching case-insensitively. Null or any
 * unrecognised value returns "eBook".
 */
package com.android.wslibrary.processing;

import java.util.Locale;

public class ProductTypes {
    public static String toDisplayName(String productType) {

        if (productType == null) {
            return "eBook";
        }

        // Locale.ROOT keeps lowercasing the same on every device locale; "MCQSEBOOK" becomes
        // "mcqsebook" and so returns "MCQs eBook".
        switch (productType.toLowerCase(Locale.ROOT)) {
            case "mcqsebook":
                return "MCQs eBook";
            case "test series":
                return "Test Series";
            case "previouspapers":
                return "Previous Papers";
            case "online course":
                return "Online Course";
            case "liveclasses":
                return "Live Classes";
            default:
                return "eBook";
        }
    }
}
