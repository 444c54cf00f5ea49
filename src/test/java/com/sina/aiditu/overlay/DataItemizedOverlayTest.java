/*
 * Tests how DataItemizedOverlay pairs each map item with a hidden info view and shows that view
 * when the item is tapped. Each item gets its own marker and a view already placed on the MapView
 * at its point, anchored bottom centre and raised by the marker's height. With isShowAlone set, a
 * tap on a marker fills its view through updateViewWithInfo, shows it and hides the others. Taps
 * aim at the middle of the marker, half its height above the point. An item added with a view but
 * no marker is dropped; addOverlayItem with neither keeps the item.
 */
package com.sina.aiditu.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sina.aiditu.Gestures;
import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.core.OverlayItem;
import com.sydedex.mapapi.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Map bubbles built the way the gas station, park and traffic screens build them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataItemizedOverlayTest {
	private Activity activity;
	private MapView mapView;
	private GradientDrawable marker;
	/**
	 * One overlay shared by a test's items; its updateViewWithInfo writes "shown" so a test can
	 * tell when a view was filled.
	 */
	private DataItemizedOverlay<TextView> mark;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		mapView = new MapView(activity, null);
		activity.setContentView(mapView);
		mapView.getController().setZoom(16);
		// Centring the map on the first point keeps both points on screen at zoom 16.
		mapView.getController().animateTo(new GeoPoint(39987152, 116307296));
		marker = new GradientDrawable();
		// A 32 by 40 pixel marker: its height of 40 is the lift applied to views, and half of
		// that, 20, is the offset for taps.
		marker.setSize(32, 40);
		mark = new DataItemizedOverlay<TextView>(marker, activity) {
			@Override
			public void updateViewWithInfo(TextView pop) {
				pop.setText("shown");
			}
		};
		// With this set, the tests see one view open while the other closes.
		mark.isShowAlone = true;
	}

	private TextView addItem(GeoPoint point) {
		TextView tipView = new TextView(activity);
		tipView.setText("tip");
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
		// Raising the view by 40 pixels makes its bottom edge meet the top of the bottom-centred
		// marker instead of covering it.
		params.y = params.y - marker.getIntrinsicHeight();
		OverlayItem item = new OverlayItem(point, null, null);
		item.setMarker(marker);
		mapView.addView(tipView, params);
		// Hidden at first, so only a tap on the marker shows it.
		tipView.setVisibility(View.GONE);
		mark.addOverlayItemAndInfos(item, tipView);
		return tipView;
	}

	private void tap(Point at) {
		Gestures.tap(mapView, at.x, at.y);
	}

	private Point markerMiddle(GeoPoint point) {
		Point at = mapView.getProjection().toPixels(point, null);
		// For a point projected at y 300, the tap lands at y 280, the middle of the 40-pixel
		// marker that rises above the point.
		at.y -= marker.getIntrinsicHeight() / 2;
		return at;
	}

	@Test
	public void tapOnMarkerShowsOnlyItsViewAtItsPoint() {
		GeoPoint first = new GeoPoint(39987152, 116307296);
		GeoPoint second = new GeoPoint(39987152, 116309296);
		TextView firstTip = addItem(first);
		TextView secondTip = addItem(second);
		// The overlay is added after its items so it goes onto the map with both already in place.
		mapView.getOverlays().add(mark);
		// Runs pending layout so the projection and view positions are ready before any tap.
		shadowOf(Looper.getMainLooper()).idle();

		// Beside both markers: nothing shows.
		Point beside = markerMiddle(first);
		// Moves the tap 200 pixels below the marker middle, clear of both markers.
		beside.y += 200;
		tap(beside);
		assertEquals(View.GONE, firstTip.getVisibility());
		assertEquals(View.GONE, secondTip.getVisibility());

		tap(markerMiddle(first));
		assertEquals(View.VISIBLE, firstTip.getVisibility());
		assertEquals("shown", firstTip.getText().toString());
		assertEquals(View.GONE, secondTip.getVisibility());
		// Bottom centre on the point, lifted by the marker's height.
		Point at = mapView.getProjection().toPixels(first, null);
		// One pixel of slack allows for rounding when the view's width is halved.
		assertTrue(Math.abs((firstTip.getLeft() + firstTip.getRight()) / 2 - at.x) <= 1);
		// The view's bottom sits exactly one marker height above the point's pixel.
		assertEquals(at.y - marker.getIntrinsicHeight(), firstTip.getBottom());

		tap(markerMiddle(second));
		assertEquals(View.VISIBLE, secondTip.getVisibility());
		assertEquals(View.GONE, firstTip.getVisibility());
	}

	@Test
	public void itemWithoutMarkerIsDropped() {
		OverlayItem item = new OverlayItem(new GeoPoint(39987152, 116307296), null, null);
		mark.addOverlayItemAndInfos(item, new TextView(activity));
		// An item with a view but no marker set is not kept.
		assertEquals(0, mark.size());
	}

	@Test
	public void itemAddedWithoutMarkerOrViewTakesTheDefaultMarkerAndItsTapShowsNothing() {
		GeoPoint plain = new GeoPoint(39987152, 116307296);
		GeoPoint tipped = new GeoPoint(39987152, 116309296);
		mark.addOverlayItem(new OverlayItem(plain, null, null));
		TextView tip = addItem(tipped);
		mapView.getOverlays().add(mark);
		tap(markerMiddle(tipped));
		assertEquals(View.VISIBLE, tip.getVisibility());

		// The tap lands on the default marker: the other view closes, and none opens.
		tap(markerMiddle(plain));
		assertEquals(View.GONE, tip.getVisibility());
		// Both items remain in the overlay: the plain one was kept, not dropped.
		assertEquals(2, mark.size());
	}
}
