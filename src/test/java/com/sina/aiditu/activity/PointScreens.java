package com.sina.aiditu.activity;

import android.content.Context;
import android.net.Uri;

import com.sina.aiditu.LanbeliaApplication;
import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.bean.ParkBean;
import com.sina.aiditu.stub.StubServer;
import com.sina.aiditu.utils.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the point screens' tests share: points as the gas and park lists get them from the stub
 * server, and a Weibo account bound the way ShareBindingActivity binds one.
 */
final class PointScreens {

	private PointScreens() {
	}

	static GasStationBean gas(String id) throws Exception {
		return new GasStationBean().parseJSON(point(id));
	}

	static ParkBean park(String id) throws Exception {
		return new ParkBean().parseJSON(point(id));
	}

	/** The point as get_nearby_point sends it, asked for at its own place. */
	private static JSONObject point(String id) throws Exception {
		StubServer.start();
		JSONArray data = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/points.json")),
				"UTF-8"));
		for (int i = 0; i < data.length(); i++) {
			JSONObject p = data.getJSONObject(i);
			if (p.getString("id").equals(id)) {
				String reply = post("http://lbs-api.example/lbs/api/get.php?api=get_nearby_point", "x", p.getString("x"),
						"y", p.getString("y"), "type", p.getString("type"), "page", "1", "count", "1", "rank", "1",
						"range", "1", "keyword", p.getString("name"));
				return new JSONObject(reply).getJSONArray("data").getJSONObject(0);
			}
		}
		throw new IllegalArgumentException(id);
	}

	/** Signs a new user in at the Weibo stand-in and stores the account as ShareBindingActivity does. */
	static SharedPreferencesUtil bind(Context context) throws Exception {
		CommonsHttpOAuthProvider provider = LanbeliaApplication.getSinaOAuthProvider();
		String authorize = provider.retrieveRequestToken(LanbeliaApplication.getSinaOAuthConsumer(),
				LanbeliaApplication.WEIBO_SINA_CALLBACKURL);
		HttpURLConnection page = (HttpURLConnection) new URL(authorize).openConnection();
		page.setInstanceFollowRedirects(false);
		String verifier = Uri.parse(page.getHeaderField("Location")).getQueryParameter("oauth_verifier");
		provider.setOAuth10a(true);
		provider.retrieveAccessToken(LanbeliaApplication.getSinaOAuthConsumer(), verifier);
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(context);
		sp.setSinaToken(LanbeliaApplication.getSinaOAuthConsumer().getToken());
		sp.setSinaSecret(LanbeliaApplication.getSinaOAuthConsumer().getTokenSecret());
		sp.setSinaUid(provider.getResponseParameters().getFirst("user_id"));
		sp.setIsBangDing("0");
		return sp;
	}

	/** A form POST; the reply body, whatever the status. */
	static String post(String url, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}
}
