package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.sina.aiditu.Gestures;
import com.sina.aiditu.Idle;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.bean.ParkBean;
import com.sina.aiditu.bean.PreInfoBean;
import com.sina.aiditu.network.AsyncImageLoader;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.view.pulltorefresh.PullToRefreshListView;

import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreInfoActivityTest {

	/** Opened from a gas station's notes row; the server sends 20 notes a page, newest first. */
	@Test
	public void notesLoadPageByPageAndThePublishButtonOpensThePublishScreen() throws Exception {
		GasStationBean gas = PointScreens.gas("g3");
		for (int i = 1; i <= 25; i++) {
			PointScreens.post("http://lbs-api.example/lbs/api/post.php?api=post_pre", "uid", "16000000" + i, "id",
					"g3", "content", "note " + i);
		}
		PreInfoActivity activity = Robolectric.buildActivity(PreInfoActivity.class, notesOf(gas)).setup().get();
		PullToRefreshListView refresh = (PullToRefreshListView) activity
				.findViewById(R.id.listview_guide_question_preInfor);
		final ListView list = refresh.getRefreshableView();
		assertTrue(Idle.until(() -> list.getCount() == 20));
		assertEquals("note 25", ((PreInfoBean) list.getItemAtPosition(0)).message);
		assertEquals("网友1600000025", PointScreens.text(list.getChildAt(0), R.id.item_gas_station_text_gas_name));
		// Each row shows its writer's avatar. A finger scrolls three rows down: the reused rows show
		// the default icon until their avatars come. Back up before those come, the rows keep the
		// avatars of the notes they show.
		assertTrue(Idle.until(() -> avatars(list, false)));
		Gestures.hold(list, 100, 350, 0, -300);
		assertTrue(avatars(list, true));
		int seen = list.getLastVisiblePosition();
		Gestures.hold(list, 100, 50, 0, 300);
		Gestures.lift(list, 100, 350);
		assertTrue(Idle.until(() -> IntStream.rangeClosed(0, seen)
				.allMatch(row -> avatar(((PreInfoBean) list.getItemAtPosition(row)).uid) != null)));
		assertTrue(avatars(list, false));

		Gestures.pullUp(refresh);
		assertTrue(Idle.until(() -> list.getCount() == 25));
		assertEquals("note 1", ((PreInfoBean) list.getItemAtPosition(24)).message);

		Gestures.pullUp(refresh);
		assertTrue(Idle.until(() -> "无更多搜素结果".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(25, list.getCount());

		activity.findViewById(R.id.button_title_home).performClick();
		Intent publish = Rows.started(activity, PublishInfoActivity.class);
		assertEquals("gasStationBean", publish.getStringExtra("TYPEBEAN"));
		assertEquals("g3", ((GasStationBean) publish.getSerializableExtra(" intent_gas")).id);
	}

	/** Opened from a park's notes row: publishing fetches no page, and on return the list starts again. */
	@Test
	public void parkNotesPublishLoadsNoPageAndTheListStartsAgainOnReturn() throws Exception {
		ParkBean park = PointScreens.park("p5");
		for (int i = 1; i <= 45; i++) {
			PointScreens.post("http://lbs-api.example/lbs/api/post.php?api=post_pre", "uid", "16100000" + i, "id",
					"p5", "content", "park note " + i);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreInfoActivity.class);
		intent.putExtra(" intent_gas", park);
		intent.putExtra("intent_flags", "2");
		ActivityController<PreInfoActivity> screen = Robolectric.buildActivity(PreInfoActivity.class, intent).setup();
		PullToRefreshListView refresh = (PullToRefreshListView) screen.get()
				.findViewById(R.id.listview_guide_question_preInfor);
		final ListView list = refresh.getRefreshableView();
		assertTrue(Idle.until(() -> list.getCount() == 20));
		Gestures.pullUp(refresh);
		assertTrue(Idle.until(() -> list.getCount() == 40));

		screen.get().findViewById(R.id.button_title_home).performClick();
		assertEquals("parkBean", Rows.started(screen.get(), PublishInfoActivity.class).getStringExtra("TYPEBEAN"));
		// Every request sent so far is answered: none asked for another page.
		for (Thread sender : Thread.getAllStackTraces().keySet()) {
			if (sender.getClass().getName().startsWith(RequestSender.class.getName())) {
				sender.join();
			}
		}
		Idle.until(() -> true);
		assertEquals(40, list.getCount());

		screen.pause().stop().restart().start().resume();
		assertTrue(Idle.until(() -> list.getCount() == 20));
		Gestures.pullUp(refresh);
		assertTrue(Idle.until(() -> list.getCount() == 40));
		assertEquals("park note 6", ((PreInfoBean) list.getItemAtPosition(39)).message);
	}

	/** Whether each note row shows the avatar loaded for its writer or, where allowed, the default icon. */
	private static boolean avatars(ListView list, boolean orIcon) {
		for (int i = 0; i < list.getChildCount(); i++) {
			Object note = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (note instanceof PreInfoBean) {
				Drawable shown = ((ImageView) list.getChildAt(i).findViewById(R.id.item_pre_user_image)).getDrawable();
				if (shadowOf(shown).getCreatedFromResId() == R.drawable.icon ? !orIcon
						: ((BitmapDrawable) shown).getBitmap() != avatar(((PreInfoBean) note).uid)) {
					return false;
				}
			}
		}
		return true;
	}

	/** The avatar the app holds for the uid, else null (and it starts loading it). */
	private static Bitmap avatar(String uid) {
		return AsyncImageLoader.loadDrawable("http://avatars.example/" + uid + "/50/1", (bitmap, url) -> {});
	}

	/** What the detail screen's notes row sends. */
	static Intent notesOf(GasStationBean gas) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreInfoActivity.class);
		intent.putExtra(" intent_gas", gas);
		intent.putExtra("intent_flags", "1");
		return intent;
	}
}
