/*
 * Stand-in for the map SDK's MapController (the SDK cannot be had here): moves the centre and sets
 * the zoom of its MapView.
 */
package com.sydedex.mapapi.map;

import com.sydedex.mapapi.core.GeoPoint;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoomLevel) {
		mMapView.moveTo(mMapView.getMapCenter(), zoomLevel);
	}

	/**
	 * Centres the map on the point at once.
	 */
	public void animateTo(GeoPoint point) {
		mMapView.moveTo(point, mMapView.getZoomLevel());
	}
}
