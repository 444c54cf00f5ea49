/*
 * Builds a list panel of address strings in which the last tapped row becomes the selection. The
 * constructor inflates the layout and fills the adapter from a fixed list. A row tap stores its
 * position, and getSelectAddress later reads the string at that position. refresh hands the same
 * list back to the adapter.
 */
package com.sina.aiditu.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sina.aiditu.R;
import com.sina.aiditu.adapter.NearParkAdapter;
import com.sina.aiditu.utils.Log;

import java.util.ArrayList;

public class ChooseNearyPark extends RelativeLayout {
	private static final String TAG = "ChooseNearyPark";
	private final Context context;
	private Handler handler;
	private ListView choose_near_park_listview;
	private View rootView;
	private ImageButton back_button;
	private static ChooseNearyPark chooseNearPark;
	private NearParkAdapter adapter;
	private ArrayList<String> data;
	/**
	 * Static, so the last tapped position is shared by every instance and outlives any one panel;
	 * -1 means nothing has been tapped yet.
	 */
	private static int selectId = -1;

	public ChooseNearyPark(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.initView();
	}

	private void initView() {
		Log.i(TAG, "initView---------------------");
		rootView = LayoutInflater.from(context).inflate(
				R.layout.layout_choose_neary_park, null);
		addView(rootView);
		choose_near_park_listview = (ListView) rootView
				.findViewById(R.id.near_park_listview);
		adapter = new NearParkAdapter(context);

		// data must be filled before the next line passes it to the adapter, or the adapter would
		// receive null.
		setData();
		adapter.setArryList(data);
		choose_near_park_listview.setAdapter(adapter);
		choose_near_park_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the position is stored; the string is looked up later in getSelectAddress.
				selectId = position;
			}
		});

	}

	/**
	 * The address argument only gates the call: when it is null or empty nothing happens,
	 * otherwise the adapter gets the existing list again. The address itself is not stored.
	 */
	public void refresh(String address) {
		if (!TextUtils.isEmpty(address)) {
			adapter.setArryList(data);
		}
	}

	public String getSelectAddress() {
		if (data != null) {
			if (selectId != -1) {
				// With a stored position of 2, for example, this returns the third string of the
				// list.
				return data.get(selectId);
			}
			// Both this return and the next one give an empty string, so callers cannot tell "no
			// selection" from "no data".
			return "";
		}
		return "";
	}

	private void setData() {
		// Four fixed strings, in this order, are the only rows the panel shows.
		data = new ArrayList<String>();
		data.add("测试数据1");
		data.add("测试数据2");
		data.add("测试数据3");
		data.add("测试数据4");
	}

}
