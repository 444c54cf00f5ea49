/*
 * Checks RequestSender's two-step callback. receiveData runs off the main thread to parse the raw
 * JSON, and whatever it returns is then passed to reciveMessage on the main looper. Delivery is
 * keyed by the request path and query rather than a full URL. A successful request on a mobile
 * connection raises the stored GPRS traffic count. A request to a host that cannot resolve is
 * logged under the RequestSender tag, calls neither callback and leaves the GPRS plus WIFI total
 * unchanged.
 */
package com.sina.aiditu.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.content.Context;
import android.os.Looper;

import com.sina.aiditu.Idle;
import com.sina.aiditu.MobileNetwork;
import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.utils.SettingSharePreference;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {

	@Test
	public void nearbyStationsReachTheMainLooperParsedUnderTheCallersKey() {
		Context context = RuntimeEnvironment.getApplication();
		// Puts the context on a mobile connection, which is why the traffic is expected in the
		// GPRS count at the end.
		MobileNetwork.connect(context);
		int counted = SettingSharePreference.getGPRS(context);
		final AtomicReference<Thread> parsedOn = new AtomicReference<Thread>();
		final AtomicReference<Thread> deliveredOn = new AtomicReference<Thread>();
		final AtomicReference<String> key = new AtomicReference<String>();
		final AtomicReference<Object> stations = new AtomicReference<Object>();
		// null keyword, as GasStationActivity sends before any search
		RequestSender.sendNearbyGas(116.4352, 39.9075, (byte) 1, 1, 20, (byte) 1, "5", null, context,
				new RequestInterface() {
					public Object receiveData(String requestURL, String dataJSON) {
						parsedOn.set(Thread.currentThread());
						try {
							return JsonParser.getNearbyGasList(dataJSON);
						} catch (JSONException e) {
							// Returning the exception still gives a non-null result, so the wait
							// below ends; the later cast then fails instead of the test hanging.
							return e;
						}
					}

					public void reciveMessage(String requestURL, Object result) {
						deliveredOn.set(Thread.currentThread());
						key.set(requestURL);
						stations.set(result);
					}
				});
		assertTrue(Idle.until(() -> stations.get() != null));
		// Parsing must not block the main looper, while delivery must happen on it so listeners
		// can touch views.
		assertNotSame(Looper.getMainLooper().getThread(), parsedOn.get());
		assertSame(Looper.getMainLooper().getThread(), deliveredOn.get());
		// The key is the path and query only, without scheme or host.
		assertEquals("/lbs/api/get.php?api=get_nearby_point", key.get());
		@SuppressWarnings("unchecked")
		ArrayList<GasStationBean> list = (ArrayList<GasStationBean>) stations.get();
		assertEquals("g1", list.get(0).id);
		// The stub server's data names this point differently from the fixed reply used in
		// JsonParserTest.
		assertEquals("中国石化建国门加油站", list.get(0).name);
		assertTrue(list.size() > 1);
		assertTrue(SettingSharePreference.getGPRS(context) > counted);
	}

	@Test
	public void anUnknownHostCallsNothingBack() {
		Context context = RuntimeEnvironment.getApplication();
		int counted = SettingSharePreference.getGPRS(context) + SettingSharePreference.getWIFI(context);
		final AtomicBoolean called = new AtomicBoolean();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", "g1");
		// The .invalid top-level domain is reserved and never resolves, so the request fails at
		// connection time.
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
		// Waits until the failure is logged with the host's name.
		assertTrue(Idle.until(() -> ShadowLog.getLogsForTag("RequestSender").stream()
				.anyMatch(log -> log.msg.contains("no-such-host.invalid"))));
		// The failure is logged last on the request's thread, so no callback can be on its way.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(called.get());
		// Summing both counts shows that no traffic was recorded under either network type.
		assertEquals(counted, SettingSharePreference.getGPRS(context) + SettingSharePreference.getWIFI(context));
	}
}
