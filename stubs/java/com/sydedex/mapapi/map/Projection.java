/*
 * Stand-in for the map SDK's Projection (the SDK cannot be had here): Web Mercator, 256 << zoom
 * pixels round the world, with the map's centre at the middle of the view. Until the view is laid
 * out it is taken to fill the screen.
 */
package com.sydedex.mapapi.map;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.sydedex.mapapi.core.GeoPoint;

public class Projection {
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		double world = worldSize();
		double wx = worldX(mMapView.getMapCenter()) + x - width() / 2.0;
		double wy = worldY(mMapView.getMapCenter()) + y - height() / 2.0;
		double lon = wx / world * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	/**
	 * @param out filled and returned, or null for a new Point
	 */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint center = mMapView.getMapCenter();
		out.x = (int) Math.round(worldX(point) - worldX(center) + width() / 2.0);
		out.y = (int) Math.round(worldY(point) - worldY(center) + height() / 2.0);
		return out;
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, mMapView.getZoomLevel());
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(GeoPoint p) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		double merc = Math.log(Math.tan(lat) + 1 / Math.cos(lat));
		return (1 - merc / Math.PI) / 2 * worldSize();
	}

	private int width() {
		DisplayMetrics dm = mMapView.getResources().getDisplayMetrics();
		return mMapView.getWidth() > 0 ? mMapView.getWidth() : dm.widthPixels;
	}

	private int height() {
		DisplayMetrics dm = mMapView.getResources().getDisplayMetrics();
		return mMapView.getHeight() > 0 ? mMapView.getHeight() : dm.heightPixels;
	}
}
