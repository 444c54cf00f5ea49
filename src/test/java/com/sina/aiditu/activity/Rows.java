package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.robolectric.Robolectric;

/**
 * Opens screens as the user does: the home screen starts the more screen with a plain intent, and
 * a tapped row starts the screen it asks for. Also what a list's rows show.
 */
final class Rows {

	private Rows() {
	}

	static MoreActivity more() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	static <T extends Activity> T tap(Activity from, int rowId, Class<T> screen) {
		from.findViewById(rowId).performClick();
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	/** The intent the screen started last, which is for the screen given. */
	static Intent started(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The name of each row's item, top to bottom. */
	@SuppressWarnings("unchecked")
	static <T> List<String> names(ListView list, Function<T, String> name) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(name.apply((T) list.getItemAtPosition(i)));
		}
		return names;
	}
}
