package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sina.aiditu.Gestures;
import com.sina.aiditu.Gps;
import com.sina.aiditu.Idle;
import com.sina.aiditu.MobileNetwork;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.TrafficInfoBean;
import com.sina.aiditu.view.TrafficInfoOverlayView;
import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.map.MapView;
import com.sydedex.mapapi.map.Overlay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The traffic map as a user meets it from the home screen, on the stub server's reports.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficInfoActivityTest {

	@Test
	public void reportsNearShowByLevelAndTheComposerCityButtonAndDragWork() {
		MobileNetwork.connect(RuntimeEnvironment.getApplication());
		Gps.savedLocation(39907500, 116417700);
		TrafficInfoActivity screen = Robolectric.buildActivity(TrafficInfoActivity.class, new Intent()).setup().get();
		MapView map = (MapView) screen.findViewById(R.id.gas_station_mapview);
		Button city = (Button) screen.findViewById(R.id.button_title_home);
		assertTrue(Idle.until(() -> bubbles(map).size() == 3 && "北京市".equals(city.getText().toString())));

		// A bubble's body has its own size; its text block keeps its own margin.
		float dp = screen.getResources().getDisplayMetrics().density;
		View body = bubbles(map).get(0).findViewById(R.id.item_overlay_linear_2);
		ViewGroup.MarginLayoutParams text = (ViewGroup.MarginLayoutParams) body
				.findViewById(R.id.item_overlay_linear_text).getLayoutParams();
		assertEquals((int) (20 * dp), text.leftMargin);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, text.width);
		assertEquals((int) (90 * dp), body.getLayoutParams().width);

		// Each report's marker is drawn at its point in its level's colour.
		Map<Point, Integer> drawn = drawnMarkers(map);
		int[] byLevel = { R.drawable.traffic_red_icon, R.drawable.traffic_yellow_icon, R.drawable.traffic_green_icon };
		for (TrafficInfoOverlayView bubble : bubbles(map)) {
			assertEquals(View.GONE, bubble.getVisibility());
			Point at = map.getProjection().toPixels(((MapView.LayoutParams) bubble.getLayoutParams()).point, null);
			assertEquals(bubble.trafficInfoBean.message, byLevel[Integer.parseInt(bubble.trafficInfoBean.level)],
					(int) drawn.get(at));
		}

		// A marker tap shows its bubble; the bubble opens the detail.
		TrafficInfoOverlayView first = bubbles(map).get(0);
		Point at = map.getProjection().toPixels(((MapView.LayoutParams) first.getLayoutParams()).point, null);
		Gestures.tap(map, at.x, at.y - 20);
		assertEquals(View.VISIBLE, first.getVisibility());
		first.findViewById(R.id.item_overlay_linear_2).performClick();
		Intent detail = Rows.started(screen, DetailTrafficActivity.class);
		assertEquals(first.trafficInfoBean.id, ((TrafficInfoBean) detail.getSerializableExtra("intent_traffic")).id);

		// The third button hides every marker, a second press brings them back.
		composer(screen, R.id.composer_button_3);
		assertEquals(0, map.getChildCount());
		assertEquals(0, map.getOverlays().size());
		composer(screen, R.id.composer_button_3);
		assertEquals(3, bubbles(map).size());
		assertEquals(2, map.getOverlays().size());

		// A city with no reports near: its name on the title and the notice.
		city.performClick();
		assertEquals("澳门特别行政区", text(Gestures.click(PointScreens.popupList(R.id.listview_newthing_popup), 33)));
		assertEquals("澳门半岛", text(Gestures.click(PointScreens.popupList(R.id.listview_city_popup), 0)));
		assertTrue(Idle.until(() -> "最近周边没有人发布路况".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("澳门半岛", city.getText().toString());
		assertEquals(0, bubbles(map).size());

		// A long drag looks up the city at the new centre.
		Gestures.drag(map, 0, -160);
		assertTrue(Idle.until(() -> "氹仔".equals(city.getText().toString())));

		// The first button goes back to the saved position and reloads.
		composer(screen, R.id.composer_button_1);
		assertTrue(Idle.until(() -> bubbles(map).size() == 3 && "北京市".equals(city.getText().toString())));
		Point saved = map.getProjection().toPixels(new GeoPoint(39907500, 116417700), null);
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), saved);

		// The second opens the report screen.
		composer(screen, R.id.composer_button_2);
		assertEquals("home", Rows.started(screen, ReportTrafficActivity.class).getStringExtra("intent_traffic"));
	}

	@Test
	public void atSeaTheCityIsBlankAndThePausedPageStopsItsMinuteRefresh() {
		MobileNetwork.connect(RuntimeEnvironment.getApplication());
		// on the sea, where the geocoder finds no address
		Gps.savedLocation(30000000, 125000000);
		ActivityController<TrafficInfoActivity> controller = Robolectric.buildActivity(TrafficInfoActivity.class,
				new Intent()).setup();
		TrafficInfoActivity screen = controller.get();
		MapView map = (MapView) screen.findViewById(R.id.gas_station_mapview);
		Button city = (Button) screen.findViewById(R.id.button_title_home);
		assertTrue(Idle.until(() -> "".equals(city.getText().toString())));

		// The saved location's marker is renewed each minute, but not while the page is paused.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		List<Overlay> paused = new ArrayList<Overlay>(map.getOverlays());
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(paused, map.getOverlays());
		controller.resume();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(paused, map.getOverlays());
	}

	private static List<TrafficInfoOverlayView> bubbles(MapView map) {
		List<TrafficInfoOverlayView> bubbles = new ArrayList<TrafficInfoOverlayView>();
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i) instanceof TrafficInfoOverlayView) {
				bubbles.add((TrafficInfoOverlayView) map.getChildAt(i));
			}
		}
		return bubbles;
	}

	/** Draws the map and gives back where each bitmap went, by the resource it came from. */
	private static Map<Point, Integer> drawnMarkers(MapView map) {
		final Map<Point, Integer> drawn = new HashMap<Point, Integer>();
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)) {
			private final Point at = new Point();

			@Override
			public void translate(float dx, float dy) {
				at.offset((int) dx, (int) dy);
			}

			@Override
			public void restore() {
				at.set(0, 0);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, android.graphics.Paint paint) {
				drawn.put(new Point(at), shadowOf(bitmap).getCreatedFromResId());
			}
		});
		return drawn;
	}

	private static void composer(TrafficInfoActivity screen, int button) {
		screen.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		screen.findViewById(button).performClick();
		Idle.until(() -> true);
	}

	private static String text(View row) {
		return ((TextView) row).getText().toString();
	}
}
