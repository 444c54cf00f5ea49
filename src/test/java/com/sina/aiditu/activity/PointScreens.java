package com.sina.aiditu.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.aiditu.Idle;
import com.sina.aiditu.MobileNetwork;
import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.bean.ParkBean;
import com.sina.aiditu.network2.HttpJavaNetConnect;
import com.sina.aiditu.network2.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * What the screens' tests share: points as the gas and park lists get them from the stub server,
 * texts by id, the lists of the title's popups.
 */
final class PointScreens {

	private PointScreens() {
	}

	static GasStationBean gas(String id) throws Exception {
		return JsonParser.getNearbyGasList(point(id)).get(0);
	}

	static ParkBean park(String id) throws Exception {
		return JsonParser.getNearbyParkList(point(id)).get(0);
	}

	/** The get_nearby_point reply that starts with the point, asked for at its place; puts the app online. */
	private static String point(String id) throws Exception {
		MobileNetwork.connect(RuntimeEnvironment.getApplication());
		JSONArray data = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/points.json")),
				"UTF-8"));
		for (int i = 0; i < data.length(); i++) {
			JSONObject p = data.getJSONObject(i);
			if (p.getString("id").equals(id)) {
				return post("http://lbs-api.example/lbs/api/get.php?api=get_nearby_point", "x", p.getString("x"),
						"y", p.getString("y"), "type", p.getString("type"), "page", "1", "count", "1", "rank", "1",
						"range", "1", "keyword", p.getString("name"));
			}
		}
		throw new IllegalArgumentException(id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The list with the id in the popup window shown last, once that shows. */
	static ListView popupList(int id) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertTrue(Idle.until(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing()));
		return (ListView) app.getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** A form POST as the app sends one; the reply body. */
	static String post(String url, String... fields) throws Exception {
		HashMap<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		return HttpJavaNetConnect.executeRequest(url, form);
	}
}
