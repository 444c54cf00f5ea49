/*
 * Tests the gas and park detail screens against the stub server. The two point tests share
 * assertDetailAndScoring, which posts two notes for a point and unbinds the account. It then opens
 * the screen with the point in its intent and checks the text rows, the rating bars, the
 * newest-note panel and the call dialog. Last it walks the scoring dialog: unbound it opens the
 * authorize page, bound it posts once and a repeat is refused. Shared state lives in the server
 * and in the Weibo binding, so each test sets the binding before it opens a screen.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;

import com.sina.aiditu.Idle;
import com.sina.aiditu.R;
import com.sina.aiditu.WeiboAccount;
import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.bean.ParkBean;

import java.io.Serializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The detail screens, opened as the gas and park lists and map bubbles open them.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailInfoActivityTest {

	/** g8 has two scores averaging 2: the dark bar; a 10 lifts the average to 5 (2.5 stars). */
	@Test
	public void gasStationDetailShowsThePointItsNewestNoteAndTakesOneScorePerUser() throws Exception {
		// The point is read from the stub data by id, so the expected name, address and phone come
		// from the same bean the screen gets.
		GasStationBean gas = PointScreens.gas("g8");
		assertDetailAndScoring(DetailGasStationInfoActivity.class, " intent_gas", gas, "g8", gas.name, gas.address, gas.telphone,
				2.5f);
	}

	/** p18 has seven scores averaging 2: the dark bar; a 10 lifts the average to 3 (1.5 stars). */
	@Test
	public void parkDetailShowsThePointItsNewestNoteAndTakesOneScorePerUser() throws Exception {
		ParkBean park = PointScreens.park("p18");
		assertDetailAndScoring(DetailParkInfoActivity.class, " intent_park", park, "p18", park.parkName, park.parkAdd,
				park.telphone, 1.5f);
	}

	/**
	 * g4 has no phone in the stub data; only its address is blanked here.
	 */
	@Test
	public void withoutPhoneOrAddressThePhoneRowIsHiddenAndTheAddressSaysSo() throws Exception {
		GasStationBean gas = PointScreens.gas("g4");
		gas.address = "";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailGasStationInfoActivity.class);
		intent.putExtra(" intent_gas", gas);
		Activity activity = Robolectric.buildActivity(DetailGasStationInfoActivity.class, intent).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.detail_gas_phone_linear).getVisibility());
		assertEquals("暂无详细地址", PointScreens.text(activity, R.id.detail_gas_text_add));
	}

	/** g13 has no scores: one star swaps in the dark bar, lowered there to half a star it sends 1. */
	@Test
	public void aScoreLoweredOnTheDarkBarIsTheScoreSent() throws Exception {
		// Bound before the screen opens, so confirming the dialog posts the score instead of
		// starting the binding flow.
		GasStationBean gas = PointScreens.gas("g13");
		WeiboAccount.bind(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailGasStationInfoActivity.class);
		intent.putExtra(" intent_gas", gas);
		Activity activity = Robolectric.buildActivity(DetailGasStationInfoActivity.class, intent).setup().get();
		activity.findViewById(R.id.button_title_home).performClick();
		AlertDialog scoreDialog = ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) scoreDialog.findViewById(R.id.dialog_ratingbar)).setRating(1);
		// The second bar in the dialog only shows once the main bar holds a rating; the score sent
		// is read from it.
		RatingBar darkPost = (RatingBar) scoreDialog.findViewById(R.id.dialog_ratingbar1);
		assertEquals(View.VISIBLE, darkPost.getVisibility());
		darkPost.setRating(0.5f);
		// The posted score comes back on the detail's dark bar: half a star stays half a star.
		scoreDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		RatingBar dark = (RatingBar) activity.findViewById(R.id.detail_gas_ratingbar_black_rating);
		assertTrue(Idle.until(() -> dark.getRating() > 0));
		assertEquals(0.5f, dark.getRating(), 0);
	}

	/**
	 * The extra key and the point's own fields vary per screen, while the view ids are shared:
	 * both screens use the detail_gas layout ids. newStars is the gold bar's value once the 5-star
	 * score is counted.
	 */
	private void assertDetailAndScoring(Class<? extends Activity> type, String extra, Serializable point, String id, String name,
			String address, String phone, float newStars) throws Exception {
		// Two notes from two users, posted in order, so the panel must pick the later one and
		// count both.
		PointScreens.post("http://lbs-api.example/lbs/api/post.php?api=post_pre", "uid", "1500000001", "id", id,
				"content", "older note");
		PointScreens.post("http://lbs-api.example/lbs/api/post.php?api=post_pre", "uid", "1500000002", "id", id,
				"content", "newest note");
		// Unbound, so the first score confirmation below has to go through binding.
		WeiboAccount.unbind(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra(extra, point);
		final Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		assertEquals(name, PointScreens.text(activity, R.id.detail_gas_text_name));
		assertEquals(address, PointScreens.text(activity, R.id.detail_gas_text_add));
		assertEquals(phone, PointScreens.text(activity, R.id.detail_gas_text_phone));
		final RatingBar gold = (RatingBar) activity.findViewById(R.id.detail_gas_ratingbar_rating);
		RatingBar dark = (RatingBar) activity.findViewById(R.id.detail_gas_ratingbar_black_rating);
		// Before a new score only the dark bar shows: an average of 2 shows as 1 star, half the
		// average.
		assertEquals(View.GONE, gold.getVisibility());
		assertEquals(1f, dark.getRating(), 0);

		final View pre = activity.findViewById(R.id.detail_gas_pre_linear);
		// The notes load after setup, so the panel is polled until it shows.
		assertTrue(Idle.until(() -> pre.getVisibility() == View.VISIBLE));
		assertEquals("（共2条）", PointScreens.text(activity, R.id.detail_gas_pre_count_text));
		assertEquals("网友1500000002", PointScreens.text(activity, R.id.detail_gas_nick_text));
		assertEquals("newest note", PointScreens.text(activity, R.id.detail_gas_content_text));

		// The phone row asks before calling; the looper is idled so the started call intent is
		// recorded.
		activity.findViewById(R.id.detail_gas_phone_linear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + phone, call.getData().toString());

		// Not bound yet: confirming a score starts the binding flow at the authorize page.
		View scoreButton = activity.findViewById(R.id.button_title_home);
		scoreButton.performClick();
		AlertDialog scoreDialog = ShadowAlertDialog.getLatestAlertDialog();
		scoreDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One-slot array so the lambda can store the intent it polls for.
		Intent[] binding = new Intent[1];
		assertTrue(Idle.until(() -> (binding[0] = shadowOf(activity).getNextStartedActivity()) != null));
		assertEquals(ShareBindingActivity.class.getName(), binding[0].getComponent().getClassName());
		assertEquals("/oauth/authorize", binding[0].getData().getPath());

		// The uid returned here is checked against the server after scoring.
		String uid = WeiboAccount.bind(activity);
		// The clicks go to the dialog captured above, so this step depends on the second tap
		// showing that same dialog.
		scoreButton.performClick();
		((RatingBar) scoreDialog.findViewById(R.id.dialog_ratingbar)).setRating(5);
		scoreDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The gold bar replaces the dark one once the server accepts the score.
		assertTrue(Idle.until(() -> gold.getVisibility() == View.VISIBLE));
		assertEquals("评分成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, dark.getVisibility());
		assertEquals(newStars, gold.getRating(), 0);
		// Scored under the bound user.
		assertTrue(PointScreens.post("http://lbs-api.example/lbs/api/post.php?api=post_score", "uid",
				uid, "id", id, "score", "5").contains("already scored"));

		// A second score from the same user is refused with a toast.
		scoreButton.performClick();
		scoreDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Idle.until(() -> "你已经评论过了！".equals(ShadowToast.getTextOfLatestToast())));
	}
}
