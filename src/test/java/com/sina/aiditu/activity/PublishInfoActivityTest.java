/*
 * Drives both publish screens against the stub server, each starting from an unbound Weibo
 * account, since WeiboAccount.unbind runs before the activity is built. The gas-station test first
 * checks that blank text is refused. A real publish then opens the binding screen, and a signed-in
 * result comes back. A second publish then shares, and the test checks the toasts, that the status
 * endpoint refuses the same text as repeated, and that a fresh notes list shows the note first.
 * The park test only checks that its sync row starts binding and, once bound, switches sharing
 * off.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.sina.aiditu.Idle;
import com.sina.aiditu.R;
import com.sina.aiditu.WeiboAccount;
import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.bean.PreInfoBean;
import com.sina.aiditu.utils.SharedPreferencesUtil;
import com.sina.aiditu.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishInfoActivityTest {

	/** Opened by the notes list's publish button for a gas station. */
	@Test
	public void publishRefusesBlankTextBindsFirstThenPostsTheNoteAndTheWeiboStatus() throws Exception {
		// The stub server's first nearby gas station for point g5; getting it also puts the app
		// online, which the posts below need.
		GasStationBean gas = PointScreens.gas("g5");
		WeiboAccount.unbind(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishInfoActivity.class);
		intent.putExtra(" intent_gas", gas);
		intent.putExtra("TYPEBEAN", "gasStationBean");
		final Activity activity = Robolectric.buildActivity(PublishInfoActivity.class, intent).setup().get();
		EditText input = (EditText) activity.findViewById(R.id.publish_input_edit);
		View publish = activity.findViewById(R.id.button_title_home);

		publish.performClick();
		assertEquals("您没有输入发布内容", ShadowToast.getTextOfLatestToast());
		// Reset so the next assertion must see a toast raised by the second click, not the one
		// left by the first.
		ShadowToast.reset();
		// Whitespace-only text counts as blank and gets the same message as empty text.
		input.setText("  ");
		publish.performClick();
		assertEquals("您没有输入发布内容", ShadowToast.getTextOfLatestToast());

		// Not bound yet: publishing starts the binding flow.
		String text = "安定门周五加油送洗车 " + System.nanoTime();
		input.setText(text);
		publish.performClick();
		Intent[] binding = new Intent[1];
		// getNextStartedActivity hands an intent out only once, so the polled value is kept in the
		// one-slot array for the lambda to fill.
		assertTrue(Idle.until(() -> (binding[0] = shadowOf(activity).getNextStartedActivity()) != null));
		assertEquals(ShareBindingActivity.class.getName(), binding[0].getComponent().getClassName());

		// Back from binding signed in: the sync box shows ticked, and the next publish shares.
		WeiboAccount.bind(activity);
		// Bind first: the screen handles this RESULT_OK against the binding intent and must find a
		// signed-in account, which ticks the sync box.
		shadowOf(activity).receiveResult(binding[0], Activity.RESULT_OK, null);
		assertEquals(R.drawable.report_check_tapped,
				shadowOf(activity.findViewById(R.id.publish_sync_toggle).getBackground()).getCreatedFromResId());
		publish.performClick();
		// Publishing and sharing finish asynchronously; the screen closes and the share toast
		// shows only after both replies.
		assertTrue(Idle.until(() -> activity.isFinishing() && ShadowToast.showedToast("分享成功")));
		boolean published = false;
		// The success toast carries its own view, and a later toast followed it, so every shown
		// toast's tvTextToast is searched.
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			published |= toast.getView() != null
					&& "发布成功".equals(PointScreens.text(toast.getView(), R.id.tvTextToast));
		}
		assertTrue(published);

		// The status is stored: the same text again is refused as repeated.
		String again = PointScreens.post("http://api.t.sina.com.cn/statuses/update.json", "oauth_token",
				SharedPreferencesUtil.getInstance(activity).getSinaToken(), "source", "YOUR_WEIBO_APP_KEY",
				"status", text + "@sample_account  ");
		assertTrue(again, again.contains("repeated weibo text"));

		// A new notes list for the same station; its first page starts with the newest note.
		ListView notes = ((PullToRefreshListView) Robolectric.buildActivity(PreInfoActivity.class,
				PreInfoActivityTest.notesOf(gas)).setup().get().findViewById(R.id.listview_guide_question_preInfor))
				.getRefreshableView();
		assertTrue(Idle.until(() -> notes.getCount() > 0));
		assertEquals(text, ((PreInfoBean) notes.getItemAtPosition(0)).message);
	}

	/** The park publish screen binds from its sync row; back signed in, syncing is on, so a tap turns it off. */
	@Test
	public void parkPublishSyncRowBindsAndThenSwitchesSharing() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkPublishInfoActivity.class);
		intent.putExtra(" intent_gas", PointScreens.park("p2"));
		WeiboAccount.unbind(RuntimeEnvironment.getApplication());
		final Activity activity = Robolectric.buildActivity(ParkPublishInfoActivity.class, intent).setup().get();
		View sync = activity.findViewById(R.id.public_sync_weibo_linear);
		View box = activity.findViewById(R.id.publish_sync_toggle);
		sync.performClick();
		Intent[] binding = new Intent[1];
		assertTrue(Idle.until(() -> (binding[0] = shadowOf(activity).getNextStartedActivity()) != null));
		assertEquals(ShareBindingActivity.class.getName(), binding[0].getComponent().getClassName());

		WeiboAccount.bind(activity);
		shadowOf(activity).receiveResult(binding[0], Activity.RESULT_OK, null);
		assertEquals(R.drawable.report_check_tapped, shadowOf(box.getBackground()).getCreatedFromResId());
		sync.performClick();
		assertEquals(R.drawable.report_check_bg, shadowOf(box.getBackground()).getCreatedFromResId());
	}
}
