/*
 * Settings screen for data-usage alerts. It shows the stored mobile and Wi-Fi byte counts and
 * their sum in megabytes, the alert limit and the monthly reset day. The reset day is picked on a
 * wheel panel that tapping the day text toggles. The limit is an editable number, saved only
 * through the leave dialog. Counts are cleared automatically once on the reset day, or by the
 * clear row after confirmation, and leaving asks about saving only when the limit text has
 * changed.
 */
package com.sina.aiditu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.aiditu.CustomTitleActivity;
import com.sina.aiditu.R;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.utils.SettingSharePreference;
import com.sina.aiditu.wheel.ArrayWheelAdapter;
import com.sina.aiditu.wheel.WheelView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * 设置 流量提醒
 */
public class FlowRemindActivity extends CustomTitleActivity implements
		View.OnClickListener {
	private TextView settingGPRS, settingWIFI, settingLiuLiang,
			settingClearSet;

	/**
	 * Limit and reset day as read in onCreate. hasChange compares against oldLIMIT, and the
	 * automatic reset check in initData uses setDate.
	 */
	private String oldLIMIT = "0", setDate = "0";

	private EditText settingTiXing;

	private LinearLayout content;

	private WheelView wheelview;

	/**
	 * Holds the 31 labels "每月1日" to "每月31日"; a selected label is cut down to its day number when
	 * saved.
	 */
	private ArrayWheelAdapter<String> wheelAdapter;

	private LinearLayout clear;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_more_flow_remind);
		setTitleHomeButtonVisibility(false);
		setCustomTitleText("流量提醒");
		filterButton.setBackgroundResource(R.drawable.button_back_xml);
		oldLIMIT = SettingSharePreference.getLIMIT(this) + "";
		setDate = SettingSharePreference.getSetDate(this);
		setTitleLeftBackSize();
		initView();
		initData();
		setListener();

	}

	private void initView() {
		clear = (LinearLayout) findViewById(R.id.linearlayout_flow_remind_button);
		
		content = (LinearLayout) findViewById(R.id.content);
		settingGPRS = (TextView) findViewById(R.id.more_setting_gprs);
		settingWIFI = (TextView) findViewById(R.id.more_setting_wifi);
		settingLiuLiang = (TextView) findViewById(R.id.more_setting_liuliang);

		settingTiXing = (EditText) findViewById(R.id.more_setting_liuliang_tixing);

		settingClearSet = (TextView) findViewById(R.id.more_setting_clear_set);
		findViewById(R.id.wheel_button_ok).setOnClickListener(onClick);
		findViewById(R.id.wheel_button_cancel).setOnClickListener(onClick);
		wheelview = (WheelView) findViewById(R.id.wheelView_view);
	}

	private void initData() {
		// 最大提醒流量
		settingTiXing.setText(oldLIMIT);
		// 清零设置
		settingClearSet.setText("每月" + setDate + "日");
		// 默认GPRS
		// 默认WIFI
		// 默认流量
		DecimalFormat df = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
		// Counters are stored in bytes, and the total is summed before conversion. Each value is
		// divided by 1024 * 1024 and rounded to two places; for example, 1572864 bytes becomes
		// 1.5, formatted as "1.50" and shown as "1.5M". Locale.US keeps the decimal separator a
		// dot, so Double.valueOf can parse the text.
		double gprs = SettingSharePreference.getGPRS(this);
		double wifi = SettingSharePreference.getWIFI(this);
		Log.e("gprs =" + gprs + ",wifi = " + wifi);
		double liuliang = gprs + wifi;
		gprs = Double.valueOf(df.format(umberTransform(gprs)));
		wifi = Double.valueOf(df.format(umberTransform(wifi)));
		liuliang = Double.valueOf(df.format(umberTransform(liuliang)));

		settingGPRS.setText(gprs + "M");
		settingWIFI.setText(wifi + "M");
		settingLiuLiang.setText(liuliang + "M");

		String[] mDate = { "每月1日", "每月2日", "每月3日", "每月4日", "每月5日", "每月6日",
				"每月7日", "每月8日", "每月9日", "每月10日", "每月11日", "每月12日", "每月13日",
				"每月14日", "每月15日", "每月16日", "每月17日", "每月18日", "每月19日",
				"每月20日", "每月21日", "每月22日", "每月23日", "每月24日", "每月25日",
				"每月26日", "每月27日", "每月28日", "每月29日", "每月30日", "每月31日" };
		wheelAdapter = new ArrayWheelAdapter<String>(mDate);
		wheelview.setAdapter(wheelAdapter);

		// Usage is cleared the first time this screen opens on the reset day; LIMITDATE keeps that
		// day as year * 1000 + day of the year. A day the month lacks, such as 31 in April, never
		// matches. setDate must hold digits, or Integer.valueOf throws.
		int cDate = Calendar.getInstance().get(Calendar.DATE);
		int cDay = Calendar.getInstance().get(Calendar.YEAR) * 1000
				+ Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

		Log.e("Integer.valueOf(setDate)1111 = " + Integer.valueOf(setDate));

		if (cDate == Integer.valueOf(setDate) && SettingSharePreference.getLIMITDATE(this) != cDay) {
			Log.e("Integer.valueOf(setDate)2222 = " + Integer.valueOf(setDate));
			SettingSharePreference.updateLIMITDATE(this, cDay);
			clearData();
		}
	}

	/**
	 * Bytes to megabytes: 5242880 gives 5.0.
	 */
	private double umberTransform(double number) {
		return number / (1024 * 1024);
	}

	private void setListener() {
		clear.setOnClickListener(onClick);
		settingClearSet.setOnClickListener(onClick);
		filterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasChange()) {
					messageUser();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Handles the clear row, the wheel's OK and cancel buttons and the reset-day text.
	 * isVisibility mirrors whether the wheel panel is shown.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.linearlayout_flow_remind_button:
				openConfrimDialog();
				break;
			case R.id.wheel_button_cancel:
				content.setVisibility(View.GONE);
				isVisibility = false;
				break;
			case R.id.wheel_button_ok:
				String str = wheelAdapter.getItem(wheelview.getCurrentItem());
				Log.e("时间：" + str);
				// Strips the two-character prefix and the last character, so "每月15日" becomes "15".
				// Only the stored preference changes; setDate keeps the value read in onCreate
				// until the screen opens again.
				String subStr = str.substring(2,str.length()-1);
				Log.e("时间sub：" + subStr);
				SettingSharePreference.updateSetDate(FlowRemindActivity.this,
						subStr);
				settingClearSet.setText(str);
				content.setVisibility(View.GONE);
				isVisibility = false;
				break;
			case R.id.more_setting_clear_set:

				// Hides the soft keyboard left open by the limit field before the wheel is shown;
				// a second tap hides the panel again.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					( (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(FlowRemindActivity.this.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				if (isVisibility) {
					content.setVisibility(View.GONE);
					isVisibility = false;
				} else {
					content.setVisibility(View.VISIBLE);
					isVisibility = true;
				}

				break;
			}
		}

	};

	boolean isVisibility;

	/**
	 * Clearing happens only after the user confirms; the cancel button just closes the dialog.
	 */
	private void openConfrimDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage("确认清零吗?");
		ab.setNegativeButton("取消", null);
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clearData();
			}
		});
		ab.show();
	}

	/**
	 * Confirm saves the trimmed limit text as an int; text that is empty or not a whole number is
	 * ignored, and the old limit stays. Both buttons close the screen, so cancel discards the
	 * edit.
	 */
	public void messageUser() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否保存当前修改");
		builder.setTitle("友情提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							int limitvalue = Integer.parseInt(settingTiXing
									.getText().toString().trim());

							SettingSharePreference.updateLIMIT(
									FlowRemindActivity.this, limitvalue);

						} catch (Exception e) {

						}

						dialog.dismiss();
						finish();
					}
				});
		builder.setNeutralButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

		builder.create().show();
	}

	/**
	 * Back goes through the same save check as the title back button. No other key is handled
	 * here, and false is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			if (hasChange()) {
				messageUser();
			} else {
				finish();
			}
			break;

		}
		return false;
	}

	/**
	 * Compares the trimmed text with the value read on open, so " 100 " and "100" count as
	 * unchanged, while "0100" counts as a change.
	 */
	private boolean hasChange() {
		if (oldLIMIT.equals(settingTiXing.getText().toString().trim())) {
			return false;
		}
		return true;
	}

	/**
	 * 数据置零
	 */
	private void clearData() {

		// Used by both the confirm dialog and the automatic reset: it zeros the labels and the
		// stored GPRS and Wi-Fi counters, and clears the has-show flag.
		settingGPRS.setText("0M");
		settingWIFI.setText("0M");
		settingLiuLiang.setText("0M");

		SettingSharePreference.resetGPRS(FlowRemindActivity.this, 0);
		SettingSharePreference.resetWIFI(FlowRemindActivity.this, 0);
		SettingSharePreference.setHasShow(FlowRemindActivity.this, false);
		Toast.makeText(FlowRemindActivity.this, "清零成功", Toast.LENGTH_SHORT)
				.show();
	}
}
