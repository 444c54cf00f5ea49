/*
 * Tests the gas station screen on the stub server's stations around a stored fix. Each test starts
 * in open, which stores the fix, builds the screen and waits for the list to fill. Map and list
 * are then read through a few helpers. rows gives list names, bubbles gives the FlagOverlayView
 * children of the map in order, markers gives the itemized overlay and bubble finds one station's
 * view. Filters, search, paging, dragging and the city popup all reload, so checks that follow a
 * reload poll with Idle.until rather than asserting at once.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sina.aiditu.activity.PointScreens.popupList;
import static com.sina.aiditu.activity.PointScreens.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.sina.aiditu.Gestures;
import com.sina.aiditu.Gps;
import com.sina.aiditu.Idle;
import com.sina.aiditu.MobileNetwork;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.overlay.DataItemizedOverlay;
import com.sina.aiditu.view.FlagOverlayView;
import com.sina.aiditu.view.pulltorefresh.PullToRefreshListView;
import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.map.MapView;
import com.sydedex.mapapi.map.Overlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The gas station screen as opened from the home screen after a location fix in Beijing, on the
 * stub server's stations.
 */
@RunWith(RobolectricTestRunner.class)
public class GasStationActivityTest {
	/**
	 * 39.91° N, 116.42° E in micro-degrees.
	 */
	private static final GeoPoint FIX = new GeoPoint(39910000, 116420000);
	private static final String G1 = "中国石化建国门加油站", G2 = "中国石油东直门加油站",
			G4 = "中国石油广渠门加油站", G5 = "壳牌安定门加油站", G6 = "中国石化菜市口加油站",
			G7 = "中国石油朝阳门加油站", G8 = "道达尔天坛加油站";
	/** The stations within 5 km of the fix, nearest first. */
	private static final List<String> NEAR_FIX = Arrays.asList(G1, G4, G7, G8, G2, G6, G5);

	/**
	 * Set by open, which a test may call again for another fix; the fields then point at the new
	 * screen.
	 */
	private GasStationActivity activity;
	private MapView mapView;
	private PullToRefreshListView refreshList;
	private ListView listView;

	@Before
	public void setUp() {
		MobileNetwork.connect(RuntimeEnvironment.getApplication());
		open(FIX);
	}

	/**
	 * The list filling is taken as the sign that the first load is done.
	 */
	private void open(GeoPoint fix) {
		Gps.savedLocation(fix.getLatitudeE6(), fix.getLongitudeE6());
		activity = Robolectric.buildActivity(GasStationActivity.class).setup().get();
		mapView = (MapView) activity.findViewById(R.id.gas_station_mapview);
		refreshList = (PullToRefreshListView) activity.findViewById(R.id.listview_guide_question);
		listView = refreshList.getRefreshableView();
		assertTrue(Idle.until(() -> listView.getCount() > 0));
	}

