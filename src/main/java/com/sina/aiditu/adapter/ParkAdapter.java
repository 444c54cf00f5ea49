/*
 * Backs a list view of parking spots in the same way as the gas-station list. The caller's list is
 * sorted in place by distance or by descending preNum, and then the view is notified. getView
 * renders each park into the same row layout and view ids that gas stations use, and it caches
 * child views in an ItemView tag. addAdapterListData appends to the list stored by
 * setAdapterListData, so the set call must come first.
 */
package com.sina.aiditu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sina.aiditu.R;
import com.sina.aiditu.bean.ParkBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ParkAdapter extends BaseAdapter {
	/**
	 * Null until setAdapterListData runs; getCount and getItem then report an empty list.
	 */
	ArrayList<ParkBean> dataList;
	
	Context context;

	public ParkAdapter(Context context) {
		this.context = context;
	}
	/***********
	 *@param dList:列表数据
	 *@param rankType:1--按距离排序；其他--按预警数目排序*
	 *************/
	public void setAdapterListData(ArrayList<ParkBean> dList,byte rankType){
		if(rankType==1){
			// Stores the caller's list itself, so the sort that follows reorders the caller's list
			// too.
			dataList = dList;
			Collections.sort(dataList, new ParkAdapter.ParkComparator());
		}else{
			dataList = dList;
			Collections.sort(dataList, new ParkAdapter.ParkPreComparator());
		}
		notifyDataSetChanged();
	}
	/***********
	 *@param dList:列表数据
	 *@param rankType:1--按距离排序；其他--按预警数目排序*
	 *************/
	public void addAdapterListData(ArrayList<ParkBean> dList,byte rankType ){
		if(rankType==1){
			// The appended rows are sorted together with the existing ones, not kept at the end.
			dataList.addAll(dList);
			Collections.sort(dataList, new ParkAdapter.ParkComparator());
		}else{
			dataList.addAll(dList);
			Collections.sort(dataList, new ParkAdapter.ParkPreComparator());
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public ParkBean getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when a re-sort moves a row.
		return position;
	}
	/**
	 * 按照距离升序
	 * 
	 *
	 */
	public class ParkComparator implements Comparator<ParkBean> {
		@Override
		public int compare(ParkBean arg0, ParkBean arg1) {
			int result = 0;
			// For example, distances 0.8 and 2.0 give -1, so the nearer park comes first; a NaN
			// distance leaves result at 0.
			double distance_0 = Double.valueOf(arg0.parkDistance);
			double distance_1 = Double.valueOf(arg1.parkDistance);
			if (distance_0 - distance_1 < 0) {
				result = -1;
			} else if (distance_0 - distance_1 == 0) {
				result = 0;
			} else if (distance_0 - distance_1 > 0) {
				result = 1;
			}
			return result;
		}
	}
	/**
	 * 按照预警数目的降序排序
	 * 
	 *
	 */
	public class ParkPreComparator implements Comparator<ParkBean> {
		@Override
		public int compare(ParkBean arg0, ParkBean arg1) {
			int result = 0;
			double preNum_0 = arg0.preNum;
			double preNum_1 = arg1.preNum;
			// Inverted signs give descending order: preNum 4 against 1 yields -1, so the park with
			// 4 sorts first.
			if (preNum_0 - preNum_1 < 0) {
				result = 1;
			} else if (preNum_0 - preNum_1 == 0) {
				result = 0;
			} else if (preNum_0 - preNum_1 > 0) {
				result = -1;
			}
			return result;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ParkBean cnp = dataList.get(position);
		ItemView itemView;
		if (convertView == null) {
			// Reuses the gas-station row layout, and the lookups below take its view ids.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gas_station_view, null);
			itemView = new ItemView();
			itemView.textGasName = (TextView) convertView
					.findViewById(R.id.item_gas_station_text_gas_name);
			itemView.textGasAdd = (TextView) convertView
					.findViewById(R.id.item_gas_station_text_gas_add);
			itemView.textGasDis = (TextView) convertView
					.findViewById(R.id.item_gas_station_text_gas_dis);
			itemView.imagePro = (ImageView) convertView
					.findViewById(R.id.item_gas_station_image_gas_pro);
			itemView.ratingGas =(RatingBar)convertView.findViewById(R.id.item_gas_station_rating_gas_bar);
			itemView.ratingGasSmall = (RatingBar)convertView.findViewById(R.id.item_gas_station_rating_gas_small_bar);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		itemView.textGasName.setText(cnp.parkName);
		itemView.textGasDis.setText(String.valueOf(cnp.parkDistance)+"公里");
		itemView.textGasAdd.setText(cnp.parkAdd);
		// INVISIBLE keeps the marker's space, so rows with and without preInfo line up.
		if(cnp.preInfo!=null){
			itemView.imagePro.setVisibility(View.VISIBLE);
		}else{
			itemView.imagePro.setVisibility(View.INVISIBLE);
		}
		
		// Only scores below 2 use the small bar, so exactly 2 goes to the large bar; for example,
		// pre_score 2 shows a rating of 1 on the large bar.
		if(cnp.pre_score < 2){
			itemView.ratingGasSmall.setVisibility(View.VISIBLE);
			itemView.ratingGas.setVisibility(View.GONE);
			itemView.ratingGasSmall.setRating(cnp.pre_score/2);
		} else {
			itemView.ratingGasSmall.setVisibility(View.GONE);
			itemView.ratingGas.setVisibility(View.VISIBLE);
			itemView.ratingGas.setRating(cnp.pre_score/2);
		}
		
		return convertView;
	}

	class ItemView {
		TextView textGasName;
		TextView textGasAdd;
		TextView textGasDis;
		ImageView imagePro;
		RatingBar ratingGas,ratingGasSmall;
	}
}
