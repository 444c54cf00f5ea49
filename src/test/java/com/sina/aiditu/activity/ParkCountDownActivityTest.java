/*
 * Tests the park tool: choosing a park through the NearPark picker, starting and ending a
 * countdown from the hours and minutes typed in, and navigating to the park. Its state lives in
 * the "park_tool.xml" preferences read through parkTool. "isStop" says whether a countdown runs
 * and "endTime" holds its end, so a countdown outlives the screen. Time moves only by idling the
 * main looper, and pickPark plays out the picker's result round trip.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sina.aiditu.activity.PointScreens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.sina.aiditu.Gps;
import com.sina.aiditu.Idle;
import com.sina.aiditu.MobileNetwork;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.ParkBean;
import com.sydedex.mapapi.core.GeoPoint;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The park tool: where the car is parked, the parking time left, the way back to the park.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkCountDownActivityTest {

	/**
	 * Each read below picks a default that fails when the key is absent. getBoolean("isStop",
	 * true) is false only if false was stored.
	 */
	private SharedPreferences parkTool;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		MobileNetwork.connect(app);
		// at 东方广场, Beijing
		Gps.savedLocation(39908700, 116414300);
		// what HomeActivity reads to pick its park-tool button
		parkTool = app.getSharedPreferences("park_tool.xml", Context.MODE_PRIVATE);
	}

	@Test
	public void carButtonOpensTheToolThatCountsDownTheParkingAtThePickedParkUntilEnded() {
		ParkActivity parks = Robolectric.buildActivity(ParkActivity.class).setup().get();
		// The car button starts the tool. The intent it started builds the tool, as the real start
		// would.
		parks.findViewById(R.id.park_button_car).performClick();
		ParkCountDownActivity tool = Robolectric
				.buildActivity(ParkCountDownActivity.class, shadowOf(parks).getNextStartedActivity()).setup().get();
		// Row 1 of the picker is 王府井, and its name becomes the tool's address.
		assertEquals("王府井百货地下停车场", pickPark(tool, 1).parkName);
		assertEquals("王府井百货地下停车场", text(tool, R.id.park_address));

		((EditText) tool.findViewById(R.id.park_time_hour)).setText("1");
		((EditText) tool.findViewById(R.id.park_time_minute)).setText("30");
		// 1 hour 30 minutes starts at 5400 s, shown as 01:30:00.
		tool.findViewById(R.id.park_count_time_button).performClick();
		assertEquals("01:30:00", timeLeft(tool));
		assertFalse(parkTool.getBoolean("isStop", true));
		// 61 s later: 5400 − 61 = 5339 s = 1 h 28 min 59 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("01:28:59", timeLeft(tool));
		assertEquals("结束停车", text(tool, R.id.park_count_time_button));

		tool.findViewById(R.id.park_count_time_button).performClick();
		// The default is now false, so this passes only if true was stored.
		assertTrue(parkTool.getBoolean("isStop", false));
		assertEquals("开始计时", text(tool, R.id.park_count_time_button));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Once stopped, five more seconds leave the display frozen.
		assertEquals("01:28:59", timeLeft(tool));
	}

	@Test
	public void navigationLeadsToThePickedPark() {
		ParkCountDownActivity tool = Robolectric.buildActivity(ParkCountDownActivity.class).setup().get();
		ParkBean park = pickPark(tool, 0);
		tool.findViewById(R.id.park_count_down_button_navigation).performClick();
		Intent navigation = Rows.started(tool, NavigationActivity.class);
		NavigationActivity route = Robolectric.buildActivity(NavigationActivity.class, navigation).setup().get();
		// The wait is not asserted. A missing overlay surfaces as a null dereference on the next
		// line.
		Idle.until(() -> route.routeOverlay != null);
		// The expected end truncates the park's degrees to whole microdegrees with an int cast.
		assertEquals(new GeoPoint((int) (park.parkLat * 1E6), (int) (park.parkLon * 1E6)), route.routeOverlay.getEndPos());
	}

	@Test
	public void aRunningParkingOutlivesTheScreenAndStaysAtZeroPastItsEnd() {
		ActivityController<ParkCountDownActivity> first = Robolectric.buildActivity(ParkCountDownActivity.class).setup();
		pickPark(first.get(), 0);
		((EditText) first.get().findViewById(R.id.park_time_minute)).setText("5");
		first.get().findViewById(R.id.park_count_time_button).performClick();
		// A 5-minute countdown is started, then the screen is torn down in full.
		first.pause().stop().destroy();

		// endTime is overwritten to 30 s from now. commit writes it before the new screen reads
		// it.
		parkTool.edit().putLong("endTime", System.currentTimeMillis() + 30000).commit();
		ParkCountDownActivity tool = Robolectric.buildActivity(ParkCountDownActivity.class).setup().get();
		// The park and the running countdown come back from storage, not from the destroyed
		// screen.
		assertEquals("东方广场停车场", text(tool, R.id.park_address));
		assertEquals("00:00:30", timeLeft(tool));
		assertEquals("结束停车", text(tool, R.id.park_count_time_button));
		// Idling 40 s passes the end by 10 s. The display holds at zero, and the end alone does
		// not set isStop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertEquals("00:00:00", timeLeft(tool));
		assertFalse(parkTool.getBoolean("isStop", true));
	}

	@Test
	public void nothingStartsWithoutATimeOrLeadsNowhereWithoutAPark() {
		ParkCountDownActivity tool = Robolectric.buildActivity(ParkCountDownActivity.class).setup().get();
		// With no duration typed, starting only toasts. The isStop check below passes as long as
		// false was never stored.
		tool.findViewById(R.id.park_count_time_button).performClick();
		assertEquals("请设置停车时长", ShadowToast.getTextOfLatestToast());
		assertTrue(parkTool.getBoolean("isStop", true));
		tool.findViewById(R.id.park_count_down_button_navigation).performClick();
		assertEquals("请先选择停车场", ShadowToast.getTextOfLatestToast());
		// Without a park, navigation starts nothing.
		assertEquals(null, shadowOf(tool).getNextStartedActivity());
	}

	/** Opens the nearby parks from the tool, picks a row and hands its result back. */
	private static ParkBean pickPark(ParkCountDownActivity tool, int row) {
		// Opens the picker from the intent the tool started, taps the row once it is laid out, and
		// hands the picker's code and intent back. Passing the same request intent lets
		// Robolectric match the result to the tool's request.
		tool.findViewById(R.id.choose_near_park).performClick();
		Intent request = shadowOf(tool).getNextStartedActivity();
		NearPark nearPark = Robolectric.buildActivity(NearPark.class, request).setup().get();
		final ListView list = (ListView) nearPark.findViewById(R.id.listview_nearpark);
		assertTrue(Idle.until(() -> list.getChildCount() > row));
		shadowOf(list).performItemClick(row);
		Intent result = shadowOf(nearPark).getResultIntent();
		shadowOf(tool).receiveResult(request, shadowOf(nearPark).getResultCode(), result);
		return (ParkBean) result.getSerializableExtra("naerParkBean");
	}

	/**
	 * The countdown writes its remaining time into the same three boxes used to type the duration,
	 * so this reads them back as hh:mm:ss.
	 */
	private static String timeLeft(Activity tool) {
		return text(tool, R.id.park_time_hour) + ":" + text(tool, R.id.park_time_minute) + ":"
				+ text(tool, R.id.park_time_seconds);
	}
}
