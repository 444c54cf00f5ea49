/*
 * Stand-in for the map SDK's ItemizedOverlay (the SDK cannot be had here): draws each item's
 * marker (or the default marker) at the item's point, and turns a tap on a marker into onTap(int).
 * Markers are drawn with their bounds relative to the point; the focused item is drawn last and
 * asked first.
 */
package com.sydedex.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.core.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();
	private Item mFocus;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/**
	 * Puts the point at the middle of the marker's bottom edge.
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items again through size() and createItem(int).
	 */
	protected void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	/**
	 * Called with the index of the item whose marker was tapped.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * The middle of the span of the items' points, or null without items.
	 */
	public GeoPoint getCenter() {
		if (mItems.isEmpty()) {
			return null;
		}
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (Item item : mItems) {
			GeoPoint p = item.getPoint();
			minLat = Math.min(minLat, p.getLatitudeE6());
			maxLat = Math.max(maxLat, p.getLatitudeE6());
			minLon = Math.min(minLon, p.getLongitudeE6());
			maxLon = Math.max(maxLon, p.getLongitudeE6());
		}
		return new GeoPoint((int) (((long) minLat + maxLat) / 2), (int) (((long) minLon + maxLon) / 2));
	}

	/**
	 * @param hitX the tap's x less the item point's x, in pixels; hitY likewise
	 */
	protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
		return marker.getBounds().contains(hitX, hitY);
	}

	public void setFocus(Item item) {
		mFocus = item;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		Point at = new Point();
		for (Item item : drawingOrder()) {
			projection.toPixels(item.getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point at = new Point();
		List<Item> order = drawingOrder();
		for (int i = order.size() - 1; i >= 0; i--) {
			Item item = order.get(i);
			projection.toPixels(item.getPoint(), at);
			if (hitTest(item, markerOf(item), tap.x - at.x, tap.y - at.y)) {
				setFocus(item);
				return onTap(mItems.indexOf(item));
			}
		}
		return false;
	}

	private List<Item> drawingOrder() {
		List<Item> order = new ArrayList<Item>(mItems);
		if (order.remove(mFocus)) {
			order.add(mFocus);
		}
		return order;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : mDefaultMarker;
	}
}
