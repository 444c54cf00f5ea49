/*
 * Stand-in for the Weibo SDK's WeiboException (the SDK cannot be had here): a refused request or a
 * request that could not be signed, with the reason as its message.
 */
package com.weibo.net;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
