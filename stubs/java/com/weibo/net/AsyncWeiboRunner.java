/*
 * Stand-in for the Weibo SDK's AsyncWeiboRunner (the SDK cannot be had here): makes one Weibo API
 * call on its own thread, OAuth 1.0a signed with the app's consumer key and secret and the token
 * set on the Weibo, and reports the reply to the listener. A "pic" parameter naming a file makes
 * the POST a multipart upload.
 */
package com.weibo.net;

import android.content.Context;

import com.sina.aiditu.LanbeliaApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Reads the token when request is called, then on a new thread builds the request (any method but
 * "GET" becomes a POST), signs it and calls the listener on that thread: onComplete with the body
 * on status 200, onError with a WeiboException carrying the reply body or the signing error's
 * message, and onIOException on an I/O failure; a null listener drops the outcome.
 */
public class AsyncWeiboRunner {
	private final Weibo mWeibo;

	public interface RequestListener {
		public void onComplete(String response);

		public void onIOException(IOException e);

		public void onError(WeiboException e);
	}

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	public void request(Context context, final String url, final WeiboParameters params,
			final String httpMethod, final RequestListener listener) {
		final AccessToken token = mWeibo.getAccessToken();
		new Thread() {
			@Override
			public void run() {
				try {
					String response = openUrl(url, httpMethod, params, token);
					if (listener != null) {
						listener.onComplete(response);
					}
				} catch (IOException e) {
					if (listener != null) {
						listener.onIOException(e);
					}
				} catch (WeiboException e) {
					if (listener != null) {
						listener.onError(e);
					}
				}
			}
		}.start();
	}

	private static String openUrl(String url, String httpMethod, WeiboParameters params,
			AccessToken token) throws IOException, WeiboException {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		String pic = null;
		for (int i = 0; i < params.mKeys.size(); i++) {
			pairs.add(new BasicNameValuePair(params.mKeys.get(i), params.mValues.get(i)));
			if ("pic".equals(params.mKeys.get(i))) {
				pic = params.mValues.get(i);
			}
		}
		HttpUriRequest request;
		if ("GET".equals(httpMethod)) {
			request = new HttpGet(url + "?" + URLEncodedUtils.format(pairs, "UTF-8"));
		} else {
			HttpPost post = new HttpPost(url);
			if (pic != null && new File(pic).isFile()) {
				MultipartEntity entity = new MultipartEntity();
				for (NameValuePair pair : pairs) {
					if ("pic".equals(pair.getName())) {
						entity.addPart("pic", new FileBody(new File(pic)));
					} else {
						entity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName("UTF-8")));
					}
				}
				post.setEntity(entity);
			} else {
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			}
			request = post;
		}
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
				LanbeliaApplication.WEIBO_SINA_KEY, LanbeliaApplication.WEIBO_SINA_SECRET);
		consumer.setTokenWithSecret(token.mToken, token.mSecret);
		try {
			consumer.sign(request);
		} catch (OAuthException e) {
			throw new WeiboException(e.getMessage());
		}
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new WeiboException(body);
			}
			return body;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
