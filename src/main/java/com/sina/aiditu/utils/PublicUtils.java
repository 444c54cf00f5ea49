package com.sina.aiditu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class PublicUtils {

	/**
	 * Closes the soft keyboard opened for the window that holds view.
	 */
	public static void hideSoftInputMode(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Epoch milliseconds as local date and time, e.g. "2012-05-01 12:30".
	 */
	public static String convertForTimeMillis(long timeMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeMillis));
	}

	/**
	 * The current local time as digits, e.g. "20120501123000".
	 */
	public static String getDateMyFormat() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
