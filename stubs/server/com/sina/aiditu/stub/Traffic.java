/*
 * Keeps every report in one static list whose size gives each new report's id, so ids run 1, 2, 3
 * in the order reports are added, and find looks reports up by that text. Seeded and posted
 * reports both go through add. A posted photo is stored on its report and served from the photo
 * path under the same id, with its content type chosen from the photo's first two bytes.
 */
package com.sina.aiditu.stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stub server: stands in for the LBS API's traffic reports (get_nearby_traffic,
 * post_traffic with an optional photo, which is then served back at the report's img URL) and their
 * votes (get_traffic_score, post_traffic_score: one per uid and report). A few reports from
 * data/traffic.json are there from the start, posted "ago" minutes before the first request.
 */
final class Traffic {

	private static final String PHOTOS = "/lbs/api/photo/";

	private static final class Report {
		final JSONObject reply;
		final double x;
		final double y;
		/** "1" up or "0" down, by uid. */
		final Map<String, String> votes = new HashMap<String, String>();
		byte[] photo;

		Report(JSONObject reply) {
			this.reply = reply;
			x = reply.optDouble("x");
			y = reply.optDouble("y");
		}

		int count(String vote) {
			return Collections.frequency(votes.values(), vote);
		}
	}

	private static final List<Report> REPORTS = new ArrayList<Report>();

	static {
		JSONArray data = StubServer.dataArray("traffic.json");
		for (int i = 0; i < data.length(); i++) {
			JSONObject seed = data.optJSONObject(i);
			add(seed.optString("uid"), seed.optString("nick"), seed.optString("message"), seed.optString("level"),
					seed.optDouble("x"), seed.optDouble("y"),
					System.currentTimeMillis() - seed.optLong("ago") * 60000, "");
		}
	}

	private Traffic() {
	}

	static boolean handle(Request r) throws IOException {
		String api = r.get("api");
		if (r.path.startsWith(PHOTOS)) {
			photo(r);
		} else if (!r.path.startsWith("/lbs/api/")) {
			return false;
		} else if (api.equals("get_nearby_traffic")) {
			nearby(r);
		} else if (api.equals("post_traffic")) {
			post(r);
		} else if (api.equals("get_traffic_score")) {
			Report report = find(r.get("id"));
			if (report == null) {
				r.fail("no such report");
			} else {
				r.json(200, Request.json("result", "succ", "upNum", String.valueOf(report.count("1")),
						"downNum", String.valueOf(report.count("0"))));
			}
		} else if (api.equals("post_traffic_score")) {
			vote(r);
		} else {
			return false;
		}
		return true;
	}

	/** Reports within range metres of x, y, nearest first. */
	private static void nearby(Request r) throws IOException {
		final double x = r.number("x");
		final double y = r.number("y");
		double range = r.number("range") / 1000;
		List<Report> found = new ArrayList<Report>();
		for (Report report : REPORTS) {
			if (StubServer.km(x, y, report.x, report.y) <= range) {
				found.add(report);
			}
		}
		Collections.sort(found, new Comparator<Report>() {
			@Override
			public int compare(Report a, Report b) {
				return Double.compare(StubServer.km(x, y, a.x, a.y), StubServer.km(x, y, b.x, b.y));
			}
		});
		List<JSONObject> replies = new ArrayList<JSONObject>();
		for (Report report : found) {
			replies.add(report.reply);
		}
		r.list(replies, r.integer("count", 20));
	}

	private static void post(Request r) throws IOException {
		String uid = r.get("uid");
		double x = r.number("x");
		double y = r.number("y");
		if (uid.length() == 0 || r.get("message").trim().length() == 0 || Double.isNaN(x) || Double.isNaN(y)
				|| !r.get("level").matches("[012]")) {
			r.fail("uid, message, x, y and a level of 0, 1 or 2 are required");
			return;
		}
		byte[] photo = r.files.get("pic");
		boolean withPhoto = photo != null && photo.length > 0;
		String img = withPhoto ? "http://traffic-api.example" + PHOTOS + (REPORTS.size() + 1) : "";
		Report report = add(uid, Weibo.nick(uid), r.get("message"), r.get("level"), x, y,
				System.currentTimeMillis(), img);
		if (withPhoto) {
			report.photo = photo;
		}
		r.succ();
	}

	private static void vote(Request r) throws IOException {
		Report report = find(r.get("id"));
		String uid = r.get("uid");
		if (report == null) {
			r.fail("no such report");
		} else if (uid.length() == 0 || !r.get("vote").matches("[01]")) {
			r.fail("uid and a vote of 1 or 0 are required");
		} else if (report.votes.containsKey(uid)) {
			r.fail("already voted");
		} else {
			report.votes.put(uid, r.get("vote"));
			r.succ();
		}
	}

	private static void photo(Request r) throws IOException {
		Report report = find(r.path.substring(PHOTOS.length()));
		if (report == null || report.photo == null) {
			r.send(404, "text/plain; charset=UTF-8", "no such photo");
		} else {
			boolean png = report.photo.length > 1 && report.photo[0] == (byte) 0x89 && report.photo[1] == 'P';
			r.send(200, png ? "image/png" : "image/jpeg", report.photo);
		}
	}

	private static Report add(String uid, String nick, String message, String level, double x, double y, long time,
			String img) {
		Report report = new Report(Request.json("id", String.valueOf(REPORTS.size() + 1), "uid", uid,
				"message", message, "img", img, "level", level, "x", x, "y", y, "createtime", String.valueOf(time),
				"nick", nick));
		REPORTS.add(report);
		return report;
	}

	private static Report find(String id) {
		for (Report report : REPORTS) {
			if (report.reply.optString("id").equals(id)) {
				return report;
			}
		}
		return null;
	}
}
