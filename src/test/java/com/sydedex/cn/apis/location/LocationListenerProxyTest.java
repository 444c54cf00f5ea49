/*
 * Checks that LocationListenerProxy, built on LocationManagerProxy, passes fixes from Android's
 * LocationManager to a listener until stopListening. It also checks MyLocationOverlayProxy acting
 * as that listener for queued tasks. Gps.fix pushes a fix through the location manager.
 * runOnFirstFix returns false and keeps the task while no fix is known, and returns true once a
 * fix is known; each run is awaited with Idle.until.
 */
package com.sydedex.cn.apis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;

import com.sina.aiditu.Gps;
import com.sina.aiditu.Idle;
import com.sydedex.mapapi.location.LocationManagerProxy;
import com.sydedex.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Fixes given to Android's LocationManager, as HomeActivity listens to them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationListenerProxyTest {
	private Activity activity;
	private LocationListenerProxy proxy;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		proxy = new LocationListenerProxy(LocationManagerProxy.getInstance(activity, "key"));
	}

	@Test
	public void handsFixesToListenerUntilStopped() {
		final List<Location> got = new ArrayList<Location>();
		// startListening returns true when listening begins; the arguments are a minimum time of
		// 60 seconds and a minimum distance of 0.
		assertTrue(proxy.startListening(new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				got.add(location);
			}
		}, 60 * 1000, 0));

		Gps.fix(activity, 39.98, 116.31);
		assertEquals(1, got.size());
		assertEquals(39.98, got.get(0).getLatitude(), 1e-9);
		assertEquals(116.31, got.get(0).getLongitude(), 1e-9);

		proxy.stopListening();
		Gps.fix(activity, 40.0, 116.4);
		// After stopListening, the second fix is not delivered, so the count stays at 1.
		assertEquals(1, got.size());
	}

	@Test
	public void overlayRunsQueuedFirstFixTaskOnceAFixArrives() {
		MyLocationOverlayProxy overlay = new MyLocationOverlayProxy(activity, new MapView(activity, null));
		final AtomicInteger runs = new AtomicInteger();
		Runnable task = new Runnable() {
			public void run() {
				runs.incrementAndGet();
			}
		};
		// No fix yet, so the task is held for later and false is returned.
		assertFalse(overlay.runOnFirstFix(task));
		// The overlay itself is the listener that receives fixes.
		proxy.startListening(overlay, 0, 0);

		Gps.fix(activity, 39.98, 116.31);
		// The first fix runs the held task once.
		assertTrue(Idle.until(() -> runs.get() == 1));
		// Once a fix is known, a task starts at once.
		assertTrue(overlay.runOnFirstFix(task));
		// The second call runs the task again, bringing the count to 2.
		assertTrue(Idle.until(() -> runs.get() == 2));
	}
}
