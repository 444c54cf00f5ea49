/*
 * Opens the navigation screen directly with a park in its intent and a saved GPS fix. It waits for
 * the map to hold one route overlay and checks that the route starts at the fix and ends at the
 * park. It then drags the route's end on the map and expects a new overlay whose start is
 * unchanged and whose end follows the drag.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.graphics.Point;

import com.sina.aiditu.Gestures;
import com.sina.aiditu.Gps;
import com.sina.aiditu.Idle;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.ParkBean;
import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.map.MapView;
import com.sydedex.mapapi.map.RouteOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

	/**
	 * Opened from a park's detail screen: the route runs from the saved position to the park;
	 * dragging its end redraws it.
	 */
	@Test
	public void routeRunsFromTheSavedPositionToThePointAndFollowsItsDraggedEnd() throws Exception {
		ParkBean park = PointScreens.park("p2");
		// Coordinates are degrees times 10^6: 39920000 is 39.92°.
		Gps.savedLocation(39920000, 116400000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class);
		intent.putExtra(" intent_gas", park);
		intent.putExtra("TYPEBEAN", "parkBean");
		NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
		final MapView map = (MapView) activity.findViewById(R.id.navigation_mapview);
		// The wait's result is not asserted. If no overlay appears, the get(0) below fails
		// instead.
		Idle.until(() -> map.getOverlays().size() == 1);

		RouteOverlay route = (RouteOverlay) map.getOverlays().get(0);
		assertEquals(new GeoPoint(39920000, 116400000), route.getStartPos());
		// The park holds degrees as doubles. Scaled by 1E6 they are compared with a tolerance of 1
		// to absorb rounding to whole microdegrees.
		assertEquals(park.parkLat * 1E6, route.getEndPos().getLatitudeE6(), 1);
		assertEquals(park.parkLon * 1E6, route.getEndPos().getLongitudeE6(), 1);

		// The end point is projected to screen pixels so the drag can start exactly on it.
		Point end = map.getProjection().toPixels(route.getEndPos(), null);
		// The drag moves the end 40 px right and 30 px down.
		Gestures.drag(map, end.x, end.y, 40, 30);

		assertEquals(1, map.getOverlays().size());
		RouteOverlay redrawn = (RouteOverlay) map.getOverlays().get(0);
		// assertNotSame requires the overlay to be replaced, not changed in place.
		assertNotSame(route, redrawn);
		assertEquals(new GeoPoint(39920000, 116400000), redrawn.getStartPos());
		// The expected end is projected back from the shifted pixel: (end.x + 40, end.y + 30).
		assertEquals(map.getProjection().fromPixels(end.x + 40, end.y + 30), redrawn.getEndPos());
	}
}
