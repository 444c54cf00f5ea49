/*
 * Opens the feedback screen through the more screen's row, puts it online and checks two sends.
 * Content of only spaces is refused with a toast and the screen stays open. Real content closes
 * the screen with a thank-you toast.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sina.aiditu.Idle;
import com.sina.aiditu.MobileNetwork;
import com.sina.aiditu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The feedback screen, opened from the more screen's feedback row; the title's 发表 sends.
 */
@RunWith(RobolectricTestRunner.class)
public class RepayActivityTest {

	@Test
	public void blankFeedbackIsRefusedAndFeedbackSentIsThankedForAndCloses() {
		RepayActivity repay = Rows.tap(Rows.more(), R.id.linearlayout_setting_feedback_thoughts, RepayActivity.class);
		MobileNetwork.connect(repay);
		EditText content = (EditText) repay.findViewById(R.id.more_repay_editText1);
		EditText contact = (EditText) repay.findViewById(R.id.more_repay_editText2);
		// Contact is filled, so only the blank content causes the refusal.
		contact.setText("qq 10001");
		content.setText("  ");
		repay.findViewById(R.id.button_title_home).performClick();
		assertEquals("发亏信息内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(repay.isFinishing());

		content.setText("地图上的加油站位置不准");
		repay.findViewById(R.id.button_title_home).performClick();
		// Sending completes asynchronously, so wait for the screen to finish before reading the
		// latest toast.
		assertTrue(Idle.until(repay::isFinishing));
		assertEquals("感谢您的建议，我们会在第一时间处理!", ShadowToast.getTextOfLatestToast());
	}
}
