package com.sina.aiditu.network2;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.aiditu.utils.NetWorkUtils;
import com.sina.aiditu.utils.SettingSharePreference;

/**
 * Sends the app's requests off the UI thread. Each reply goes to the callback's receiveData on
 * that thread, then its result to reciveMessage on the UI thread, both under the method's key:
 * the string the callers compare. Keys starting with "/lbs/api/" are requested at
 * http://lbs-api.example + key, other keys are the URL. A failed exchange is logged and calls
 * back nothing. The bytes of each exchange are added to the WIFI or the GPRS counter.
 */
public class RequestSender {
	private final static String TAG = "RequestSender";
	private final static String LBS_HOST = "http://lbs-api.example";

	/**
	 * @param type 1 gas stations, 2 parks
	 * @param rankType 1 nearest first, 2 offers first
	 * @param radius in km
	 * @param keyword "" or null for no filter
	 */
	public static void sendNearbyGas(double lon, double lat, byte type, int page, int pageSize,
			byte rankType, String radius, String keyword, Context context, RequestInterface callback) {
		send("/lbs/api/get.php?api=get_nearby_point",
				params("x", String.valueOf(lon), "y", String.valueOf(lat), "type", String.valueOf(type),
						"page", String.valueOf(page), "count", String.valueOf(pageSize),
						"rank", String.valueOf(rankType), "range", radius,
						"keyword", keyword == null ? "" : keyword), null, context, callback);
	}

	/**
	 * @param radius in metres
	 */
	public static void sendNearbyTraffic(double lon, double lat, int page, int pageSize,
			String radius, Context context, RequestInterface callback) {
		send(LBS_HOST + "/lbs/api/get.php?api=get_nearby_traffic",
				params("x", String.valueOf(lon), "y", String.valueOf(lat), "page", String.valueOf(page),
						"count", String.valueOf(pageSize), "range", radius), null, context, callback);
	}

	public static void sendGasPre(String pointId, int page, Context context,
			RequestInterface callback) {
		send("/lbs/api/get.php?api=get_pre_by_id", params("id", pointId, "page", String.valueOf(page)),
				null, context, callback);
	}

	public static void getGasScore(String pointId, Context context, RequestInterface callback) {
		send(LBS_HOST + "/lbs/api/get.php?api=get_point_score", params("id", pointId), null,
				context, callback);
	}

	/**
	 * @param score "0".."10"
	 */
	public static void sendGasScore(String uid, String pointId, String score, Context context,
			RequestInterface callback) {
		send(LBS_HOST + "/lbs/api/post.php?api=post_score",
				params("uid", uid, "id", pointId, "score", score), null, context, callback);
	}

	public static void sendTrafficScore(String trafficId, String uid, Context context,
			RequestInterface callback) {
		send("/lbs/api/get.php?api=get_traffic_score&uid=" + uid, params("id", trafficId, "uid", uid),
				null, context, callback);
	}

	/**
	 * @param vote "1" up, "0" down
	 */
	public static void sendTrafficScorePost(String trafficId, String uid, String vote,
			Context context, RequestInterface callback) {
		send("/lbs/api/post.php?api=post_traffic_score",
				params("id", trafficId, "uid", uid, "vote", vote), null, context, callback);
	}

	public static void sendPublish(String uid, String pointId, String content, Context context,
			RequestInterface callback) {
		send("/lbs/api/post.php?api=post_pre", params("uid", uid, "id", pointId, "content", content),
				null, context, callback);
	}

	public static void sendRepay(String contact, String content, Context context,
			RequestInterface callback) {
		send("http://photo.auto.portal.example/interface/iphone/bug_rep.php",
				params("contact", contact, "content", content), null, context, callback);
	}

	/**
	 * @param imagePath "" for none, else the photo uploaded as the part "pic"
	 * @param level "0" jammed, "1" slow, "2" clear
	 */
	public static void sendReportTraffic(String uid, String message, String imagePath,
			double lon, double lat, String level, Context context, RequestInterface callback) {
		send("http://traffic-api.example/lbs/api/post.php?api=post_traffic",
				params("uid", uid, "message", message, "x", String.valueOf(lon), "y", String.valueOf(lat),
						"level", level),
				"".equals(imagePath) ? null : params("pic", imagePath), context, callback);
	}

	public static void sendVerson(String appId, String version, Context context,
			RequestInterface callback) {
		send("http://photo.auto.portal.example/interface/iphone/iphoto/ad_update.php?",
				params("appid", appId, "version", version), null, context, callback);
	}

	private static HashMap<String, String> params(String... namesAndValues) {
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return params;
	}

	/**
	 * Posts params (multipart when files names a part's local path) under key on a new thread.
	 */
	static void send(final String key, final HashMap<String, String> params,
			final HashMap<String, String> files, final Context context,
			final RequestInterface callback) {
		final String url = key.startsWith("/lbs/api/") ? LBS_HOST + key : key;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String reply;
				int bytes;
				try {
					if (files == null) {
						reply = HttpJavaNetConnect.executeRequest(url, params);
					} else {
						reply = HttpJavaNetConnect.executeMultiDataRequest(url, params, files);
					}
					bytes = countBytes(params, files, reply);
				} catch (IOException e) {
					Log.e(TAG, "request " + url + " failed: " + e);
					return;
				}
				final int exchangeBytes = bytes;
				final Object result = callback.receiveData(key, reply);
				handler.post(new Runnable() {
					public void run() {
						// On the UI thread, so no two updates of a counter overlap.
						if (NetWorkUtils.isWIFIConnect(context)) {
							SettingSharePreference.updateWIFI(context, exchangeBytes);
						} else {
							SettingSharePreference.updateGPRS(context, exchangeBytes);
						}
						callback.reciveMessage(key, result);
					}
				});
			}
		}.start();
	}

	/**
	 * The fields' and files' bytes sent plus the reply's bytes.
	 */
	private static int countBytes(HashMap<String, String> params, HashMap<String, String> files,
			String reply) throws UnsupportedEncodingException {
		int bytes = reply.getBytes("UTF-8").length;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// key=value&
			bytes += entry.getKey().length() + entry.getValue().getBytes("UTF-8").length + 2;
		}
		if (files != null) {
			for (String path : files.values()) {
				bytes += (int) new File(path).length();
			}
		}
		return bytes;
	}
}
