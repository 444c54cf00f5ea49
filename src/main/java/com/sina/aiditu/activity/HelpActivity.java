/*
 * Shows a full-screen help image picked by the int "type" extra, and a tap leads on to the screen
 * it describes. Types 1 to 5 show help1 to help4 and help6. On tap they open the gas station,
 * parking, traffic info, report traffic and parking countdown screens, and the help page then
 * finishes.
 */
package com.sina.aiditu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sina.aiditu.R;

public class HelpActivity extends Activity {

	private ImageView helpPage;

	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help_page);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		helpPage = (ImageView) findViewById(R.id.gas_station_help);
		bundle = getIntent().getExtras();
		// Without extras, or for a type outside 1 to 5, the image set in the layout is kept.
		if (bundle != null) {
			int i = bundle.getInt("type");
			switch (i) {
			case 1:
				helpPage.setImageResource(R.drawable.help1);
				break;
			case 2:
				helpPage.setImageResource(R.drawable.help2);
				break;
			case 3:
				helpPage.setImageResource(R.drawable.help3);
				break;
			case 4:
				helpPage.setImageResource(R.drawable.help4);
				break;
			case 5:
				helpPage.setImageResource(R.drawable.help6);
				break;

			default:
				break;
			}
		}
	}

	private void initData() {
	}

	private void setListener() {
		helpPage.setOnClickListener(onClick);
	}

	// 点击帮助页后按类型跳转到对应页面
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gas_station_help:
				// Without extras, the tap is ignored.
				if (bundle != null) {
					int type = bundle.getInt("type");
					Intent i = new Intent();
					switch (type) {
					case 1:
						i.setClass(HelpActivity.this,
								GasStationActivity.class);
						break;
					case 2:
						i.setClass(HelpActivity.this, ParkActivity.class);
						break;
					case 3:
						i.setClass(HelpActivity.this, TrafficInfoActivity.class);
						break;
					case 4:
						// The report screen receives the value "home" under "intent_traffic".
						i.putExtra("intent_traffic", "home");
						i.setClass(HelpActivity.this, ReportTrafficActivity.class);
						break;
					case 5:
						i.setClass(HelpActivity.this,
								ParkCountDownActivity.class);
						break;
					default:
						break;
					}
					// Finishing removes the help page, so pressing back from the opened screen
					// skips it.
					startActivity(i);
					finish();
				}
				break;
			default:
				break;
			}
		}

	};
}
