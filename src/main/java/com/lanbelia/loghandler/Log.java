/*
 * Passes info messages to Android's log, printing a null message as "null".
 */
package com.lanbelia.loghandler;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
