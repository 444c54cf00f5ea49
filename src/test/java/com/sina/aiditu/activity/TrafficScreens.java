package com.sina.aiditu.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sina.aiditu.MobileNetwork;
import com.sina.aiditu.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

/**
 * What the traffic screens' tests share: the app online at the stub server, and a finger.
 */
final class TrafficScreens {

	private TrafficScreens() {
	}

	static void online() {
		StubServer.start();
		MobileNetwork.connect(RuntimeEnvironment.getApplication());
	}

	/** Down at from, two moves, up at to. */
	static void drag(View view, int fromX, int fromY, int toX, int toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2,
				(fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, toX, toY, 0));
	}
}
