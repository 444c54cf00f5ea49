/*
 * Passes error and info messages on to android.util.Log; String.valueOf makes a null message log
 * as the text "null" instead of being passed as null.
 */
package com.sina.aiditu.utils;

/**
 * android.util.Log with the app's tag for the one-argument forms.
 */
public class Log {

	private static final String TAG = "aiditu";

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
