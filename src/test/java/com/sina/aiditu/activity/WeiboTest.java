/*
 * Drives the account screen's Weibo binding under Robolectric against a stub server, starting each
 * test from an unbound account. The authorize helper taps bind and follows the started authorize
 * activity. It then either gives the page's web client the redirect or taps the page's close
 * image, and hands the binding activity's result back to the account screen. The share helper
 * opens the share screen with a report, optionally pastes text past its limit, taps send and
 * returns the toast that follows. Every outcome is read back from SharedPreferencesUtil through sp
 * and from the button's background drawable.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.aiditu.Idle;
import com.sina.aiditu.R;
import com.sina.aiditu.WeiboAccount;
import com.sina.aiditu.stub.StubServer;
import com.sina.aiditu.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
	/**
	 * The account screen, built fresh before each test; authorize reads the activities it starts
	 * through its shadow.
	 */
	private AcountActivity acount;
	private Button bangDing;
	private SharedPreferencesUtil sp;

	@Before
	public void openAccount() {
		// The stub server is started and any earlier binding is cleared before the screen is
		// built, so the screen comes up with the unbound background.
		StubServer.start();
		WeiboAccount.unbind(RuntimeEnvironment.getApplication());
		sp = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		// SettingActivity opens the account screen with a plain intent.
		acount = Robolectric.buildActivity(AcountActivity.class).setup().get();
		// The one button that both binds and unbinds; its background resource shows which state
		// the screen is in.
		bangDing = (Button) acount.findViewById(R.id.layout_more_acount_imageview2);
	}

	/** Taps bind, shows the authorize page and lets the server's redirect reach the page's client. */
	private ShareBindingActivity authorize(boolean signIn) throws Exception {
		// The caller reads the returned binding activity's result code to tell the sign-in path
		// from the close path.
		bangDing.performClick();
		final ShadowActivity shadow = shadowOf(acount);
		// The tap may start the authorize activity only after some delay, so this waits for it;
		// the started intent's data is the URL the page must load.
		assertTrue(Idle.until(() -> shadow.peekNextStartedActivityForResult() != null));
		Intent intent = shadow.peekNextStartedActivityForResult().intent;
		// Building from the very intent that was started keeps its data string, which the next
		// check expects the web view to have loaded.
		ShareBindingActivity binding = Robolectric.buildActivity(ShareBindingActivity.class, intent).setup().get();
		WebView web = (WebView) binding.findViewById(R.id.webview_share_to_sina);
		assertEquals(intent.getDataString(), shadowOf(web).getLastLoadedUrl());
		if (signIn) {
			// The redirect for this authorize URL must use the app's own sinaaiditu scheme, or the
			// page's client would not recognise it as the end of sign-in.
			String callback = WeiboAccount.callback(intent.getDataString());
			assertTrue(callback, callback.startsWith("sinaaiditu://sina?"));
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
		} else {
			// The close image is the cancel path; no redirect reaches the client.
			binding.findViewById(R.id.imageview_share_to_sina).performClick();
		}
		// Robolectric does not deliver activity results by itself, so once the binding activity
		// finishes, its code and intent are passed to the account screen by hand.
		assertTrue(Idle.until(binding::isFinishing));
		// This removes the entry peeked earlier and supplies the request that receiveResult
		// matches to the account screen.
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(started.intent, shadowOf(binding).getResultCode(), shadowOf(binding).getResultIntent());
		return binding;
	}

	/**
	 * Returns the resource the button background was made from: button_bangding while unbound,
	 * button_bangding_cancle while bound, as the tests check.
	 */
	private int background() {
		return shadowOf(bangDing.getBackground()).getCreatedFromResId();
	}

	@Test
	public void bindThenUnbind() throws Exception {
		assertEquals(R.drawable.button_bangding, background());
		assertEquals(Activity.RESULT_OK, shadowOf(authorize(true)).getResultCode());
		// After sign-in the uid is all digits, and the token and secret differ from "0", the value
		// the unbind check shows for an unbound account.
		assertTrue(sp.getSinaUid().matches("\\d+"));
		assertTrue(sp.getSinaName().startsWith("车友"));
		assertNotEquals("0", sp.getSinaToken());
		assertNotEquals("0", sp.getSinaSecret());
		assertEquals(R.drawable.button_bangding_cancle, background());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

		// A second tap on the now-bound button unbinds at once, with no authorize page.
		bangDing.performClick();
		// Token, secret, uid and name all return to "0", while getIsBangDing reads "1" after
		// unbinding, as the joined string pins.
		String[] now = { sp.getSinaToken(), sp.getSinaSecret(), sp.getSinaUid(), sp.getSinaName(), sp.getIsBangDing() };
		assertEquals("0 0 0 0 1", String.join(" ", now));
		assertEquals(R.drawable.button_bangding, background());
		assertEquals("成功解除绑定", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closingTheAuthorizePageLeavesTheAccountUnbound() throws Exception {
		// Closing the page gives result code 1, which is neither RESULT_OK (-1) nor
		// RESULT_CANCELED (0); no token is stored and no toast appears.
		assertEquals(1, shadowOf(authorize(false)).getResultCode());
		assertEquals("0", sp.getSinaToken());
		assertEquals(R.drawable.button_bangding, background());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** ReportTrafficActivity opens the share screen with the city and the report. */
	private String share(String paste) {
		// The single CITYNAME extra carries both the city and the report text, separated by a
		// space.
		Intent intent = new Intent(acount, ShareWeiboActivity.class).putExtra("CITYNAME", "北京市 前方缓行");
		ShareWeiboActivity share = Robolectric.buildActivity(ShareWeiboActivity.class, intent).setup().get();
		EditText text = (EditText) share.findViewById(R.id.edittext_share_weibo);
		TextView count = (TextView) share.findViewById(R.id.textview_share_weibo_font_num);
		// The screen appends its own suffix, giving 14 characters: 3 for the city, 1 space, 4 for
		// the report, 4 for the tag and 2 spaces.
		assertEquals("北京市 前方缓行@报路况  ", text.getText().toString());
		// The counter shows 140 minus the current length, so it reads 126 here.
		assertEquals("还可以输入" + (140 - text.length()) + "个字", count.getText().toString());
		if (paste != null) {
			ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
			// The 150 pasted characters would exceed the limit, so the paste is cut to leave
			// exactly 140 and a counter of 0.
			clipboard.setPrimaryClip(ClipData.newPlainText("report", paste));
			// The cursor is moved to the end so the paste is appended after the report rather than
			// placed before it.
			text.setSelection(text.length());
			text.onTextContextMenuItem(android.R.id.paste);
			assertEquals(140, text.length());
			assertEquals("还可以输入0个字", count.getText().toString());
		}
		// The count is taken before send, so the wait below ends only on the toast this send
		// produces.
		int toasts = ShadowToast.shownToastCount();
		share.findViewById(R.id.imageview_title_nomal_right).performClick();
		// The screen finishes as soon as send is tapped, before any reply; the result toast comes
		// later.
		assertTrue(share.isFinishing());
		assertTrue(Idle.until(() -> ShadowToast.shownToastCount() > toasts));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void shareTheReportOnceOnly() throws Exception {
		// Binds directly, skipping the authorize page, so that sharing has an account.
		WeiboAccount.bind(acount);
		// A string of 150 copies of one character, 10 more than the limit.
		String paste = new String(new char[150]).replace('\0', '堵');
		assertEquals("分享成功", share(paste));
		// Sharing the same report a second time is refused with a different toast.
		assertEquals("不能重复分享", share(paste));
	}

	@Test
	public void sharingUnboundIsRefused() {
		// Without a binding, the share screen shows the same toast as for a repeated share.
		assertEquals("不能重复分享", share(null));
	}
}
