package com.sina.aiditu.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Part of the stub server: stands in for Sina's sign-in (OAuth 1.0a at /oauth/request_token,
 * /oauth/authorize, /oauth/access_token; signatures are not checked), the Weibo v1 API the app
 * calls (account/verify_credentials.json, statuses/update.json, statuses/upload.json) and the
 * avatar hosts (/UID/50/1). Each authorize signs in a new user.
 */
final class Weibo {

	private static final class RequestToken {
		final String callback;
		String verifier;
		String uid;

		RequestToken(String callback) {
			this.callback = callback;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, RequestToken> REQUEST_TOKENS = new HashMap<String, RequestToken>();
	/** uid by access token. */
	private static final Map<String, String> ACCESS_TOKENS = new HashMap<String, String>();
	/** id, screen_name, name by uid. */
	private static final Map<String, JSONObject> USERS = new HashMap<String, JSONObject>();
	/** Status texts by uid. */
	private static final Map<String, List<String>> STATUSES = new HashMap<String, List<String>>();
	private static long lastStatusId = 3400000000L;

	private Weibo() {
	}

	/** The nick of a user this stand-in signed in, "网友" + uid for anyone else. */
	static String nick(String uid) {
		JSONObject user = USERS.get(uid);
		return user == null ? "网友" + uid : user.optString("screen_name");
	}

	static boolean handle(Request r) throws IOException {
		if (r.path.equals("/oauth/request_token")) {
			String token = random();
			String secret = random();
			REQUEST_TOKENS.put(token, new RequestToken(oauth(r, "oauth_callback")));
			r.send(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
					+ "&oauth_callback_confirmed=true");
		} else if (r.path.equals("/oauth/authorize")) {
			authorize(r);
		} else if (r.path.equals("/oauth/access_token")) {
			RequestToken requestToken = REQUEST_TOKENS.get(oauth(r, "oauth_token"));
			if (requestToken == null || requestToken.verifier == null
					|| !requestToken.verifier.equals(oauth(r, "oauth_verifier"))) {
				r.send(401, "text/plain", "oauth_problem=verifier_invalid");
				return true;
			}
			REQUEST_TOKENS.remove(oauth(r, "oauth_token"));
			String token = random();
			ACCESS_TOKENS.put(token, requestToken.uid);
			r.send(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + random() + "&user_id="
					+ requestToken.uid);
		} else if (r.path.equals("/account/verify_credentials.json")) {
			JSONObject user = user(r);
			if (user != null) {
				r.json(200, user);
			}
		} else if (r.path.equals("/statuses/update.json") || r.path.equals("/statuses/upload.json")) {
			status(r);
		} else if (r.path.matches("/[^/]+/50/1")) {
			r.send(200, "image/png", avatar(r.path.split("/")[1]));
		} else {
			return false;
		}
		return true;
	}

	/** Signs in a new user for the request token and sends the browser back to its callback. */
	private static void authorize(Request r) throws IOException {
		RequestToken requestToken = REQUEST_TOKENS.get(r.get("oauth_token"));
		if (requestToken == null) {
			r.send(401, "text/html; charset=UTF-8", "<html><body>授权请求无效或已过期</body></html>");
			return;
		}
		int n = USERS.size() + 1;
		requestToken.uid = String.valueOf(1800000000L + n);
		requestToken.verifier = random();
		USERS.put(requestToken.uid,
				Request.json("id", 1800000000L + n, "screen_name", "车友" + n, "name", "车友" + n));
		String callback = requestToken.callback;
		r.redirect(callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + r.get("oauth_token")
				+ "&oauth_verifier=" + requestToken.verifier);
	}

	/** Stores a status for the token's user; the same text twice is refused. */
	private static void status(Request r) throws IOException {
		JSONObject user = user(r);
		if (user == null) {
			return;
		}
		String text = r.get("status");
		List<String> texts = STATUSES.get(user.optString("id"));
		if (texts == null) {
			texts = new ArrayList<String>();
			STATUSES.put(user.optString("id"), texts);
		}
		if (text.trim().length() == 0) {
			r.json(400, Request.json("error_code", "40012", "error", "text is empty"));
		} else if (texts.contains(text)) {
			r.json(400, Request.json("error_code", "40025", "error", "repeated weibo text"));
		} else {
			texts.add(text);
			r.json(200, Request.json("id", ++lastStatusId, "text", text, "user", user));
		}
	}

	/** The user of the request's access token; answers 401 and gives null for an unknown token. */
	private static JSONObject user(Request r) throws IOException {
		String uid = ACCESS_TOKENS.get(oauth(r, "oauth_token"));
		if (uid == null) {
			r.json(401, Request.json("error_code", "40113", "error", "token rejected"));
			return null;
		}
		return USERS.get(uid);
	}

	/** An OAuth parameter from the Authorization header, else from the query or body. */
	private static String oauth(Request r, String name) throws UnsupportedEncodingException {
		Matcher m = Pattern.compile("[\\s,]" + name + "=\"([^\"]*)\"").matcher(r.header("Authorization"));
		return m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : r.get(name);
	}

	/** A 50x50 PNG in a colour of its own for each uid. */
	private static byte[] avatar(String uid) throws IOException {
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		int colour = 0x404040 | (uid.hashCode() & 0xbfbfbf);
		for (int x = 0; x < 50; x++) {
			for (int y = 0; y < 50; y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static String random() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}
}
