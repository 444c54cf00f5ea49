package com.sina.aiditu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sina.aiditu.view.pulltorefresh.PullToRefreshListView;

/**
 * A finger on the screen: taps on list rows, drags on maps and pull-to-refresh lists.
 */
public final class Gestures {

	private Gestures() {
	}

	/** Scrolls the list to the row and taps it; the row's view. */
	public static View click(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	/** Puts a finger down in the middle of the view, moves it by dx, dy in ten steps and lifts it. */
	public static void drag(View view, float dx, float dy) {
		drag(view, view.getWidth() / 2f, view.getHeight() / 2f, dx, dy);
	}

	/** The same from x, y of the view. */
	public static void drag(View view, float x, float y, float dx, float dy) {
		hold(view, x, y, dx, dy);
		lift(view, x + dx, y + dy);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Puts a finger down at x, y of the view and moves it by dx, dy in ten steps; it stays down. */
	public static void hold(View view, float x, float y, float dx, float dy) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
		}
	}

	/** Lifts the finger at x, y of the view; what the release posts has not run yet. */
	public static void lift(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** A tap at x, y of the view. */
	public static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		lift(view, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list to its last row and drags it up past its footer: the next page. */
	public static void pullUp(PullToRefreshListView refresh) {
		ListView list = refresh.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(refresh, 0, -300);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
