/*
 * Tests the flow remind screen, reached from More, then general settings, then its row. setUp
 * points SettingSharePreference at this test's application and stores byte counters for mobile and
 * Wi-Fi traffic. The tests then check how the screen shows and clears them, stores the monthly
 * reset day from its wheel and saves the limit on the way out. Dialog answers go through
 * clickDialogButton, which idles the main looper so the work posted by the click has run before
 * the asserts.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.sina.aiditu.activity.PointScreens.text;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.sina.aiditu.Gestures;
import com.sina.aiditu.R;
import com.sina.aiditu.utils.SettingSharePreference;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The flow remind screen, opened from the settings screen's flow remind row.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowRemindActivityTest {

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The class keeps its preferences in static fields: point them at this test's application.
		SettingSharePreference.initSharedPreferences(app);
		// 3 × 1024 × 1024 / 2 = 1572864 bytes, shown as 1.5M; Wi-Fi gets 524288 bytes, 0.5M;
		// together 2.0M.
		SettingSharePreference.updateGPRS(app, 3 * 1024 * 1024 / 2);
		SettingSharePreference.updateWIFI(app, 1024 * 1024 / 2);
	}

	/**
	 * Each call opens a fresh screen through the settings rows, the way a user reaches it.
	 */
	private FlowRemindActivity open() {
		SettingActivity settings = Rows.tap(Rows.more(), R.id.linearlayout_setting_general_settings, SettingActivity.class);
		return Rows.tap(settings, R.id.linearlayout_setting_flow_remind, FlowRemindActivity.class);
	}

	private static void clickDialogButton(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** In a locale with a decimal comma too. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void showsCountersAndClearsThemAfterConfirming() {
		// Under de-DE the counters still read with a dot, as the asserts below expect.
		FlowRemindActivity screen = open();
		assertEquals("1.5M", text(screen, R.id.more_setting_gprs));
		assertEquals("0.5M", text(screen, R.id.more_setting_wifi));
		assertEquals("2.0M", text(screen, R.id.more_setting_liuliang));

		screen.findViewById(R.id.linearlayout_flow_remind_button).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("清零成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0M", text(screen, R.id.more_setting_gprs));
		assertEquals("0M", text(screen, R.id.more_setting_liuliang));
		// Clearing resets both counters in storage, not only the shown text.
		assertEquals(0, SettingSharePreference.getGPRS(app) + SettingSharePreference.getWIFI(app));
	}

	@Test
	public void wheelStoresTheResetDayAndTheScreenClearsOnThatDay() {
		FlowRemindActivity screen = open();
		View panel = screen.findViewById(R.id.content);
		// Tapping the reset-day row opens the wheel panel.
		screen.findViewById(R.id.more_setting_clear_set).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		// Drag the wheel up by (today - 1) rows: "每月1日" moves to today's day.
		int today = Calendar.getInstance().get(Calendar.DATE);
		View wheel = screen.findViewById(R.id.wheelView_view);
		// A wheel row is 36 dp; at density 1.5 and day 10 the drag is −9 × 54 − 13.5 = −499.5 px.
		float row = 36 * screen.getResources().getDisplayMetrics().density;
		Gestures.drag(wheel, 0, -(today - 1) * row - row / 4);
		screen.findViewById(R.id.wheel_button_ok).performClick();

		assertEquals("每月" + today + "日", text(screen, R.id.more_setting_clear_set));
		assertEquals(View.GONE, panel.getVisibility());
		// The day is stored as its decimal string.
		assertEquals(String.valueOf(today), SettingSharePreference.getSetDate(app));

		// Opened again on the reset day, the screen clears the counters itself.
		SettingSharePreference.updateGPRS(app, 1024 * 1024);
		assertEquals("0M", text(open(), R.id.more_setting_gprs));
		assertEquals(0, SettingSharePreference.getGPRS(app));
	}

	@Test
	public void backAsksToSaveAChangedLimitAndStoresOnlyANumber() {
		FlowRemindActivity screen = open();
		EditText limit = (EditText) screen.findViewById(R.id.more_setting_liuliang_tixing);
		// The limit field starts at 0 when no limit has been saved.
		assertEquals("0", limit.getText().toString());
		limit.setText("30");
		// Back with a changed limit asks first; confirming saves 30 and closes.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		assertEquals(30, SettingSharePreference.getLIMIT(app));

		screen = open();
		limit = (EditText) screen.findViewById(R.id.more_setting_liuliang_tixing);
		assertEquals("30", limit.getText().toString());
		// An empty limit is confirmed through the title button, yet the stored limit stays 30.
		limit.setText("");
		screen.findViewById(R.id.button_title_options).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		assertEquals(30, SettingSharePreference.getLIMIT(app));
	}
}
