/*
 * Extends the map SDK's MyLocationOverlay so that runOnFirstFix jobs wait in a queue until the
 * first location arrives. At that point each queued job starts on its own new thread.
 */
package com.sydedex.cn.apis.location;

import android.content.Context;
import android.location.Location;

import com.sydedex.mapapi.map.MapView;
import com.sydedex.mapapi.map.MyLocationOverlay;

import java.util.LinkedList;

public class MyLocationOverlayProxy extends MyLocationOverlay {
	private final LinkedList<Runnable> mRunOnFirstFix = new LinkedList<Runnable>();

	private Location mLocation;

	public MyLocationOverlayProxy(Context context, MapView mapView) {
		super(context, mapView);
	}

	@Override
	public boolean runOnFirstFix(Runnable runnable) {
		if (mLocation != null) {

			// Once any fix is recorded, a new job starts at once and true is returned.
			new Thread(runnable).start();
			return true;
		} else {
			mRunOnFirstFix.addLast(runnable);
			return false;
		}
	}


	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
		for(final Runnable listener : mRunOnFirstFix)
		{
			new Thread(listener).start();
		}
		// The queue is emptied after starting, so each queued job runs once.
		mRunOnFirstFix.clear();
		super.onLocationChanged(location);
	}
}
