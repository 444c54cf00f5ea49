package com.sina.aiditu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.aiditu.R;
import com.sina.aiditu.bean.ParkBean;

import java.util.ArrayList;

/**
 * Parks near the parked car: name, and the distance where the bean has one.
 */
public class StopCarNearParkAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ParkBean> dataList;

	public StopCarNearParkAdapter(Context context) {
		this.context = context;
	}

	public void setAdapterListData(ArrayList<ParkBean> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public ParkBean getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_stopcar_nearpark, parent, false);
		}
		ParkBean bean = dataList.get(position);
		// The name alone: the caller hands this text back as the chosen park's name.
		((TextView) convertView.findViewById(R.id.textView_stopcar_nearpark)).setText(bean.parkName);
		// parkDistance is filled only by screens that measure it from the user's position.
		((TextView) convertView.findViewById(R.id.textView_stopcar_nearpark_distance))
				.setText(bean.parkDistance == null ? "" : bean.parkDistance + "公里");
		return convertView;
	}
}
