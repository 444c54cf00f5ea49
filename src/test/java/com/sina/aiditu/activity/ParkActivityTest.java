/*
 * Drives the parks screen on its map and in its list. The tests cover pins for nearby parks, a
 * pin's bubble opening the park's detail, list order by distance or by offer, keyword search,
 * paging by pulling up, reloading after a map drag and picking a city. Each test calls open with a
 * saved fix. open builds the activity, stores the map and list views in fields and waits for the
 * expected pin count. The helpers bubbles, rows and openedPark then read what the screen shows or
 * started. The network is marked connected before each test.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sina.aiditu.Gestures;
import com.sina.aiditu.Gps;
import com.sina.aiditu.Idle;
import com.sina.aiditu.MobileNetwork;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.ParkBean;
import com.sina.aiditu.view.ParkOverlayView;
import com.sina.aiditu.view.pulltorefresh.PullToRefreshListView;
import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.map.MapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The parks screen, the gas stations screen's twin on parks (type 2), from its first load at the
 * saved location: mostly 东方广场, Beijing, whose neighbour 王府井 is the only park near with an offer.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkActivityTest {

	/**
	 * The names by increasing distance from 东方广场. Both the map's pins and the list rows must
	 * follow this order.
	 */
	private static final List<String> NEAREST_FIRST = List.of("东方广场停车场", "王府井百货地下停车场", "北京站东停车场",
			"天坛公园北门停车场", "西单大悦城停车场", "雍和宫停车场");

	/**
	 * These four fields are null until open sets them, so every test calls open first.
	 */
	private ParkActivity parks;
	private MapView map;
	private PullToRefreshListView refreshList;
	private ListView list;

	@Before
	public void setUp() {
		MobileNetwork.connect(RuntimeEnvironment.getApplication());
	}

	/** Opens the screen as the home screen does, at the location saved, and waits for its pins. */
	private void open(int latE6, int lonE6, int pins) {
		Gps.savedLocation(latE6, lonE6);
		parks = Robolectric.buildActivity(ParkActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ParkActivity.class)).setup().get();
		map = (MapView) parks.findViewById(R.id.gas_station_mapview);
		refreshList = (PullToRefreshListView) parks.findViewById(R.id.listview_guide_question);
		// The pull-to-refresh widget wraps the plain ListView that holds the rows.
		list = refreshList.getRefreshableView();
		// Each map child is a ParkOverlayView bubble, one per pin, so the child count is the pin
		// count.
		assertTrue(Idle.until(() -> map.getChildCount() == pins));
	}

	@Test
	public void firstLoadPinsTheNearbyParksWhosePinShowsABubbleThatOpensTheirDetail() {
		open(39908700, 116414300, 6);
		assertEquals(View.GONE, parks.findViewById(R.id.relativelayout_park_loading).getVisibility());
		assertEquals(NEAREST_FIRST, bubbles());
		ParkOverlayView bubble = (ParkOverlayView) map.getChildAt(0);
		// A bubble stays hidden until its pin is tapped.
		assertEquals(View.GONE, bubble.getVisibility());

		// the pin of 东方广场, the saved location
		Point pin = map.getProjection().toPixels(
				new GeoPoint((int) (bubble.parkBean.parkLat * 1E6), (int) (bubble.parkBean.parkLon * 1E6)), null);
		// The park's degrees are truncated to microdegrees and projected. The tap lands 10 px
		// above that point.
		Gestures.tap(map, pin.x, pin.y - 10);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		// The park sits at the saved fix, so the distance is zero, shown with three decimals.
		assertEquals("0.000公里", PointScreens.text(bubble, R.id.item_overlay_text_distance));
		bubble.findViewById(R.id.item_overlay_linear_2).performClick();
		assertEquals("p2", openedPark().id);
	}

	@Test
	public void theListShowsTheParksNearestOrWithOffersFirstAndOpensARowsDetail() {
		open(39908700, 116414300, 6);
		parks.findViewById(R.id.gas_station_button_change).performClick();
		assertTrue(Idle.until(() -> list.getCount() == 6));
		// Idling one second lets the delayed steps of the mode switch finish before the list frame
		// is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, parks.findViewById(R.id.gas_station_frame_list_mode).getVisibility());
		assertEquals(NEAREST_FIRST, rows());

		// The order button toggles the sort. The first press puts 王府井, the only park with an
		// offer, on top, and the second press restores the distance order.
		parks.findViewById(R.id.gas_station_order_button_change).performClick();
		assertEquals("王府井百货地下停车场", rows().get(0));
		parks.findViewById(R.id.gas_station_order_button_change).performClick();
		assertEquals(NEAREST_FIRST, rows());

		// Position 3 is the fourth name in NEAREST_FIRST.
		Gestures.click(list, 3);
		assertEquals("天坛公园北门停车场", openedPark().parkName);
	}

	@Test
	public void searchPinsTheParksNamedOrSaysNoneAndAnEmptyBoxClosesItAndShowsAllAgain() {
		open(39908700, 116414300, 6);
		parks.findViewById(R.id.gas_station_button_search).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View panel = parks.findViewById(R.id.gas_station_linear_search);
		assertEquals(View.VISIBLE, panel.getVisibility());
		EditText box = (EditText) parks.findViewById(R.id.gas_station_edit_search);

		box.setText("大悦城");
		enter(box);
		// one request, at the map's centre, pins the hit once
		assertTrue(Idle.until(() -> map.getChildCount() == 1));
		assertEquals(List.of("西单大悦城停车场"), bubbles());

		box.setText("加油站");
		enter(box);
		assertTrue(Idle.until(() -> "无搜素结果".equals(ShadowToast.getTextOfLatestToast())));
		// A search with no hit clears every pin.
		assertEquals(0, map.getChildCount());

		// An empty box brings back all six pins and closes the panel.
		box.setText("");
		enter(box);
		assertTrue(Idle.until(() -> map.getChildCount() == 6));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, panel.getVisibility());
		// the search for 加油站 said so once
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void theListPagesAroundTheFixAndDraggingTheMapReloadsAroundItsCentreAndNamesItsCity() {
		// the app's first position, with 23 parks within 5 km
		open(39987152, 116334297, 20);
		parks.findViewById(R.id.gas_station_button_change).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Pulling up loads the next page: 20 + 3 = 23.
		Gestures.pullUp(refreshList);
		assertTrue(Idle.until(() -> list.getCount() == 23));
		// A further pull finds nothing more, so it toasts and the count stays at 23.
		Gestures.pullUp(refreshList);
		assertTrue(Idle.until(() -> "周边无更多结果".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(23, list.getCount());

		// Dragging moves the map's centre. The screen then names the centre's city in the title
		// and pins a fresh first page of 20.
		Gestures.drag(map, 300, 0);
		assertTrue(Idle.until(() -> "北京市".equals(PointScreens.text(parks, R.id.button_title_home))));
		assertTrue(Idle.until(() -> map.getChildCount() == 20));

		// A search pages from its own page 2.
		Gestures.pullUp(refreshList);
		// After the reload, paging starts over, so one pull again reaches 23.
		assertTrue(Idle.until(() -> list.getCount() == 23));
		EditText box = (EditText) parks.findViewById(R.id.gas_station_edit_search);
		box.setText("海淀区");
		enter(box);
		// Searching 海淀区 resets the list to a first page of 20, and the next pull adds more than
		// that.
		assertTrue(Idle.until(() -> list.getCount() == 20));
		Gestures.pullUp(refreshList);
		assertTrue(Idle.until(() -> list.getCount() > 20));
	}

	@Test
	public void theCityPopupMovesTheMapToTheCityPickedAndPinsItsParks() {
		open(39908700, 116414300, 6);
		// The title's city button opens the popups. The asserts show that row 8 of the first list,
		// then row 0 of the city list, lead to 上海市.
		parks.findViewById(R.id.button_title_home).performClick();
		Gestures.click(PointScreens.popupList(R.id.listview_newthing_popup), 8);
		Gestures.click(PointScreens.popupList(R.id.listview_city_popup), 0);
		assertTrue(Idle.until(() -> map.getChildCount() == 6 && bubbles().contains("人民广场地下停车库")));
		assertEquals("上海市", PointScreens.text(parks, R.id.button_title_home));
	}

	private List<String> bubbles() {
		List<String> names = new ArrayList<String>();
		// Names are read in the map's child order, so a comparison with NEAREST_FIRST also checks
		// the order.
		for (int i = 0; i < map.getChildCount(); i++) {
			names.add(((ParkOverlayView) map.getChildAt(i)).parkBean.parkName);
		}
		return names;
	}

	private List<String> rows() {
		// Rows.names maps each row's ParkBean to its park name.
		return Rows.names(list, (ParkBean park) -> park.parkName);
	}

	private ParkBean openedPark() {
		// The detail intent carries the park under " intent_park", leading space included.
		return (ParkBean) Rows.started(parks, DetailParkInfoActivity.class).getSerializableExtra(" intent_park");
	}

	private static void enter(View box) {
		// Only the key down is sent, as in the more screen's back().
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}
}
