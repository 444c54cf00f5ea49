/*
 * Map screen that only inflates the gas-station layout on creation and adds nothing to its
 * CustomTitleMapActivity base.
 */
package com.sina.aiditu.activity;

import android.os.Bundle;

import com.sina.aiditu.CustomTitleMapActivity;
import com.sina.aiditu.R;

public class SearchParkActivity extends CustomTitleMapActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_gas_station);
	}
}
