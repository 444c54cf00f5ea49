/*
 * Stand-in for the map SDK's OverlayItem (the SDK cannot be had here): a point with a marker.
 * Title and snippet are not kept: nothing reads them.
 */
package com.sydedex.mapapi.core;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint mPoint;
	private Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/**
	 * The marker set, or null. There is one marker for every state.
	 */
	public Drawable getMarker(int state) {
		return mMarker;
	}
}
