package com.lanbelia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.aiditu.Idle;
import com.sina.aiditu.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Path2AnimViewTest {

	@Test
	public void opensTheComposerAndReportsTheButtonClicked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout holder = new LinearLayout(activity);
		activity.setContentView(holder);
		// As the traffic screen sets it up.
		Path2AnimView pathView = new Path2AnimView(activity);
		Drawable third = activity.getResources().getDrawable(R.drawable.composer_button);
		pathView.setChildComposerBg(new byte[] { 0, 0, 1 }, null, null, third);
		final ArrayList<Integer> clicked = new ArrayList<Integer>();
		pathView.setOnComposerButtonListener(new Path2AnimView.ComposerButtonListener() {
			@Override
			public boolean onComposerClick(View sourceView) {
				clicked.add(sourceView.getId());
				return false;
			}
		});
		holder.addView(pathView);
		View[] buttons = { pathView.findViewById(R.id.composer_button_1),
				pathView.findViewById(R.id.composer_button_2), pathView.findViewById(R.id.composer_button_3) };
		assertSame(third, buttons[2].getBackground());
		assertVisibility(View.INVISIBLE, buttons);

		View showHide = pathView.findViewById(R.id.composer_buttons_show_hide_button);
		showHide.performClick();
		assertVisibility(View.VISIBLE, buttons);

		buttons[1].performClick();
		assertEquals(1, clicked.size());
		assertEquals(R.id.composer_button_2, (int) clicked.get(0));
		assertVisibility(View.INVISIBLE, buttons);
		// The show/hide button shrinks away; as it ends, the icon turns back from its open angle.
		assertNotNull(showHide.getAnimation());
		assertTrue(Idle.until(() -> pathView.findViewById(R.id.composer_buttons_show_hide_button_icon).getAnimation() == null));

		// The click closed the composer, so the next tap opens it again.
		showHide.performClick();
		assertVisibility(View.VISIBLE, buttons);
		showHide.performClick();
		assertVisibility(View.INVISIBLE, buttons);
	}

	private static void assertVisibility(int visibility, View[] buttons) {
		for (View button : buttons) {
			assertEquals(visibility, button.getVisibility());
		}
	}
}
