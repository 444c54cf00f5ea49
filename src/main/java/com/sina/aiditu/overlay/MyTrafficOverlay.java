/*
 * Draws one drawable marker centred on one map point. The constructor centres the drawable's
 * bounds on the origin, and draw moves the canvas to the point's pixel position before drawing.
 */
package com.sina.aiditu.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.map.MapView;
import com.sydedex.mapapi.map.Overlay;

/**
 * One marker (a drawable resource) centred on one point, e.g. the current location or the map
 * centre.
 */
public class MyTrafficOverlay extends Overlay {
	private GeoPoint point;
	private Drawable marker;

	public MyTrafficOverlay(Context context, GeoPoint point, int drawableRes) {
		this.point = point;
		marker = context.getResources().getDrawable(drawableRes);
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		// Odd sizes keep their full width: w=5 gives bounds -2 to 3.
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = mapView.getProjection().toPixels(point, null);
		// Restored after drawing, so the translation does not shift what is drawn later.
		canvas.save();
		canvas.translate(p.x, p.y);
		marker.draw(canvas);
		canvas.restore();
	}
}
