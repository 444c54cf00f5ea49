/*
 * Stand-in for the Weibo SDK's WeiboParameters (the SDK cannot be had here): the request's
 * parameters in the order they were added.
 */
package com.weibo.net;

import java.util.ArrayList;

public class WeiboParameters {
	final ArrayList<String> mKeys = new ArrayList<String>();
	final ArrayList<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}
}
