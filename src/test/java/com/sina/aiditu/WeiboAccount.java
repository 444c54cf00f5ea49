package com.sina.aiditu;

import android.content.Context;

import com.sina.aiditu.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import oauth.signpost.OAuth;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The account a test starts from. SharedPreferencesUtil's singleton outlives a test, so each test
 * sets it: unbound as AcountActivity leaves it, or bound to a new user of the stub server, stored
 * as ShareBindingActivity stores a sign-in (the binding screens themselves are tested in WeiboTest).
 */
public final class WeiboAccount {

	private WeiboAccount() {
	}

	public static void unbind(Context context) {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(context);
		sp.setSinaToken("0");
		sp.setSinaSecret("0");
		sp.setSinaUid("0");
		sp.setSinaName("0");
		sp.setIsBangDing("1");
	}

	/** Signs a new user in at the stub server and returns its uid. */
	public static String bind(Context context) throws Exception {
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
				LanbeliaApplication.WEIBO_SINA_KEY, LanbeliaApplication.WEIBO_SINA_SECRET);
		CommonsHttpOAuthProvider provider = new CommonsHttpOAuthProvider(
				"http://api.t.sina.com.cn/oauth/request_token",
				"http://api.t.sina.com.cn/oauth/access_token",
				"http://api.t.sina.com.cn/oauth/authorize");
		String authorize = provider.retrieveRequestToken(consumer,
				LanbeliaApplication.WEIBO_SINA_CALLBACKURL);
		String callback = callback(authorize);
		String verifier = OAuth.decodeForm(callback.substring(callback.indexOf('?') + 1))
				.getFirst(OAuth.OAUTH_VERIFIER);
		provider.retrieveAccessToken(consumer, verifier);

		HttpGet me = new HttpGet("http://api.t.sina.com.cn/account/verify_credentials.json");
		consumer.sign(me);
		JSONObject user = new JSONObject(EntityUtils.toString(
				new DefaultHttpClient().execute(me).getEntity(), "UTF-8"));
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(context);
		sp.setSinaToken(consumer.getToken());
		sp.setSinaSecret(consumer.getTokenSecret());
		sp.setSinaUid(user.getString("id"));
		sp.setSinaName(user.getString("screen_name"));
		sp.setIsBangDing("0");
		return user.getString("id");
	}

	/** Where the authorize page sends the user who signs in there: the callback with the verifier. */
	public static String callback(String authorize) throws IOException {
		HttpURLConnection page = (HttpURLConnection) new URL(authorize).openConnection();
		page.setInstanceFollowRedirects(false);
		return page.getHeaderField("Location");
	}
}
