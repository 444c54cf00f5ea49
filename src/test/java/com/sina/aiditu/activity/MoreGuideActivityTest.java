/*
 * Swipes through the guide's gallery one page at a time. For each page it checks that the selected
 * item shows the matching help drawable and that only that page's indicator dot uses the selected
 * drawable. PAGES fixes both the order and the count of pages, and the number of dots must equal
 * that count.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sina.aiditu.R;
import com.sina.aiditu.view.ScrollViewGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The guide, opened from the more screen's guide row.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGuideActivityTest {

	/**
	 * Index i is the drawable expected on page i.
	 */
	private static final int[] PAGES = { R.drawable.help0, R.drawable.help1, R.drawable.help2, R.drawable.help3,
			R.drawable.help4, R.drawable.help5, R.drawable.help6 };

	/** A short quick swipe to the left, less than half a page: the gallery moves one page on. */
	private static void swipeLeft(View gallery) {
		// Every event shares the down time t, and event times step 10 ms apart (0, 10, … 40).
		long t = SystemClock.uptimeMillis();
		float y = gallery.getHeight() / 2f;
		// x falls from 250 to 150: a 100 px leftward drag in four steps within 40 ms.
		int[] xs = { 250, 220, 190, 160, 150 };
		for (int i = 0; i < xs.length; i++) {
			// The first event is DOWN, the last is UP and the ones between are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], y, 0));
		}
		// The gallery's scroller re-posts itself at once until its time is up: run it frame by frame.
		for (int frame = 0; frame < 60; frame++) {
			SystemClock.sleep(16);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void flingsPageThroughTheHelpPagesAndTheDotFollows() {
		MoreGuideActivity screen = Rows.tap(Rows.more(), R.id.linearlayout_setting_guide, MoreGuideActivity.class);
		ScrollViewGallery gallery = (ScrollViewGallery) screen.findViewById(R.id.more_settings_guide_gallery);
		LinearLayout dots = (LinearLayout) screen.findViewById(R.id.more_settings_guide_indicator);
		assertEquals(PAGES.length, dots.getChildCount());
		for (int page = 0; page < PAGES.length; page++) {
			// Page 0 is checked before any swipe.
			if (page > 0) {
				swipeLeft(gallery);
			}
			assertEquals(page, gallery.getSelectedItemPosition());
			ImageView shown = (ImageView) gallery.getSelectedView().findViewById(R.id.more_guide_gallery_image);
			assertEquals(PAGES[page], shadowOf(shown.getDrawable()).getCreatedFromResId());
			for (int dot = 0; dot < PAGES.length; dot++) {
				// Only the dot at the current page uses guide_gellay_change_1. Every other dot
				// uses guide_gellay_change_0.
				assertEquals(dot == page ? R.drawable.guide_gellay_change_1 : R.drawable.guide_gellay_change_0,
						shadowOf(dots.getChildAt(dot).getBackground()).getCreatedFromResId());
			}
		}
	}
}
