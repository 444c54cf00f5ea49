package com.sina.aiditu.stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stub server: stands in for the auto portal: feedback (bug_rep.php, kept in memory),
 * the version check (ad_update.php, against data/version.json) and the recommendation page that
 * MoreAPKActivity shows (data/tuijian.html).
 */
final class Portal {

	private static final List<JSONObject> FEEDBACK = new ArrayList<JSONObject>();

	private Portal() {
	}

	static boolean handle(Request r) throws IOException {
		if (r.path.equals("/interface/iphone/bug_rep.php")) {
			if (r.get("content").trim().length() == 0) {
				r.fail("content is required");
			} else {
				FEEDBACK.add(Request.json("contact", r.get("contact"), "content", r.get("content"),
						"time", System.currentTimeMillis()));
				r.succ();
			}
		} else if (r.path.equals("/interface/iphone/iphoto/ad_update.php")) {
			JSONObject current;
			try {
				current = new JSONObject(StubServer.data("version.json"));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			boolean newer = compare(current.optString("version"), r.get("version")) > 0;
			r.json(200, Request.json("update", newer ? "1" : "0", "url", current.optString("url"),
					"txt", current.optString("txt")));
		} else if (r.path.equals("/android/tuijian/index.shtml")) {
			r.send(200, "text/html; charset=UTF-8", StubServer.data("tuijian.html"));
		} else {
			return false;
		}
		return true;
	}

	/** Compares versions numerically part by part: "1.0" < "1.2" < "1.10"; a missing part is 0. */
	private static int compare(String a, String b) {
		String[] as = a.split("\\.");
		String[] bs = b.split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int diff = Integer.compare(part(as, i), part(bs, i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
