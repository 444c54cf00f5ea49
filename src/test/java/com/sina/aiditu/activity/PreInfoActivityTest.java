package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.sina.aiditu.Gestures;
import com.sina.aiditu.Idle;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.bean.ParkBean;
import com.sina.aiditu.bean.PreInfoBean;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.view.pulltorefresh.PullToRefreshListView;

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

	/** What the detail screen's notes row sends. */
	static Intent notesOf(GasStationBean gas) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreInfoActivity.class);
		intent.putExtra(" intent_gas", gas);
		intent.putExtra("intent_flags", "1");
		return intent;
	}
}
