package com.sina.aiditu.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.content.Context;
import android.os.Looper;

import com.sina.aiditu.Idle;
import com.sina.aiditu.utils.SettingSharePreference;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {

	@Test
	public void anUnknownHostCallsNothingBack() {
		Context context = RuntimeEnvironment.getApplication();
		int counted = SettingSharePreference.getGPRS(context) + SettingSharePreference.getWIFI(context);
		final AtomicBoolean called = new AtomicBoolean();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", "g1");
		RequestSender.send("http://no-such-host.invalid/lbs/api/get.php?api=get_point_score", params,
				null, context, new RequestInterface() {
					public Object receiveData(String requestURL, String dataJSON) {
						called.set(true);
						return null;
					}

					public void reciveMessage(String requestURL, Object result) {
						called.set(true);
					}
				});
		assertTrue(Idle.until(() -> ShadowLog.getLogsForTag("RequestSender").stream()
				.anyMatch(log -> log.msg.contains("no-such-host.invalid"))));
		// The failure is logged last on the request's thread, so no callback can be on its way.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(called.get());
		assertEquals(counted, SettingSharePreference.getGPRS(context) + SettingSharePreference.getWIFI(context));
	}
}
