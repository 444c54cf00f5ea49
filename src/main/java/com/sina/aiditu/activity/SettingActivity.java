/*
 * Settings screen with three rows: the account and flow-reminder rows open AcountActivity and
 * FlowRemindActivity, and the cache row asks for confirmation before deleting every key that
 * SharedPreferencesUtil.getAll reports. onCreate also hides the title home button and resizes the
 * left title button into a back button.
 */
package com.sina.aiditu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sina.aiditu.CustomTitleActivity;
import com.sina.aiditu.R;
import com.sina.aiditu.utils.DimensionPixelUtil;
import com.sina.aiditu.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SettingActivity extends CustomTitleActivity implements View.OnClickListener {
	SharedPreferencesUtil sPU;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		setTitleHomeButtonVisibility(false);
		setCustomTitleText("设置");
		
		// Kept in a field because the dialog's positive-button callback uses it later.
		sPU = SharedPreferencesUtil.getInstance(this);
		
		// Sizes are given in dp and the results are cast to int, dropping any fraction; for
		// instance, if the helper returns 74.25 px for 49.5 dp on a 1.5-density screen, the button
		// is 74 px wide.
		int leftButtonWidth = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 49.5F, this);
		int leftButtonHeight = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 39.0F, this);
		RelativeLayout.LayoutParams leftButtonParams = new RelativeLayout.LayoutParams(leftButtonWidth, leftButtonHeight);
		leftButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftButtonParams.leftMargin = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 0.0F, this);
		filterButton.setLayoutParams(leftButtonParams);
		filterButton.setBackgroundResource(R.drawable.button_back_xml);
		
		findViewById(R.id.linearlayout_setting_account).setOnClickListener(this);
		findViewById(R.id.linearlayout_setting_flow_remind).setOnClickListener(this);
		findViewById(R.id.linearlayout_setting_clear_cache).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Passes every click to CustomTitleActivity's handler first, then acts only on this
		// screen's three row ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.linearlayout_setting_account:
			Intent intent = new Intent();
			intent.setClass(this, AcountActivity.class);
			startActivity(intent);
			break;
			
		case R.id.linearlayout_setting_flow_remind:
			Intent intent1 = new Intent();
			intent1.setClass(this, FlowRemindActivity.class);
			startActivity(intent1);
			break;
			
		case R.id.linearlayout_setting_clear_cache:
			new AlertDialog.Builder(this)
			.setTitle("是否清除缓存？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removes the entries one clearItem call per key; an empty map skips the loop
					// and still shows the success toast.
					HashMap<String, String> mHashMap = sPU.getAll();
					Set<Map.Entry<String, String>> entries = mHashMap.entrySet();
					Iterator<Map.Entry<String, String>> iter = entries.iterator();
					while (iter.hasNext()) {
					    Map.Entry<String, String> entry = iter.next();
					    String key = entry.getKey();
					    sPU.clearItem(key);
					}
					Toast.makeText(SettingActivity.this, "缓存清除成功！", Toast.LENGTH_SHORT).show();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			break;
	
		default:
			break;
		}
	}
	

}
