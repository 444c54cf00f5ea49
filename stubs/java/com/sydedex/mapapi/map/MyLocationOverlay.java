/*
 * Stand-in for the map SDK's MyLocationOverlay (the SDK cannot be had here): a LocationListener
 * that keeps the last fix, draws it as a dot and runs the tasks waiting for the first fix.
 */
package com.sydedex.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;

import com.sydedex.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final MapView mMapView;
	private final List<Runnable> mFirstFix = new ArrayList<Runnable>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location mLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		mMapView = mapView;
		mPaint.setColor(Color.BLUE);
	}

	/**
	 * Runs the task now when a fix is known (true), else once the first fix arrives (false).
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		if (mLocation != null) {
			runnable.run();
			return true;
		}
		mFirstFix.add(runnable);
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
		for (Runnable runnable : mFirstFix) {
			runnable.run();
		}
		mFirstFix.clear();
		mMapView.postInvalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (mLocation == null) {
			return;
		}
		Point at = mapView.getProjection().toPixels(new GeoPoint((int) (mLocation.getLatitude() * 1E6),
				(int) (mLocation.getLongitude() * 1E6)), null);
		canvas.drawCircle(at.x, at.y, 6 * mapView.getResources().getDisplayMetrics().density, mPaint);
	}
}
