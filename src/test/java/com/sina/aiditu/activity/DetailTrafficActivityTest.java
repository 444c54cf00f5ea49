/*
 * Checks a traffic report end to end. The test posts a report with a photo through RequestSender,
 * opens the traffic map at the report's location and taps its bubble. It then opens the detail
 * from the intent that tap started and checks its text, images and vote buttons. The Weibo binding
 * decides whether a vote is sent, so the detail is built again after binding to read the new
 * state.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sina.aiditu.Gps;
import com.sina.aiditu.Idle;
import com.sina.aiditu.MobileNetwork;
import com.sina.aiditu.R;
import com.sina.aiditu.WeiboAccount;
import com.sina.aiditu.network2.RequestInterface;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.utils.SharedPreferencesUtil;
import com.sydedex.mapapi.map.MapView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A report's detail, opened from its bubble on the traffic map, and the votes on it.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTrafficActivityTest {

	@Test
	public void showsTheReportAndCountsVotesOncePerSignedInUser() throws Exception {
		// The author is bound only long enough to get a uid and nickname, then unbound so the
		// first vote is made signed out.
		Context app = RuntimeEnvironment.getApplication();
		MobileNetwork.connect(app);
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(app);
		String author = WeiboAccount.bind(app);
		String nick = sp.getSinaName();
		WeiboAccount.unbind(app);
		// A report with a photo, sent the way the report screen sends it.
		final AtomicBoolean posted = new AtomicBoolean();
		// The report is sent at longitude 117.2009, latitude 39.0842 with the bundled red traffic
		// icon as its photo.
		RequestSender.sendReportTraffic(author, "卫津路从南向北非常缓慢",
				new File("src/main/res/drawable/traffic_red_icon.png").getAbsolutePath(), 117.2009, 39.0842, "1",
				app, new RequestInterface() {
					// Returning the raw JSON hands the string itself to reciveMessage.
					public Object receiveData(String requestURL, String json) {
						return json;
					}

					public void reciveMessage(String requestURL, Object result) {
						// Success is taken as the reply containing "succ"; the test waits on this
						// flag before opening the map.
						posted.set(result.toString().contains("succ"));
					}
				});
		assertTrue(Idle.until(posted::get));

		// The map's fix in micro-degrees sits on the report: 39.0842 × 1e6 = 39084200, 117.2009 ×
		// 1e6 = 117200900.
		Gps.savedLocation(39084200, 117200900);
		TrafficInfoActivity map = Robolectric.buildActivity(TrafficInfoActivity.class, new Intent()).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.gas_station_mapview);
		// The single child of the map view is the report's bubble.
		assertTrue(Idle.until(() -> mapView.getChildCount() == 1));
		mapView.getChildAt(0).findViewById(R.id.item_overlay_linear_2).performClick();
		Intent opened = shadowOf(map).getNextStartedActivity();

		DetailTrafficActivity detail = Robolectric.buildActivity(DetailTrafficActivity.class, opened).setup().get();
		assertEquals(nick, PointScreens.text(detail, R.id.detail_traffic_text_nick));
		// The report was posted moments ago, so the age reads one minute.
		assertEquals("1分钟前", PointScreens.text(detail, R.id.detail_traffic_text_time));
		assertEquals("卫津路从南向北非常缓慢", PointScreens.text(detail, R.id.detail_traffic_text_message));
		ImageView avatar = (ImageView) detail.findViewById(R.id.item_pre_user_image);
		ImageView photo = (ImageView) detail.findViewById(R.id.detail_traffic_image_traffic);
		// Photo and avatar load after setup; the avatar counts only once it is no longer the
		// layout's picture.
		assertTrue(Idle.until(() -> photo.getDrawable() != null && loaded(avatar)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ralativelayout_imag).getVisibility());
		Button up = (Button) detail.findViewById(R.id.detail_traffic_button_up);
		Button down = (Button) detail.findViewById(R.id.detail_traffic_button_down);
		// The vote buttons are enabled once the counts arrive, both at zero.
		assertTrue(Idle.until(up::isEnabled));
		assertEquals("0", up.getText().toString());
		assertEquals("0", down.getText().toString());

		// Signed out, a vote only shows a toast and leaves both buttons usable.
		up.performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertTrue(up.isEnabled() && down.isEnabled());

		WeiboAccount.bind(app);
		// Built again from the same intent so the screen reads the new binding.
		detail = Robolectric.buildActivity(DetailTrafficActivity.class, opened).setup().get();
		Button up2 = (Button) detail.findViewById(R.id.detail_traffic_button_up);
		Button down2 = (Button) detail.findViewById(R.id.detail_traffic_button_down);
		assertTrue(Idle.until(up2::isEnabled));
		up2.performClick();
		assertTrue(Idle.until(() -> "1".equals(up2.getText().toString()) && up2.isEnabled()));
		assertEquals("顶踩成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", down2.getText().toString());

		// Voting down after up is refused, and neither count changes.
		down2.performClick();
		assertTrue(Idle.until(() -> "不能重复顶踩".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("1", up2.getText().toString());
		assertEquals("0", down2.getText().toString());
	}

	/** The avatar from the server replaced the picture the layout starts with. */
	private static boolean loaded(ImageView avatar) {
		// An avatar counts as loaded when it is a bitmap not made from R.drawable.icon, the
		// picture it starts with.
		return avatar.getDrawable() instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) avatar.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.icon;
	}
}
