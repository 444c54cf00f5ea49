package com.sina.aiditu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.aiditu.stub.StubServer;
import com.sina.aiditu.utils.NetWorkUtils;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's default active network has no type name, on which NetWorkUtils.isWIFIConnect
 * (called after every RequestSender exchange) throws. This gives the app a connected mobile
 * network named as a phone names it, reaching the servers (the stub server, started here). Call
 * it in each test that sends requests.
 */
public final class MobileNetwork {

	private MobileNetwork() {
	}

	public static void connect(Context context) {
		StubServer.start();
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf(manager).setActiveNetworkInfo(mobile);
		// NetWorkUtils keeps the first manager it sees; each test has a new application.
		NetWorkUtils.NETMANAGER = manager;
	}
}
