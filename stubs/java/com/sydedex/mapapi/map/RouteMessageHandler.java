/*
 * Stand-in for the map SDK's RouteMessageHandler (the SDK cannot be had here): told about drags of
 * a RouteOverlay's end point.
 */
package com.sydedex.mapapi.map;

import com.sydedex.mapapi.core.GeoPoint;

public interface RouteMessageHandler {
	void onDrag(MapView mapView, RouteOverlay overlay, int segIndex, GeoPoint point);

	void onDragBegin(MapView mapView, RouteOverlay overlay, int segIndex, GeoPoint point);

	void onDragEnd(MapView mapView, RouteOverlay overlay, int segIndex, GeoPoint point);

	boolean onRouteEvent(MapView mapView, RouteOverlay overlay, int event, int param);
}
