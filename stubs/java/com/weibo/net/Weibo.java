/*
 * Stand-in for the Weibo SDK's Weibo (the SDK cannot be had here): names the Weibo v1 API base and
 * holds the access token the requests are signed with.
 */
package com.weibo.net;

public class Weibo {
	public static final String SERVER = "http://api.t.sina.com.cn/";

	private static Weibo sInstance;
	private AccessToken mAccessToken;

	public static synchronized Weibo getInstance() {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}

	public void setAccessToken(AccessToken token) {
		mAccessToken = token;
	}

	AccessToken getAccessToken() {
		return mAccessToken;
	}
}