	@Test
	public void theFirstFixCentresTheMapAndItsStationsBubblesOpenTheDetail() {
		// The fix lands at the map view's centre pixel.
		assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2),
				mapView.getProjection().toPixels(FIX, null));
		assertEquals(NEAR_FIX, rows());
		// Every near station has a bubble, all hidden until their marker is tapped.
		assertEquals(NEAR_FIX, bubbles(false));
		assertEquals(new ArrayList<String>(), bubbles(true));
		assertEquals(NEAR_FIX.size(), markers().size());
		FlagOverlayView g1 = bubble(G1);
		assertEquals("1.326公里", text(g1, R.id.item_overlay_text_distance));
		assertEquals("3.797公里", text(bubble(G2), R.id.item_overlay_text_distance));

		// The tap is 20 px above the marker's point and shows that one bubble.
		Point marker = mapView.getProjection().toPixels(point(g1.gasStationBean), null);
		Gestures.tap(mapView, marker.x, marker.y - 20);
		assertEquals(View.VISIBLE, g1.getVisibility());
		assertEquals(Arrays.asList(G1), bubbles(true));

		g1.findViewById(R.id.item_overlay_linear_2).performClick();
		assertOpensDetail(G1);
	}

	@Test
	public void theListShowsTheStationsSortsThemByOffersOrDistanceAndOpensTheDetail() {
		// Two seconds of looper time let the switch to list mode finish.
		click(R.id.gas_station_button_change);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gas_station_frame_list_mode).getVisibility());
		assertFalse(activity.findViewById(R.id.gas_station_frame_map_mode).isShown());

		View row = listView.getChildAt(0);
		assertEquals(G1, text(row, R.id.item_gas_station_text_gas_name));
		assertEquals("东城区建国门内大街18号", text(row, R.id.item_gas_station_text_gas_add));
		assertEquals("1.326公里", text(row, R.id.item_gas_station_text_gas_dis));
		// G1's rating is checked to within a quarter star of 4.25.
		assertEquals(4.25f, ((RatingBar) row.findViewById(R.id.item_gas_station_rating_gas_bar)).getRating(), 0.25f);
		View noScore = listView.getChildAt(1);
		assertEquals(G4, text(noScore, R.id.item_gas_station_text_gas_name));
		// A station with no score shows the small bar instead of the rating bar.
		assertEquals(View.VISIBLE, noScore.findViewById(R.id.item_gas_station_rating_gas_small_bar).getVisibility());
		assertEquals(View.GONE, noScore.findViewById(R.id.item_gas_station_rating_gas_bar).getVisibility());

		// The first press sorts by offers and puts G2 second; the second press goes back to
		// distance order.
		click(R.id.gas_station_order_button_change);
		assertEquals(Arrays.asList(G1, G2, G4, G7, G8, G6, G5), rows());
		click(R.id.gas_station_order_button_change);
		assertEquals(NEAR_FIX, rows());

		// Position 2 is G7, third nearest.
		Gestures.click(listView, 2);
		assertOpensDetail(G7);
	}

	@Test
	public void theTitlePopupKeepsOneBrandOnMapAndList() {
		// Position 2 is 中国石油, leaving its three stations in distance order on both map and list.
		pickTitle(2);
		assertEquals("中国石油", text(activity, R.id.text_view_title_text));
		assertEquals(Arrays.asList(G4, G7, G2), bubbles(false));
		assertEquals(Arrays.asList(G4, G7, G2), rows());
		pickTitle(0);
		assertEquals(NEAR_FIX, rows());
		pickTitle(3);
		assertEquals(Arrays.asList(G8, G5), bubbles(false));
		assertEquals(Arrays.asList(G8, G5), rows());

		// A reload around a new centre keeps the brand on both.
		Gestures.drag(mapView, 200, 150, -200, 0);
		assertTrue(Idle.until(() -> bubbles(false).equals(Arrays.asList(G8))));
		assertEquals(Arrays.asList(G8), rows());
	}

	@Test
	public void searchingReloadsAroundTheMapCentreWithTheKeywordAndAnEmptyBoxClosesThePanel() {
		View panel = activity.findViewById(R.id.gas_station_linear_search);
		// The search button opens the panel; a second of looper time lets it show.
		click(R.id.gas_station_button_search);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, panel.getVisibility());

		search("朝阳门");
		assertTrue(Idle.until(() -> rows().equals(Arrays.asList(G7))));
		assertEquals(Arrays.asList(G7), bubbles(false));

		// An empty box closes the panel and reloads without the keyword (the centre, taken at the
		// display's middle, lies below the map's: the map has moved south).
		search("");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, panel.getVisibility());
		// The reload without the keyword brings G8 back.
		assertTrue(Idle.until(() -> rows().contains(G8)));

		click(R.id.gas_station_button_search);
		search("加气站");
		// A keyword with no stations gives the no-result toast.
		assertTrue(Idle.until(() -> "无搜素结果".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void pullingUpAppendsTheNextPagesAndPullingDownReloadsPageOneAroundTheFixInTheBrand() {
		// HomeActivity's first position, where 22 stations lie within 5 km, 8 of the first 20
		// 中国石化's.
		open(new GeoPoint(39987152, 116334297));
		click(R.id.gas_station_button_change);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Page one of list mode holds 20 rows.
		assertEquals(20, rows().size());
		pickTitle(1);
		assertEquals(8, rows().size());
		// Pulling up appends the next page; the wait also covers the header scrolling back to 0.
		Gestures.pullUp(refreshList);
		assertTrue(Idle.until(() -> rows().size() > 8 && refreshList.getScrollY() == 0));
		for (String name : rows()) {
			assertTrue(name, name.startsWith("中国石化"));
		}
		// With nothing left the list stays at 9 and a toast says so.
		Gestures.pullUp(refreshList);
		assertTrue(Idle.until(() -> "周边无更多结果".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(9, rows().size());

		listView.setSelection(0);
		ShadowLooper.idleMainLooper();
		// Dragging down from the top reloads page one within the brand: 8 rows.
		Gestures.drag(refreshList, 0, 300);
		assertTrue(Idle.until(() -> rows().size() == 8 && refreshList.getScrollY() == 0));

		// A search pages from its own page 2.
		pickTitle(0);
		// Brand reset to all, so the search fills its first 20 rows before paging.
		search("海淀区");
		assertTrue(Idle.until(() -> rows().size() == 20));
		Gestures.pullUp(refreshList);
		assertTrue(Idle.until(() -> rows().size() > 20));
	}

	@Test
	public void draggingReloadsAroundTheNewCentreAndTheCityButtonMovesToAPickedCity() {
		Button cityButton = (Button) activity.findViewById(R.id.button_title_home);
		Gestures.drag(mapView, 200, 150, -200, 0);
		// After the drag the geocoded city of the new centre is shown on the button.
		assertTrue(Idle.until(() -> "北京市".equals(cityButton.getText().toString())));
		// Markers come nearest the new centre first, rows nearest the fix first.
		assertTrue(Idle.until(() -> bubbles(false).equals(Arrays.asList(G4, G1, G7, G8, G2))));
		assertEquals(Arrays.asList(G1, G4, G7, G8, G2), rows());

		cityButton.performClick();
		// Row 8 of the first popup opens the city list; row 0 there is 上海市.
		Gestures.click(popupList(R.id.listview_newthing_popup), 8);
		Gestures.click(popupList(R.id.listview_city_popup), 0);
		assertTrue(Idle.until(() -> "上海市".equals(cityButton.getText().toString())));
		// The map recentres on 31.2304° N, 121.4737° E and loads its five stations.
		assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2),
				mapView.getProjection().toPixels(new GeoPoint(31230400, 121473700), null));
		assertTrue(Idle.until(() -> bubbles(false).equals(Arrays.asList("中国石化人民广场加油站",
				"中国石化北京西路加油站", "中国石油大木桥加油站", "中国石化陆家嘴加油站", "壳牌延安西路加油站"))));
		assertEquals(5, rows().size());
	}

	@Test
	public void draggingOnTheSeaBlanksTheCityButton() {
		// where the geocoder finds no address
		Gps.savedLocation(30000000, 125000000);
		activity = Robolectric.buildActivity(GasStationActivity.class).setup().get();
		Button cityButton = (Button) activity.findViewById(R.id.button_title_home);
		Gestures.drag(activity.findViewById(R.id.gas_station_mapview), 200, 150, -200, 0);
		assertTrue(Idle.until(() -> "".equals(cityButton.getText().toString())));
	}

	@Test
	public void theLocationButtonBringsTheMapBackToTheFix() {
		// The drag moves G6 out of range; the location button recentres on FIX and reloads all
		// seven.
		Gestures.drag(mapView, 200, 150, -200, 0);
		assertTrue(Idle.until(() -> !bubbles(false).contains(G6)));
		click(R.id.gas_station_button_location);
		assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2),
				mapView.getProjection().toPixels(FIX, null));
		assertTrue(Idle.until(() -> bubbles(false).equals(NEAR_FIX)));
	}

	private List<String> rows() {
		return Rows.names(listView, (GasStationBean gas) -> gas.name);
	}

	/** Names of the map's bubbles, in the order added; only the visible ones if asked. */
	private List<String> bubbles(boolean visibleOnly) {
		// Only FlagOverlayView children count; other map children are skipped.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof FlagOverlayView && (!visibleOnly || child.getVisibility() == View.VISIBLE)) {
				names.add(((FlagOverlayView) child).gasStationBean.name);
			}
		}
		return names;
	}

	/**
	 * Returns the first DataItemizedOverlay on the map; without one the test fails.
	 */
	private DataItemizedOverlay<?> markers() {
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof DataItemizedOverlay) {
				return (DataItemizedOverlay<?>) overlay;
			}
		}
		throw new AssertionError("no markers");
	}

	private FlagOverlayView bubble(String name) {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof FlagOverlayView && name.equals(((FlagOverlayView) child).gasStationBean.name)) {
				return (FlagOverlayView) child;
			}
		}
		throw new AssertionError("no bubble " + name);
	}

	private static GeoPoint point(GasStationBean bean) {
		// Degrees × 1E6, cut to int by the cast, which truncates toward zero.
		return new GeoPoint((int) (bean.lat * 1E6), (int) (bean.lon * 1E6));
	}

	/**
	 * Idles the main looper so work posted by the click runs before the next step.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The screen started last is the detail screen, and it shows the station. */
	private void assertOpensDetail(String name) {
		Intent intent = Rows.started(activity, DetailGasStationInfoActivity.class);
		Activity detail = Robolectric.buildActivity(DetailGasStationInfoActivity.class, intent).setup().get();
		assertEquals(name, text(detail, R.id.detail_gas_text_name));
	}

	private void pickTitle(int position) {
		activity.findViewById(R.id.linearlayout_title).performClick();
		Gestures.click(popupList(R.id.listview_newthing_popup), position);
	}

	private void search(String keyword) {
		EditText box = (EditText) activity.findViewById(R.id.gas_station_edit_search);
		box.setText(keyword);
		// Enter is sent as a down and an up event.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}
}
