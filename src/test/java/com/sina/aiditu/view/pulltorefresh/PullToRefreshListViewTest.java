/*
 * Drives PullToRefreshListView with simulated touches to check both pull directions. A three-row
 * list fills the refreshable view, and a listener counts pull-downs and pull-ups. Pulling up past
 * the footer and releasing starts a load: the footer text changes, the view scrolls by the
 * footer's height, and further pulls are ignored. onRefreshComplete scrolls back and restores the
 * text. A short pull down springs back without refreshing, while a long one refreshes.
 */
package com.sina.aiditu.view.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.aiditu.Gestures;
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
		// Runs pending layout so that heights, children and scroll positions are ready before any
		// gesture.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pullingUpPastTheFooterLoadsMoreUntilTheRefreshCompletes() {
		// Child 2 holds the footer whose text the load steps change.
		TextView footerText = (TextView) refreshListView.getChildAt(2).findViewById(R.id.pull_to_refresh_text);
		// The finger held past the footer, then lifted.
		float middle = refreshListView.getHeight() / 2f;
		// The finger is held, not lifted, so the release label can be read in the middle of the
		// gesture.
		Gestures.hold(refreshListView, 100, middle, 0, -300);
		assertEquals("松开加载更多", footerText.getText().toString());
		Gestures.lift(refreshListView, 100, middle - 300);
		assertEquals(1, pullUps);
		assertEquals("正在加载…", footerText.getText().toString());
		// Scrolling by the footer's own height keeps the footer in view during the load.
		assertEquals(refreshListView.getChildAt(2).getHeight(), refreshListView.getScrollY());

		// While loading, another pull does nothing.
		Gestures.drag(refreshListView, 0, -300);
		assertEquals(1, pullUps);

		// Ending the load scrolls back to 0 and resets the footer label, after which pulls count
		// again.
		refreshListView.onRefreshComplete();
		assertEquals(0, refreshListView.getScrollY());
		assertEquals("上拉加载更多", footerText.getText().toString());
		Gestures.drag(refreshListView, 0, -300);
		assertEquals(2, pullUps);
		assertEquals(0, pullDowns);
	}

	@Test
	public void aShortPullSpringsBackAndAFullPullDownRefreshes() {
		// A 60-pixel pull is too short: no refresh, and the view springs back to 0.
		Gestures.drag(refreshListView, 0, 60);
		assertEquals(0, pullDowns);
		assertEquals(0, refreshListView.getScrollY());

		Gestures.drag(refreshListView, 0, 300);
		assertEquals(1, pullDowns);
		assertEquals(0, pullUps);
	}
}
