/*
 * Stand-in for the map SDK's RouteOverlay (the SDK cannot be had here): draws a route as a line
 * with a start dot (green) and an end dot (red). The end dot can be dragged to a new place; the
 * registered handler hears of the drag's begin, moves and end.
 */
package com.sydedex.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.route.Route;

public class RouteOverlay extends Overlay {
	/** A straight route has one segment. */
	private static final int SEGMENT = 0;

	private final GeoPoint mStart;
	private GeoPoint mEnd;
	private RouteMessageHandler mHandler;
	private final float mRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(Activity activity, Route route) {
		mStart = route.getStartPos();
		mEnd = route.getEndPos();
		mRadius = 8 * activity.getResources().getDisplayMetrics().density;
		mPaint.setStrokeWidth(mRadius / 2);
	}

	public void registerRouteMessage(RouteMessageHandler handler) {
		mHandler = handler;
	}

	public void addToMap(MapView mapView) {
		mapView.getOverlays().add(this);
	}

	public void removeFromMap(MapView mapView) {
		mapView.getOverlays().remove(this);
	}

	public GeoPoint getStartPos() {
		return mStart;
	}

	public GeoPoint getEndPos() {
		return mEnd;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point start = mapView.getProjection().toPixels(mStart, null);
		Point end = mapView.getProjection().toPixels(mEnd, null);
		mPaint.setColor(Color.rgb(0x33, 0x66, 0xCC));
		canvas.drawLine(start.x, start.y, end.x, end.y, mPaint);
		mPaint.setColor(Color.rgb(0x22, 0xAA, 0x22));
		canvas.drawCircle(start.x, start.y, mRadius, mPaint);
		mPaint.setColor(Color.rgb(0xDD, 0x22, 0x22));
		canvas.drawCircle(end.x, end.y, mRadius, mPaint);
	}

	/**
	 * Takes a gesture that starts on the end dot (within twice its radius) and moves the end with
	 * the finger.
	 */
	@Override
	boolean onDrag(MotionEvent event, MapView mapView) {
		Projection projection = mapView.getProjection();
		GeoPoint at = projection.fromPixels(Math.round(event.getX()), Math.round(event.getY()));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Point end = projection.toPixels(mEnd, null);
			if (Math.hypot(event.getX() - end.x, event.getY() - end.y) > 2 * mRadius) {
				return false;
			}
			if (mHandler != null) {
				mHandler.onDragBegin(mapView, this, SEGMENT, mEnd);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			mEnd = at;
			mapView.invalidate();
			if (mHandler == null) {
				return true;
			}
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				mHandler.onDragEnd(mapView, this, SEGMENT, mEnd);
			} else {
				mHandler.onDrag(mapView, this, SEGMENT, mEnd);
			}
			return true;
		}
		return true;
	}
}
