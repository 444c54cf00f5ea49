/*
 * Stand-in for the map SDK's Overlay (the SDK cannot be had here): a layer a MapView draws over
 * the map and asks about taps, top layer first.
 */
package com.sydedex.mapapi.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.sydedex.mapapi.core.GeoPoint;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * @return true when this layer took the tap, so layers below are not asked.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/**
	 * A layer that returns true for ACTION_DOWN gets the rest of the gesture instead of the map,
	 * which then neither pans nor taps.
	 */
	boolean onDrag(MotionEvent event, MapView mapView) {
		return false;
	}
}
