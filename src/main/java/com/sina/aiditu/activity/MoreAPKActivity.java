/*
 * Screen titled "更多应用" that turns the title's filter button into a fixed-size back button. It
 * shows a recommendation web page in a zoomable WebView with JavaScript enabled, fetched from the
 * network rather than the cache.
 */
package com.sina.aiditu.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.sina.aiditu.CustomTitleMapActivity;
import com.sina.aiditu.R;
import com.sina.aiditu.utils.DimensionPixelUtil;
import com.sina.aiditu.utils.SharedPreferencesUtil;

public class MoreAPKActivity extends CustomTitleMapActivity  {
	
	private WebView webView;
	private SharedPreferencesUtil sPU;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setMapMode(CustomTitleMapActivity.MAP_MODE_VECTOR);
		super.onCreate(savedInstanceState);
	
		
		
		setContentView(R.layout.layout_apk_view);
		sPU = SharedPreferencesUtil.getInstance(MoreAPKActivity.this);
		iconView.setVisibility(View.GONE);
		setCustomTitleText("更多应用");
		homeButton.setVisibility(View.INVISIBLE);
		// The back button is 49.5 × 39 dip converted to pixels, centred vertically with no left
		// margin.
		int btn_width = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 49.5f,
				MoreAPKActivity.this);
		int btn_height = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 39f,
				MoreAPKActivity.this);
		android.widget.RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(btn_width,
				btn_height);
		paramsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsLeft.leftMargin = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 0.0f,
				MoreAPKActivity.this);
		filterButton.setLayoutParams(paramsLeft);
		filterButton.setBackgroundResource(R.drawable.button_back_xml);
		
		webView=(WebView) findViewById(R.id.webview_more_apk);
		webView.setFocusable(true);
		webView.requestFocus();
		// Clearing the cache together with LOAD_NO_CACHE makes each opening fetch the page afresh.
		webView.clearCache(false);
		// Scale 1 combined with the wide viewport and overview mode makes the page start zoomed
		// out to its full width.
		webView.setInitialScale(1); 
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
		webView.loadUrl("http://auto.portal.example/android/tuijian/index.shtml");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
		
		
	}
	
	
}
