/*
 * Stand-in for the map SDK's MapView (the SDK cannot be had here). No map tiles exist here: it
 * draws a plain grid that moves with the map, then its overlays, then its child views. It keeps a
 * centre and a zoom level, places children at their points through its Projection, pans when
 * dragged and hands a tap to the overlays, top first. Touch listeners set on it see every event
 * before it does.
 */
package com.sydedex.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.sydedex.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int GRID = 64;

	// A new map shows the centre of Beijing until it is moved.
	private GeoPoint mCenter = new GeoPoint(39908700, 116397500);
	private int mZoom = 12;
	private boolean mTraffic;
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private final List<Overlay> mOverlays = new OverlayList();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mTouchSlop;

	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mPanning;
	private Overlay mDragOverlay;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	/**
	 * The overlays drawn, bottom first; changing the list redraws the map.
	 */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/**
	 * No traffic data exists here: with traffic on, the map says so in its corner.
	 */
	public void setTraffic(boolean on) {
		mTraffic = on;
		invalidate();
	}

	GeoPoint getMapCenter() {
		return mCenter;
	}

	int getZoomLevel() {
		return mZoom;
	}

	void moveTo(GeoPoint center, int zoom) {
		mCenter = center;
		mZoom = zoom;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/**
	 * A child sits at its point (or the view's corner when it has none), moved by x and y pixels,
	 * its alignment's edge or middle on that spot.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point at = lp.point != null ? mProjection.toPixels(lp.point, null) : new Point();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = at.x + lp.x;
			int top = at.y + lp.y;
			switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				left -= w / 2;
				break;
			case Gravity.RIGHT:
				left -= w;
				break;
			}
			switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				top -= h / 2;
				break;
			case Gravity.BOTTOM:
				top -= h;
				break;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		mPaint.setColor(Color.rgb(0xD0, 0xCC, 0xC4));
		Point origin = mProjection.toPixels(new GeoPoint(0, 0), null);
		for (int x = (origin.x % GRID + GRID) % GRID; x < getWidth(); x += GRID) {
			canvas.drawLine(x, 0, x, getHeight(), mPaint);
		}
		for (int y = (origin.y % GRID + GRID) % GRID; y < getHeight(); y += GRID) {
			canvas.drawLine(0, y, getWidth(), y, mPaint);
		}
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false);
		}
		if (mTraffic) {
			mPaint.setColor(Color.DKGRAY);
			mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
			canvas.drawText("路况: 无数据", 8, getHeight() - 8, mPaint);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mPanning = false;
			mDragOverlay = null;
			List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
			for (int i = overlays.size() - 1; i >= 0 && mDragOverlay == null; i--) {
				if (overlays.get(i).onDrag(event, this)) {
					mDragOverlay = overlays.get(i);
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragOverlay != null) {
				mDragOverlay.onDrag(event, this);
				return true;
			}
			if (!mPanning && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
				mPanning = true;
			}
			if (mPanning) {
				// The point under the finger stays under it.
				moveTo(mProjection.fromPixels(Math.round(getWidth() / 2f - (x - mLastX)),
						Math.round(getHeight() / 2f - (y - mLastY))), mZoom);
				mLastX = x;
				mLastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragOverlay != null) {
				mDragOverlay.onDrag(event, this);
			} else if (!mPanning) {
				tap(mProjection.fromPixels(Math.round(x), Math.round(y)));
			}
			mDragOverlay = null;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragOverlay != null) {
				mDragOverlay.onDrag(event, this);
			}
			mDragOverlay = null;
			return true;
		}
		return true;
	}

	private void tap(GeoPoint p) {
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(p, this)) {
				break;
			}
		}
		invalidate();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				LayoutParams.BOTTOM_CENTER);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.BOTTOM_CENTER);
	}

	/**
	 * Where a child sits: at point (null: the view's top left corner), moved by x and y pixels,
	 * with alignment (Gravity bits) telling which part of the child is put there.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		private final int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	/**
	 * The live overlay list: each change redraws the map.
	 */
	private class OverlayList extends ArrayList<Overlay> {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean add(Overlay overlay) {
			postInvalidate();
			return super.add(overlay);
		}

		@Override
		public void add(int index, Overlay overlay) {
			postInvalidate();
			super.add(index, overlay);
		}

		@Override
		public Overlay remove(int index) {
			postInvalidate();
			return super.remove(index);
		}

		@Override
		public boolean remove(Object overlay) {
			postInvalidate();
			return super.remove(overlay);
		}

		@Override
		public void clear() {
			postInvalidate();
			super.clear();
		}
	}
}
