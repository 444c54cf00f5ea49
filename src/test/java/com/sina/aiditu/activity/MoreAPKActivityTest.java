/*
 * Checks that tapping the more screen's lottery row opens a web view on one fixed recommendation
 * URL, with scripts, wide viewport, overview mode, zoom controls and no cache. It then fetches
 * that same URL over HTTP and expects an HTML page back.
 */
package com.sina.aiditu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sina.aiditu.R;
import com.sina.aiditu.stub.StubServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The more apps page, opened from the more screen's lottery row.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAPKActivityTest {

	@Test
	public void webViewLoadsTheRecommendationPageZoomableWithScripts() throws Exception {
		StubServer.start();
		MoreAPKActivity screen = Rows.tap(Rows.more(), R.id.linearlayout_setting_activity_with_lottery, MoreAPKActivity.class);
		WebView web = (WebView) screen.findViewById(R.id.webview_more_apk);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://auto.portal.example/android/tuijian/index.shtml", url);
		WebSettings settings = web.getSettings();
		// All three flags share one assertion, so a failure doesn't say which flag is off.
		assertTrue(settings.getJavaScriptEnabled() && settings.getUseWideViewPort() && settings.getLoadWithOverviewMode());
		assertTrue(settings.supportZoom() && settings.getBuiltInZoomControls());
		// LOAD_NO_CACHE makes each load of the page go to the network instead of the cache.
		assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());

		// The page the web view would show is there.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		InputStream in = page.getInputStream();
		// The "\A" delimiter makes the Scanner return the whole stream as one token, so the check
		// searches the full body.
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<html"));
		in.close();
	}
}
