/*
 * Static helpers that build string arrays from numbered JSON keys, parse date strings in several
 * formats and reformat them, check whether a given service class is running, turn HTML into plain
 * text, and decide from two integer flags whether a status counts as enabled.
 */
package com.android.wslibrary.processing;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;
import java.util.Locale;

public final class WsUtils {

	/**
	 * Reads key1 through keyN. For key "opt" and length 3 it reads "opt1", "opt2" and "opt3". A
	 * key that is absent comes back as optString's empty-string default. A length of 0 gives an
	 * empty array.
	 */
	public static String[] optStringArray(JSONObject jo, String key, int length) {
		String[] data = new String[length];

		for (int i = 0; i < length; i++) {
			String realKey = key + (i + 1);
			data[i] = jo.optString(realKey);
		}

		return data;
	}

	/**
	 * Null or empty input is not an error here: parseDateTime returns the current time, which is
	 * then formatted.
	 */
	public static String formatDate(String finalTime){
		return parseDateTime(finalTime).toString("dd-MMM-yyyy HH:mm:ss");
	}


	public static String formatDateWithPattern(String finalTime, String pattern){
		return parseDateTime(finalTime).toString(pattern);
	}

	/**
	 * Compares fully qualified class names with every running service. A null context triggers the
	 * caught NullPointerException, and the method returns false.
	 */
	public static boolean isServiceRunning(Context con, Class<?> serviceClass) {
		try {
			ActivityManager manager = (ActivityManager) con
					.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if (serviceClass.getName().equals(
						service.service.getClassName())) {
					return true;
				}
			}
		} catch (NullPointerException npe) {
			Log.e("WSUtils", "isMyServiceRunning: Context is null");
		}

		return false;
	}

	/**
	 * Turns '#' into ':' first, so "HH#mm#ss" is read as "HH:mm:ss", then tries four patterns in
	 * order, returning the first that parses. If all four fail, the last attempt below runs.
	 */
	public static org.joda.time.LocalDateTime parseDateTime(String finalTime) {
		if(finalTime == null || finalTime.isEmpty())
			return LocalDateTime.now();
		finalTime=finalTime.replaceAll("#", ":");

		try {
			DateTimeFormatter formatter = DateTimeFormat
					.forPattern("yyyy-MM-dd HH:mm:ss");
			return LocalDateTime.parse(finalTime,
					formatter);
		}
		catch(IllegalArgumentException ignored) {
		}

		try {
			DateTimeFormatter formatter = DateTimeFormat
					.forPattern("EEE MMM dd HH:mm:ss z yyyy").withLocale(Locale.ENGLISH);
			return LocalDateTime.parse(finalTime,
					formatter);
		}
		catch (IllegalArgumentException ignored) {
		}

		try {
			DateTimeFormatter formatter = DateTimeFormat
					.forPattern("yyyy-MM-dd HH:mm:ss.S");
			return LocalDateTime.parse(finalTime,
					formatter);
		}
		catch(IllegalArgumentException ignored) {

		}
		
		try {
			DateTimeFormatter formatter = DateTimeFormat
					.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
			return LocalDateTime.parse(finalTime,
					formatter);
		}
		catch(IllegalArgumentException ignored) {

		}

		// Replaces every 'T' and 'Z' and each ".000" so that an ISO value with milliseconds and a
		// Z suffix fits the plain pattern. If it still fails, the IllegalArgumentException reaches
		// the caller.
		finalTime = finalTime.replace("T", " ");
		finalTime = finalTime.replace(".000", "");
		finalTime = finalTime.replace("Z", "");
		DateTimeFormatter formatter = DateTimeFormat
				.forPattern("yyyy-MM-dd HH:mm:ss");
		return LocalDateTime.parse(finalTime, formatter);
	}

    /**
     * API 24 and later take an explicit legacy mode; older releases only offer the one-argument
     * form.
     */
    public static String fromHtmlToText(String text) {
        if (Build.VERSION.SDK_INT >= 24)
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
        else
            return Html.fromHtml(text).toString();
    }

	/**
	 * A policy flag of 1 always enables. With 0, only status values 3, 5, 6, 8, 9, 10, 12, 13, 14
	 * and 15 enable, so (0, 5) is true and (0, 4) is false. Any other policy flag, for example (2,
	 * 5), gives false.
	 */
	public static boolean isStatusEnabled(int dataPolicyFlag, int statusFlag) {
		if (dataPolicyFlag == 1)
			return true;
		else if (dataPolicyFlag == 0) {
			switch (statusFlag) {
				case 3:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
				case 12:
				case 13:
				case 14:
				case 15:
					return true;
				default:
					return false;
			}
		} else return false;
	}
}
