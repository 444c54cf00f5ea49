package com.sina.aiditu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.aiditu.CustomTitleActivity;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.ParkBean;

/**
 * 停车工具: records the park where the car is (picked through NearPark), counts down the parking
 * time the user sets and leads back to the park. A running parking is kept in park_tool.xml, whose
 * isStop HomeActivity reads to pick its park-tool button.
 */
public class ParkCountDownActivity extends CustomTitleActivity {
	private static final String share_fileName = "park_tool.xml";
	private static final String IS_STOP = "isStop";
	// Wall-clock time the parking ends, so a reopened screen goes on counting.
	private static final String END_TIME = "endTime";
	private static final String PARK_NAME = "parkName";
	private static final String PARK_LON = "parkLon";
	private static final String PARK_LAT = "parkLat";
	// NearPark hands the picked park back with this result code.
	private static final int RESULT_NEAR_PARK = 12;

	private SharedPreferences sharePref;
	private TextView parkAddress;
	private EditText timeHour;
	private EditText timeMinute;
	private TextView timeSeconds;
	private Button countTimeButton;
	private ParkBean parkBean;
	// Not null while a parking runs.
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_park_count_down);
		setTitleHomeButtonVisibility(false);
		setCustomTitleText("停车工具");
		parkAddress = (TextView) findViewById(R.id.park_address);
		timeHour = (EditText) findViewById(R.id.park_time_hour);
		timeMinute = (EditText) findViewById(R.id.park_time_minute);
		timeSeconds = (TextView) findViewById(R.id.park_time_seconds);
		countTimeButton = (Button) findViewById(R.id.park_count_time_button);
		findViewById(R.id.choose_near_park).setOnClickListener(this);
		findViewById(R.id.park_count_down_button_navigation).setOnClickListener(this);
		countTimeButton.setOnClickListener(this);

		sharePref = getSharedPreferences(share_fileName, MODE_PRIVATE);
		if (sharePref.contains(PARK_NAME)) {
			// Navigation reads only the coordinates of the park.
			parkBean = new ParkBean();
			parkBean.parkName = sharePref.getString(PARK_NAME, "");
			parkBean.parkLon = Double.valueOf(sharePref.getString(PARK_LON, "0"));
			parkBean.parkLat = Double.valueOf(sharePref.getString(PARK_LAT, "0"));
			parkAddress.setText(parkBean.parkName);
		}
		if (!sharePref.getBoolean(IS_STOP, true)) {
			startCount(sharePref.getLong(END_TIME, 0) - System.currentTimeMillis());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.choose_near_park:
			startActivityForResult(new Intent(this, NearPark.class), 0);
			break;
		case R.id.park_count_down_button_navigation:
			if (parkBean == null) {
				Toast.makeText(this, "请先选择停车场", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, NavigationActivity.class);
			intent.putExtra("TYPEBEAN", "parkBean");
			intent.putExtra(" intent_gas", parkBean);
			startActivity(intent);
			break;
		case R.id.park_count_time_button:
			if (timer != null) {
				stopCount();
				break;
			}
			long time = (toInt(timeHour) * 60 + toInt(timeMinute)) * 60 * 1000L;
			if (time <= 0) {
				Toast.makeText(this, "请设置停车时长", Toast.LENGTH_SHORT).show();
				break;
			}
			sharePref.edit().putBoolean(IS_STOP, false)
					.putLong(END_TIME, System.currentTimeMillis() + time).commit();
			startCount(time);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_NEAR_PARK) {
			parkBean = (ParkBean) data.getSerializableExtra("naerParkBean");
			parkAddress.setText(data.getCharSequenceExtra("naerParkName"));
			sharePref.edit().putString(PARK_NAME, parkAddress.getText().toString())
					.putString(PARK_LON, String.valueOf(parkBean.parkLon))
					.putString(PARK_LAT, String.valueOf(parkBean.parkLat)).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The parking goes on in park_tool.xml; a reopened screen counts from there.
		if (timer != null) {
			timer.cancel();
		}
	}

	private void startCount(long left) {
		timeHour.setEnabled(false);
		timeMinute.setEnabled(false);
		countTimeButton.setText("结束停车");
		countTimeButton.setBackgroundResource(R.drawable.button_park_stop_time);
		showTime(left);
		// Past the end it shows 0 until the user ends the parking.
		timer = new CountDownTimer(left, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				showTime(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				showTime(0);
			}
		}.start();
	}

	private void stopCount() {
		timer.cancel();
		timer = null;
		sharePref.edit().putBoolean(IS_STOP, true).commit();
		timeHour.setEnabled(true);
		timeMinute.setEnabled(true);
		countTimeButton.setText("开始计时");
		countTimeButton.setBackgroundResource(R.drawable.button_park_start_time);
	}

	private void showTime(long millis) {
		// Whole seconds left, rounded up: a fresh count of one minute shows 00:01:00.
		long seconds = Math.max(0, (millis + 999) / 1000);
		timeHour.setText(String.format("%02d", seconds / 3600));
		timeMinute.setText(String.format("%02d", seconds / 60 % 60));
		timeSeconds.setText(String.format("%02d", seconds % 60));
	}

	private static int toInt(EditText edit) {
		String text = edit.getText().toString();
		return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
	}
}
