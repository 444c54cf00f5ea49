/*
 * Loads every point into a static list when the class is first used, and keeps the notes and
 * scores posted later only in that list, so they last as long as the class and are never written
 * back to the data file. handle dispatches on the api field. nearby filters by type, distance and
 * keyword, orders the matches and pages them through Request.list. Scores from the file and posted
 * scores are merged in average() and reply().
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
 * Part of the stub server: stands in for the LBS API's points (get_nearby_point), the notes or
 * offers posted on them (get_pre_by_id, post_pre) and their scores (get_point_score, post_score).
 * The gas stations and parks come from data/points.json; pre_count and pre_score there are the
 * number and average of the scores given before, and "offer" a note posted "ago" minutes before the
 * first request.
 */
final class Points {

	private static final class Point {
		final JSONObject data;
		final double x;
		final double y;
		/** Newest first. */
		final List<JSONObject> notes = new ArrayList<JSONObject>();
		/** Score by uid. */
		final Map<String, Integer> scores = new HashMap<String, Integer>();

		Point(JSONObject data) {
			this.data = data;
			x = data.optDouble("x");
			y = data.optDouble("y");
		}

		double average() {
			int count = data.optInt("pre_count") + scores.size();
			double sum = data.optDouble("pre_score") * data.optInt("pre_count");
			for (int score : scores.values()) {
				sum += score;
			}
			return count == 0 ? 0 : sum / count;
		}

		JSONObject reply() {
			return Request.json("id", data.optString("id"), "name", data.optString("name"),
					"name_py", data.optString("name_py"), "address", data.optString("address"),
					"telphone", data.optString("telphone"), "x", x, "y", y,
					"ctype", data.optString("ctype"), "ntype", data.optString("ntype"),
					"pre_count", String.valueOf(data.optInt("pre_count") + scores.size()),
					"pre_score", String.valueOf(Math.round(average() * 10) / 10.0),
					"pre_info", notes.isEmpty() ? JSONObject.NULL : notes.get(0));
		}
	}

	private static final List<Point> POINTS = new ArrayList<Point>();
	private static int lastNoteId;

	static {
		JSONArray data = StubServer.dataArray("points.json");
		for (int i = 0; i < data.length(); i++) {
			Point point = new Point(data.optJSONObject(i));
			JSONObject offer = point.data.optJSONObject("offer");
			if (offer != null) {
				addNote(point, offer.optString("uid"), offer.optString("nick"), offer.optString("message"),
						System.currentTimeMillis() - offer.optLong("ago") * 60000);
			}
			POINTS.add(point);
		}
	}

	private Points() {
	}

	static boolean handle(Request r) throws IOException {
		String api = r.get("api");
		if (!r.path.startsWith("/lbs/api/")) {
			return false;
		} else if (api.equals("get_nearby_point")) {
			nearby(r);
		} else if (api.equals("get_pre_by_id")) {
			Point point = find(r.get("id"));
			r.list(point == null ? new ArrayList<JSONObject>() : point.notes, 20);
		} else if (api.equals("post_pre")) {
			postNote(r);
		} else if (api.equals("get_point_score")) {
			Point point = find(r.get("id"));
			r.json(200, Request.json("result", "succ", "score",
					String.valueOf(point == null ? 0 : Math.round(point.average()))));
		} else if (api.equals("post_score")) {
			postScore(r);
		} else {
			return false;
		}
		return true;
	}

	/** Points of the type within range km of x, y whose name or address holds the keyword. */
	private static void nearby(Request r) throws IOException {
		final double x = r.number("x");
		final double y = r.number("y");
		double range = r.number("range");
		String keyword = r.get("keyword");
		List<Point> found = new ArrayList<Point>();
		for (Point point : POINTS) {
			if (point.data.optString("type").equals(r.get("type"))
					&& StubServer.km(x, y, point.x, point.y) <= range
					&& (point.data.optString("name").contains(keyword)
							|| point.data.optString("address").contains(keyword))) {
				found.add(point);
			}
		}
		// rank 1: nearest first; rank 2: points with a current offer first, each group nearest first
		final boolean offersFirst = r.get("rank").equals("2");
		Collections.sort(found, new Comparator<Point>() {
			@Override
			public int compare(Point a, Point b) {
				if (offersFirst && a.notes.isEmpty() != b.notes.isEmpty()) {
					return a.notes.isEmpty() ? 1 : -1;
				}
				return Double.compare(StubServer.km(x, y, a.x, a.y), StubServer.km(x, y, b.x, b.y));
			}
		});
		List<JSONObject> replies = new ArrayList<JSONObject>();
		for (Point point : found) {
			replies.add(point.reply());
		}
		r.list(replies, r.integer("count", 20));
	}

	private static void postNote(Request r) throws IOException {
		Point point = find(r.get("id"));
		if (point == null) {
			r.fail("no such point");
		} else if (r.get("uid").length() == 0 || r.get("content").trim().length() == 0) {
			r.fail("uid and content are required");
		} else {
			addNote(point, r.get("uid"), Weibo.nick(r.get("uid")), r.get("content"), System.currentTimeMillis());
			r.succ();
		}
	}

	private static void postScore(Request r) throws IOException {
		Point point = find(r.get("id"));
		int score = r.integer("score", -1);
		String uid = r.get("uid");
		if (point == null) {
			r.fail("no such point");
		} else if (uid.length() == 0 || score < 0 || score > 10) {
			r.fail("uid and a score of 0 to 10 are required");
		} else if (point.scores.containsKey(uid)) {
			r.fail("already scored");
		} else {
			point.scores.put(uid, score);
			r.succ();
		}
	}

	private static void addNote(Point point, String uid, String nick, String message, long time) {
		point.notes.add(0, Request.json("id", String.valueOf(++lastNoteId), "lbs_id", point.data.optString("id"),
				"uid", uid, "message", message, "createtime", String.valueOf(time), "status", "1", "nick", nick));
	}

	private static Point find(String id) {
		for (Point point : POINTS) {
			if (point.data.optString("id").equals(id)) {
				return point;
			}
		}
		return null;
	}
}
