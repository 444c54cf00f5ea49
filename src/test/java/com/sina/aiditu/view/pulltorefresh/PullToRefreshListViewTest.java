package com.sina.aiditu.view.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.aiditu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private Activity activity;
	private PullToRefreshListView refreshListView;
	private int pullDowns;
	private int pullUps;

	/** Set up as the offers list: rows in the refreshable ListView, a listener for both pulls. */
	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		refreshListView = new PullToRefreshListView(activity, null);
		activity.setContentView(refreshListView);
		ListView listView = refreshListView.getRefreshableView();
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "优惠一", "优惠二", "优惠三" }));
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh() {
				pullDowns++;
			}

			@Override
			public void onPullUpToRefresh() {
				pullUps++;
			}
		});
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pullingUpPastTheFooterLoadsMoreUntilTheRefreshCompletes() {
		TextView footerText = (TextView) refreshListView.getChildAt(2).findViewById(R.id.pull_to_refresh_text);
		drag(-300, false);
		assertEquals("松开加载更多", footerText.getText().toString());
		release();
		assertEquals(1, pullUps);
		assertEquals("正在加载…", footerText.getText().toString());
		assertEquals(refreshListView.getChildAt(2).getHeight(), refreshListView.getScrollY());

		// While loading, another pull does nothing.
		drag(-300, true);
		assertEquals(1, pullUps);

		refreshListView.onRefreshComplete();
		assertEquals(0, refreshListView.getScrollY());
		assertEquals("上拉加载更多", footerText.getText().toString());
		drag(-300, true);
		assertEquals(2, pullUps);
		assertEquals(0, pullDowns);
	}

	@Test
	public void aShortPullSpringsBackAndAFullPullDownRefreshes() {
		drag(60, true);
		assertEquals(0, pullDowns);
		assertEquals(0, refreshListView.getScrollY());

		drag(300, true);
		assertEquals(1, pullDowns);
		assertEquals(0, pullUps);
	}

	private float y;

	/** Puts a finger down in the middle of the list and moves it by dy. */
	private void drag(float dy, boolean release) {
		y = refreshListView.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN);
		for (int i = 1; i <= 10; i++) {
			y += dy / 10;
			touch(MotionEvent.ACTION_MOVE);
		}
		if (release) {
			release();
		}
	}

	private void release() {
		touch(MotionEvent.ACTION_UP);
	}

	private void touch(int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
		refreshListView.dispatchTouchEvent(event);
		event.recycle();
	}
}
