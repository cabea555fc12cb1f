/*
 * Static helpers shared by the views. They flatten string lists and arrays into numbered JSON keys
 * and read them back, build printable list strings, make ordered or shuffled int ranges, strip
 * HTML, scale a size by screen density, and turn broadcast status codes into success checks and
 * user-facing messages. The JSON writers and extractors pair up: addListToJson or addArrayToJson
 * writes keys prefix1, prefix2 and so on, and the extract methods read the same keys back when
 * given the count. Status handling uses WonderComponentMessagingInterface for the status extra key
 * and the success code. GetPublicIP fetches the public IP address on a background thread and
 * stores it in the library's preferences.
 */
package com.mellevo.wonderpublish.views;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.models.WonderBook;
import com.mellevo.wonderpublish.WonderPublishApplication;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Shared generator for shuffle, created on first use and reused afterward.
     */
    private static Random sRandom;

    /**
     * Writes each element under a one-based numbered key, so prefix "opt" with ["a","b"] yields
     * opt1="a" and opt2="b". A failed put is logged and the loop goes on; the result is false if
     * any put failed, and true for an empty list. No count is stored, so the caller must keep the
     * size to read the keys back.
     */
    public static Boolean addListToJson(JSONObject json, String arrPrefix, List<String> arrList) {
        if (arrList.size() == 0) {
            return true;
        }
        Boolean result = true;
        for (int i = 0; i < arrList.size(); i++) {
            try {
                json.put(arrPrefix + (i + 1), arrList.get(i));
            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Array counterpart of addListToJson, with the same key numbering and failure handling.
     */
    public static Boolean addArrayToJson(JSONObject json, String arrPrefix, String[] array) {
        if (array.length == 0) {
            return true;
        }
        Boolean result = true;
        for (int i = 0; i < array.length; i++) {
            try {
                json.put(arrPrefix + (i + 1), array[i]);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Reverses addListToJson for the given size. A missing key yields an empty string from
     * optString, so the list always has exactly size entries.
     */
    public static List<String> extractListFromJson(JSONObject json, String arrPrefix, int size) {
        List<String> arrList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            arrList.add(json.optString(arrPrefix + (i + 1)));
        }
        return arrList;
    }

    /**
     * Array counterpart of extractListFromJson, with the same empty-string fallback.
     */
    public static String[] extractArrayFromJson(JSONObject json, String arrPrefix, int size) {
        String[] array = new String[size];
        for (int i = 0; i < size; i++) {
            array[i] = json.optString(arrPrefix + (i + 1));
        }
        return array;
    }

    /**
     * Formats as "{ a, b }"; an empty list gives "{  }".
     */
    public static String listToPrintString(List<String> list) {
        StringBuilder retStr = new StringBuilder();
        retStr.append("{ ");
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                retStr.append(", ");
            }
            retStr.append(list.get(i));
        }
        retStr.append(" }");
        return retStr.toString();
    }

    /**
     * Prints book IDs in the same brace format as listToPrintString; null entries add no ID.
     */
    public static String bookListToPrintString(List<WonderBook> list) {
        StringBuilder retStr = new StringBuilder();
        retStr.append("{ ");
        int counter = 0;
        for (WonderBook obj: list) {
            if (counter != 0) {
                retStr.append(", ");
            }
            if(obj == null) continue;
            retStr.append(obj.getID());
            counter++;
        }
        retStr.append(" }");
        return retStr.toString();
    }

    /**
     * Returns values from start inclusive to end exclusive, e.g. range(2, 5) gives {2, 3, 4}. It
     * returns null instead of an empty array when end is not greater than start or when end is 0,
     * so range(-3, 0) is also null, and callers must check for null.
     */
    public static int[] range(int range_start, int range_end) {
        if (range_end == 0 || range_end <= range_start) {
            return null;
        }
        int[] retArr = new int[range_end - range_start];
        for (int i = 0; i < retArr.length; i++) {
            retArr[i] = range_start + i;
        }
        return retArr;
    }

    /**
     * Same bounds and null result as range, with the values in random order.
     */
    public static int[] rangeRandom(int range_start, int range_end) {
        int[] retArr = range(range_start, range_end);
        if (retArr == null) {
            return null;
        }
        shuffle(retArr);
        return retArr;
    }

    private static void swap(int[] array, int i, int j) {
        int l = array[i];
        array[i] = array[j];
        array[j] = l;
    }

    /**
     * Fisher–Yates shuffle in place. As i walks down from the length to 2, slot i-1 is swapped
     * with a random index in [0, i), so each permutation is equally likely. Arrays of length 0 or
     * 1 are left unchanged.
     */
    public static void shuffle(int[] array) {
        if (sRandom == null) sRandom = new Random();
        for (int i = array.length; i > 1; i--) {
            swap(array, i - 1, sRandom.nextInt(i));
        }
    }

    /**
     * API 24 and later need the mode flag; older versions use the single-argument form.
     */
    public static String stripHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }

    /**
     * Scales a by a factor chosen from densityDpi: 1x up to 200, 1.5x for 201–280, 2x for 281–400,
     * 3x for 401–540 and 4x above. For example, a=10 gives 20 at 320 dpi, and (int)15.0 = 15 at
     * 240 dpi. Densities below 120 match no branch and return a unchanged.
     */
    public static int calculateDPI(int a, DisplayMetrics displayMetrics)
    {
        int dens=displayMetrics.densityDpi;
        int wi=a;
        if(dens>=120 && dens<=200)
            wi = a; //for normal and low density screens...
        else if(dens>=201 && dens<=280)
        {
            wi = (int)(a*1.5); //for hdpi screens
        }
        else if(dens>=281 && dens<=400)
        {
            wi = a*2;  //for retina
        }
        else if(dens>=401 && dens<=540)
        {
            wi = a*3;  //for 400+ density screens
        }
        else if (dens>=541)
        {
            wi = a*4;
        }
        return wi;
    }

    /**
     * Counts 200 and RESULT_STATUS_SUCCESS as success, like the int overload. A missing status
     * reads as 0, which equals RESULT_STATUS_SUCCESS.
     */
    public static boolean checkResultSuccess(Intent intent) {
        if (intent.getIntExtra(WonderComponentMessagingInterface.BROADCAST_RESULT_STATUS, 0) == 200 ||
            intent.getIntExtra(WonderComponentMessagingInterface.BROADCAST_RESULT_STATUS, 0) == WonderComponentMessagingInterface.RESULT_STATUS_SUCCESS) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Treats both HTTP 200 and the internal success code 0 as success.
     */
    public static boolean checkResultSuccess(int status) {
        if (status == 200 || status == WonderComponentMessagingInterface.RESULT_STATUS_SUCCESS) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Any code not listed, including success, gets the generic fallback message. 401 and 404 are
     * both reported as an expired session.
     */
    public static String getErrorMessage(int status) {
        String msg = "Something went wrong, please try again after some time.";
        switch (status) {
            case -3:                                                        // client side error
                msg = "Sorry, we are facing some problems regarding payment.\nPlease try again later.";
                break;
            case -2:
                msg = "Something went wrong! Please try again.";
                break;
            case -1:                                                        // client side error
            case 408:                                                       // Timeout
                msg = "Problem while connecting! please check your Internet connection.";
                break;
            case 401:
            case 404:
                msg = "Session timed out. Kindly login again.";
                break;
            case 500:                                                       // Internal Server error
            case 504:                                                       // Gateway timeout
                msg = "Server error! please try after some time.";
                break;
            case 503:                                                       // Service unavailable
                msg = "Under maintenance! please try after some time.";
                break;
        }
        return msg;
    }

    /**
     * Shows the same texts as getErrorMessage in a short toast, but an unlisted status shows
     * nothing instead of the fallback.
     */
    public static void showErrorToast(Context context, int status) {
        switch (status) {
            case -3:                                                        // client side error
                Toast.makeText(context, "Sorry, we are facing some problems regarding payment.\nPlease try again later.", Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(context, "Something went wrong! Please try again.", Toast.LENGTH_SHORT).show();
                break;
            case -1:                                                        // client side error
            case 408:                                                       // Timeout
                Toast.makeText(context, "Problem while connecting! please check your Internet connection.", Toast.LENGTH_SHORT).show();
                break;
            case 401:
            case 404:
                Toast.makeText(context, "Session timed out. Kindly login again.", Toast.LENGTH_SHORT).show();
                break;
            case 500:                                                       // Internal Server error
            case 504:                                                       // Gateway timeout
                Toast.makeText(context, "Server error! please try after some time.", Toast.LENGTH_SHORT).show();
                break;
            case 503:                                                       // Service unavailable
                Toast.makeText(context, "Under maintenance! please try after some time.", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Fetches the public IP address as plain text on a background thread, then saves it in
     * preferences on the UI thread.
     */
    public static class GetPublicIP extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Stays empty if the request fails, and that empty value is still saved in
            // onPostExecute.
            String ipAddress = "";
            try {
                // The \\A delimiter makes the whole response body a single token, so next()
                // returns the full address text; try-with-resources closes the stream.
                try (Scanner s = new Scanner(new URL("https://api.ipify.org").openStream(), "UTF-8").useDelimiter("\\A")) {
                    ipAddress = s.next();
                }
                System.out.println("My current IP address is " + ipAddress);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ipAddress;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Any exception from the library preferences is printed and swallowed so it cannot
            // crash the UI thread.
            try {
                Mellevo.getInstance().getWonderPrefs().setPublicIpAddress(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
