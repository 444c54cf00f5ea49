/*
 * Tests the home screen started from the launcher intent against the stub server. setUp connects
 * the mobile network, initialises SettingSharePreference and marks the five help flags as "true".
 * launch resolves the launcher intent, checks that it names HomeActivity and builds the screen
 * from it. The tests then check the welcome cover, the update offer, the stored fix, one-time help
 * pages, the flow warning, the exit prompt and the park tool button. The flags and counters live
 * in preferences, so each test sets the ones it relies on before launching.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.aiditu.Gps;
import com.sina.aiditu.Idle;
import com.sina.aiditu.MobileNetwork;
import com.sina.aiditu.R;
import com.sina.aiditu.utils.SettingSharePreference;
import com.sina.aiditu.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen as the launcher starts it, on the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private Context app;
	private SharedPreferencesUtil sPU;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		MobileNetwork.connect(app);
		SettingSharePreference.initSharedPreferences(app);
		// The preferences singleton outlives a test: every feature is new to the user.
		sPU = SharedPreferencesUtil.getInstance(app);
		// Flags help1 to help5 as "true"; a feature's help page shows while its flag is set.
		for (int i = 1; i <= 5; i++) {
			sPU.setString("help" + i, "true");
		}
	}

	/**
	 * Fails unless the package's launcher intent names HomeActivity.
	 */
	private ActivityController<HomeActivity> launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, launch).setup();
	}

	@Test
	public void startsBehindTheWelcomeCoverOffersTheUpdateAndStoresTheFix() throws Exception {
		// The welcome cover stays while the home animation runs, and goes 1.8 s after the start.
		HomeActivity home = launch().get();
		View cover = home.findViewById(R.id.relativelayout_home_welcome);
		assertEquals(View.VISIBLE, cover.getVisibility());
		// 1800 ms of looper time is enough for the cover to go.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		assertEquals(View.GONE, cover.getVisibility());

		// the stored version (1.0.1 until one is stored) is older than the server's
		JSONObject server = new JSONObject(new String(java.nio.file.Files.readAllBytes(
				java.nio.file.Paths.get("stubs/server/data/version.json")), "UTF-8"));
		// The version check answers after launch, so the test waits for its dialog.
		assertTrue(Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(server.getString("txt"), shadowOf(update).getMessage().toString());
		// Accepting the update starts a view of the server's download url.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.getString("url"), download.getDataString());

		// The fix is stored in micro-degrees: 39.9087 × 1e6 = 39908700.
		Gps.fix(app, 39.9087, 116.3975);
		assertEquals(39908700, sPU.getLat());
		assertEquals(116397500, sPU.getLong());
		// The address is geocoded after the fix and stored when it arrives.
		assertTrue(Idle.until(() -> "北京市长安街".equals(sPU.getAddress())));
	}

	@Test
	public void aFixOnTheSeaWhereTheGeocoderFindsNoAddressStoresAnEmptyOne() {
		launch();
		Gps.fix(app, 30.0, 125.0);
		// No address for the sea position stores an empty string.
		assertTrue(Idle.until(() -> "".equals(sPU.getAddress())));
	}

	@Test
	public void eachFeatureShowsItsHelpPageOnceAndMoreOpensDirectly() {
		HomeActivity home = launch().get();
		int[] buttons = { R.id.home_activity_button_gas_station, R.id.home_activity_button_park,
				R.id.home_activity_button_traffic_information, R.id.home_activity_button_report_traffic,
				R.id.home_activity_button_search_park };
		Class<?>[] features = { GasStationActivity.class, ParkActivity.class, TrafficInfoActivity.class,
				ReportTrafficActivity.class, ParkCountDownActivity.class };
		int[] pages = { R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4,
				R.drawable.help6 };
		// Feature i sends help type i + 1; the fifth page is help6.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent help = Rows.started(home, HelpActivity.class);
			assertEquals(i + 1, help.getIntExtra("type", 0));
			HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
			View image = page.findViewById(R.id.gas_station_help);
			assertEquals(pages[i], shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId());
			// Tapping the help image starts the feature and finishes the help page.
			image.performClick();
			Rows.started(page, features[i]);
			assertTrue(page.isFinishing());

			// A second press goes straight to the feature.
			home.findViewById(buttons[i]).performClick();
			Rows.started(home, features[i]);
		}
		home.findViewById(R.id.home_activity_button_more).performClick();
		Rows.started(home, MoreActivity.class);
	}

	@Test
	public void warnsPastTheFlowLimitAndBackAsksBeforeClosing() {
		// The limit is in MB, the counter in bytes.
		SettingSharePreference.updateLIMIT(app, 2);
		SettingSharePreference.resetGPRS(app, 2 * 1024 * 1024 - 1);
		launch();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		SettingSharePreference.resetGPRS(app, 2 * 1024 * 1024);
		HomeActivity home = launch().get();
		assertEquals("您的流量已经超过限制的流量数", ShadowToast.getTextOfLatestToast());

		// Back asks before quitting; confirming finishes the screen.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出爱车地图吗?", shadowOf(exit).getTitle().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void theParkToolButtonShowsARunningParking() {
		ActivityController<HomeActivity> controller = launch();
		HomeActivity home = controller.get();
		View parkTool = home.findViewById(R.id.home_activity_button_search_park);
		assertEquals(R.drawable.button_home_button2, shadowOf(parkTool.getBackground()).getCreatedFromResId());

		// Help 5 off, so the tap starts the countdown tool itself.
		sPU.setHelp5("false");
		parkTool.performClick();
		ParkCountDownActivity tool = Robolectric
				.buildActivity(ParkCountDownActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((EditText) tool.findViewById(R.id.park_time_hour)).setText("1");
		TextView start = (TextView) tool.findViewById(R.id.park_count_time_button);
		start.performClick();
		// The pause and resume let home show the running-parking background; the second press
		// stops it and the normal one returns.
		controller.pause().resume();
		assertEquals(R.drawable.button_home_button4, shadowOf(parkTool.getBackground()).getCreatedFromResId());

		start.performClick();
		controller.pause().resume();
		assertEquals(R.drawable.button_home_button2, shadowOf(parkTool.getBackground()).getCreatedFromResId());
	}
}
