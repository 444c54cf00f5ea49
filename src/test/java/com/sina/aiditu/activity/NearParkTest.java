/*
 * Runs the nearby-park picker on its own, with the network marked connected before each test and a
 * saved GPS fix. Near 东方广场 the picker lists six parks, nearest first, and tapping a row finishes
 * it with result code 12 and the park's name and bean in the result intent. Far from every stub
 * park it toasts that nothing is near and leaves the list empty.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sina.aiditu.Gps;
import com.sina.aiditu.Idle;
import com.sina.aiditu.MobileNetwork;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.ParkBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The park picker of the park tool, on its own: the parks near the saved location.
 */
@RunWith(RobolectricTestRunner.class)
public class NearParkTest {

	@Before
	public void setUp() {
		MobileNetwork.connect(RuntimeEnvironment.getApplication());
	}

	@Test
	public void listsTheParksNearestFirstAndHandsTheRowPickedBackWithResult12() {
		// at 东方广场, Beijing
		Gps.savedLocation(39908700, 116414300);
		NearPark screen = Robolectric.buildActivity(NearPark.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listview_nearpark);
		// getChildCount counts row views laid out, so the wait ends only once six rows are on
		// screen.
		assertTrue(Idle.until(() -> list.getChildCount() == 6));
		assertEquals("东方广场停车场", row(list, 0));
		assertEquals("王府井百货地下停车场", row(list, 1));

		// Row 1 is the second nearest, 王府井.
		shadowOf(list).performItemClick(1);
		assertTrue(screen.isFinishing());
		assertEquals(12, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		// The result keys "naerParkName" and "naerParkBean" must be spelled exactly as written.
		assertEquals("王府井百货地下停车场", result.getCharSequenceExtra("naerParkName").toString());
		ParkBean park = (ParkBean) result.getSerializableExtra("naerParkBean");
		assertEquals("p1", park.id);
		assertEquals(116.4109, park.parkLon, 1e-9);
	}

	@Test
	public void farFromEveryParkItSaysNothingIsNear() {
		// on the sea, far from the parks of the stub data
		Gps.savedLocation(30000000, 125000000);
		NearPark screen = Robolectric.buildActivity(NearPark.class).setup().get();
		assertTrue(Idle.until(() -> "周边无结果".equals(ShadowToast.getTextOfLatestToast())));
		// getCount counts adapter items rather than laid-out rows, so the list holds no parks at
		// all.
		assertEquals(0, ((ListView) screen.findViewById(R.id.listview_nearpark)).getCount());
	}

	/**
	 * The position indexes laid-out child views. It matches the adapter position only while the
	 * list sits at its top.
	 */
	private static String row(ListView list, int position) {
		return PointScreens.text(list.getChildAt(position), R.id.textView_stopcar_nearpark);
	}
}
