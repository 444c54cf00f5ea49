package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

/**
 * Opens screens as the user does: the home screen starts the more screen with a plain intent, and
 * a tapped row starts the screen it asks for.
 */
final class Rows {

	private Rows() {
	}

	static MoreActivity more() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	static <T extends Activity> T tap(Activity from, int rowId, Class<T> screen) {
		from.findViewById(rowId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}
}
