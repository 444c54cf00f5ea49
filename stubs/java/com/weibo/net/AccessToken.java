/*
 * Stand-in for the Weibo SDK's AccessToken (the SDK cannot be had here): an OAuth 1.0a token and
 * its secret.
 */
package com.weibo.net;

public class AccessToken {
	final String mToken;
	final String mSecret;

	public AccessToken(String token, String secret) {
		mToken = token;
		mSecret = secret;
	}
}
