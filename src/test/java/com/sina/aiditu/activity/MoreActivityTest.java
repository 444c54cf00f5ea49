/*
 * Tests how the more screen switches pages in place: the about and recommend friends rows hide the
 * list panel, show the inner page panel and retitle the screen. The title button or the back key
 * returns to the list, and on the list either one finishes the activity. The file also checks the
 * recommend page's three share routes and the authorize page opened when no weibo account is
 * bound. Each test starts from a fresh screen that setUp builds after starting the stub server.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sina.aiditu.activity.PointScreens.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.sina.aiditu.Idle;
import com.sina.aiditu.R;
import com.sina.aiditu.WeiboAccount;
import com.sina.aiditu.stub.StubServer;
import com.sina.aiditu.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The more screen: its two inner pages and the recommend friends entries. The rows that start
 * screens are tapped in those screens' tests (Rows.tap checks what each starts).
 */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	/**
	 * The screen under test. A test may replace it with a fresh one to check a second starting
	 * state.
	 */
	private MoreActivity more;

	@Before
	public void setUp() {
		StubServer.start();
		more = Rows.more();
	}

	/**
	 * The list state: title "更多", list panel visible, inner page gone. assertPage checks the
	 * opposite.
	 */
	private void assertList() {
		assertEquals("更多", text(more, R.id.text_view_title_text));
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_layout_above).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.more_next_page).getVisibility());
	}

	private void assertPage(String title) {
		assertEquals(title, text(more, R.id.text_view_title_text));
		assertEquals(View.GONE, more.findViewById(R.id.more_layout_above).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_next_page).getVisibility());
	}

	/**
	 * Sends only ACTION_DOWN. The asserts after each call show that the screen acts on the key
	 * down alone.
	 */
	private void back() {
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aboutAndRecommendPagesReturnByTitleOrBackAndTheListCloses() {
		assertList();
		// The version is stored before the row is tapped so the about page can show it, prefixed
		// with "V": "2.3.1" is shown as "V2.3.1".
		SharedPreferencesUtil.getInstance(more).setVerson("2.3.1");
		more.findViewById(R.id.linearlayout_setting_abous_us).performClick();
		assertPage("关于我们");
		assertEquals("V2.3.1", text(more, R.id.about_verson));
		more.findViewById(R.id.button_title_options).performClick();
		assertList();

		more.findViewById(R.id.linearlayout_setting_recommend_friends).performClick();
		assertPage("推荐好友");
		assertEquals("新浪微博推荐", text(more, R.id.account_text));
		// On an inner page the first back only returns to the list. The second back, on the list,
		// finishes the screen.
		back();
		assertList();
		assertFalse(more.isFinishing());
		back();
		assertTrue(more.isFinishing());

		// A fresh screen shows the list, where the title button finishes at once.
		more = Rows.more();
		more.findViewById(R.id.button_title_options).performClick();
		assertTrue(more.isFinishing());

		// Back from the guide screen, the title's back button closes the list.
		more = Rows.more();
		// The guide row starts another screen. The more screen keeps its list behind it, so the
		// title button still finishes it.
		more.findViewById(R.id.linearlayout_setting_guide).performClick();
		more.findViewById(R.id.button_title_options).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void recommendFriendsSharesByWeiboSmsAndEmail() throws Exception {
		// Binding first makes the weibo row open the share screen; recommendByWeiboUnbound covers
		// the unbound case.
		WeiboAccount.bind(more);
		more.findViewById(R.id.linearlayout_setting_recommend_friends).performClick();
		// Rows.tap returns the screen the row started. The recommend share is marked by the extra
		// type "tuijian".
		ShareWeiboActivity share = Rows.tap(more, R.id.linearlayout_setting_account, ShareWeiboActivity.class);
		assertEquals("tuijian", share.getIntent().getStringExtra("type"));
		String text = text(share, R.id.edittext_share_weibo);
		assertTrue(text, text.startsWith("我在使用#爱车地图#客户端"));

		// On the recommend page the flow-remind and clear-cache rows serve as the SMS and email
		// entries.
		more.findViewById(R.id.linearlayout_setting_flow_remind).performClick();
		Intent sms = shadowOf(more).getNextStartedActivity();
		// The expected string joins action, data and body. The body must equal the weibo share
		// text, and the data is "smsto:" with no number.
		assertEquals(Intent.ACTION_SENDTO + " smsto: " + text, sms.getAction() + " " + sms.getDataString() + " " + sms.getStringExtra("sms_body"));
		more.findViewById(R.id.linearlayout_setting_clear_cache).performClick();
		// The mail intent is read from EXTRA_INTENT of the started intent, where a chooser carries
		// its target.
		Intent mail = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " " + text, mail.getAction() + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void recommendByWeiboUnboundOpensTheAuthorizePage() {
		WeiboAccount.unbind(more);
		more.findViewById(R.id.linearlayout_setting_recommend_friends).performClick();
		more.findViewById(R.id.linearlayout_setting_account).performClick();
		final ShadowActivity shadow = shadowOf(more);
		// The authorize request is started only after the looper idles, so the test polls until
		// one is pending before taking it.
		assertTrue(Idle.until(() -> shadow.peekNextStartedActivityForResult() != null));
		Intent authorize = shadow.getNextStartedActivityForResult().intent;
		assertEquals(ShareBindingActivity.class.getName(), authorize.getComponent().getClassName());
		// The data string is printed on failure and must begin with the OAuth authorize address
		// followed by a token.
		assertTrue(authorize.getDataString(), authorize.getDataString().startsWith("http://api.t.sina.com.cn/oauth/authorize?oauth_token="));
	}
}
