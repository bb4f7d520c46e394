package com.obvivio.mobile.lib;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Utils {

	private static final String CPU_PATTERN = "cpu[0-9]+";

	private static final String TAG = "Utils";

	public static long convertToMillis(String stringDate) {

		// kk is the hour from 1 to 24. Default locale applies; the time is read as CET.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("CET")); // all times are in CET
		Date date = new Date();
		try {
			// If parsing fails, date keeps the current time.
			date = formatter.parse(stringDate);
		} catch (ParseException e) {
			Log.e(TAG, "Could not parse date", e);
			e.printStackTrace();
		}

		long dateMillis = date != null ? date.getTime() : 0;

		// Times before the epoch are clamped to 0.
		return dateMillis >= 0 ? dateMillis : 0;
	}

	/**
	 * Counts Unicode code points, so characters outside the BMP (such as emoji) count once.
	 */
	public static int countCodePoints(String s) {
		return s.codePointCount(0, s.length());
	}

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String source) {
		// Legacy mode on newer platforms matches the older single-argument behaviour.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			return Html.fromHtml(source,Html.FROM_HTML_MODE_LEGACY);
		} else {
			return Html.fromHtml(source);
		}
	}



	// Counts the cpuN entries in sysfs; falls back to 1 core on any failure
	private static int getNumCoresSDK16() {
		try {
			File dir = new File("/sys/devices/system/cpu/");
			// listFiles returns null if the folder can't be read. The exception that follows is
			// caught, giving 1.
			File[] files = dir.listFiles(new CpuFilter());
			return files.length;
		} catch (Exception e) {
			return 1;
		}
	}

	private static class CpuFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			//Check if filename is "cpu", followed by one or more digits
			if(Pattern.matches(CPU_PATTERN, pathname.getName())) {
				return true;
			}
			return false;
		}
	}

	// Output the number of cores of the mobile device
	public static int getNumberOfCores() {
		return Runtime.getRuntime().availableProcessors();
	}



	public static String getTimeSpanString(Context context, long timeMillis, boolean includeTime) {

		int extraFlags = 0;
		if (includeTime) {
			extraFlags = DateUtils.FORMAT_SHOW_TIME;
		}

		String dateString = "";
		long nowMillis = new Date().getTime();
		// Within one hour (3,600,000 ms) the text is relative. Future times also land here, since
		// the difference is negative.
		if ((nowMillis - timeMillis) < 60 * 60 * 1000) {
			// Return "x minutes ago"
			dateString = DateUtils.getRelativeTimeSpanString(timeMillis, nowMillis, 0L, DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_ABBREV_RELATIVE|extraFlags).toString();
		} else if (DateUtils.isToday(timeMillis)) {
			// Return format "hh:mm" or "hh:mm AM/PM"
			java.text.DateFormat dateFormat = null;
			if (android.text.format.DateFormat.is24HourFormat(context)) {
				dateFormat = new SimpleDateFormat("HH:mm");
			} else {
				dateFormat = new SimpleDateFormat("hh:mm a");
			}
			dateString = dateFormat.format(timeMillis);
		} else if ((nowMillis - timeMillis) < (7L * 24L * 60L * 60L * 1000L)) {
			// Return the name of the day
			dateString = DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_ABBREV_RELATIVE|DateUtils.FORMAT_SHOW_WEEKDAY|extraFlags);
		} else {
			// Return the date
			dateString = DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_ABBREV_RELATIVE|DateUtils.FORMAT_SHOW_DATE|extraFlags);
		}

		return dateString;
	}

	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static String removeCharAt(String s, int pos) {
		// pos must be from 0 to length - 1. For example, ("abc", 1) gives "ac".
		return s.substring(0, pos) + s.substring(pos + 1);
	}
}
