/*
 * Opens the settings screen from the more screen's row and checks that the account row starts the
 * account screen. It then stores four preferences and confirms the clear-cache dialog. Afterwards
 * no preference is left and the success toast shows.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sina.aiditu.R;
import com.sina.aiditu.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen, opened from the more screen's general settings row.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void accountRowOpensTheAccountScreenAndClearCacheClearsEveryPreference() {
		// Rows.tap clicks the row and builds the screen from the started intent, after asserting
		// its class.
		SettingActivity settings = Rows.tap(Rows.more(), R.id.linearlayout_setting_general_settings, SettingActivity.class);
		Rows.tap(settings, R.id.linearlayout_setting_account, AcountActivity.class);

		// Four different kinds of entry, so an empty map shows that clearing reaches every
		// preference, not one key.
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(settings);
		sp.setVerson("2.0");
		sp.setAddress("上海");
		sp.setSinaToken("token");
		sp.setLat(39906000);
		settings.findViewById(R.id.linearlayout_setting_clear_cache).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否清除缓存？", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted to the main looper before the preferences are read.
		ShadowLooper.idleMainLooper();
		// On failure the message lists the entries left.
		assertTrue(sp.getAll().toString(), sp.getAll().isEmpty());
		assertEquals("缓存清除成功！", ShadowToast.getTextOfLatestToast());
	}
}
