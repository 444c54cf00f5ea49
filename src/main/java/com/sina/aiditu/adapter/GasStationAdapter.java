/*
 * Backs a list view of gas stations. The caller passes a list and a sort mode, and the adapter
 * sorts that list in place with one of two inner comparators, then notifies the view. The view
 * then reads rows through getCount and getView. getView inflates a row layout only for rows it
 * cannot recycle, keeps the row's child views in an ItemView stored as the view's tag, and fills
 * them from the bean. setAdapterListData must run before addAdapterListData, because the add path
 * appends to the list that the set call stored.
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
import com.sina.aiditu.bean.GasStationBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GasStationAdapter extends BaseAdapter {
	/**
	 * Null until setAdapterListData runs; getCount and getItem treat null as an empty list.
	 */
	ArrayList<GasStationBean> dataList;
	ArrayList<GasStationBean> dataList1;
	ArrayList<GasStationBean> dataList2;
	
	Context context;

	public GasStationAdapter(Context context) {
		this.context = context;
		dataList1=new ArrayList<GasStationBean>();
		dataList2=new ArrayList<GasStationBean>();
		
	}
	/***********
	 *@param dList:列表数据
	 *@param rankType:1--按距离排序；其他--按预警数目排序*
	 *************/
	public void setAdapterListData(ArrayList<GasStationBean> dList,byte rankType ){
		if(rankType==1){
			// Keeps the caller's list object rather than a copy, so the sort below also reorders
			// the caller's list.
			dataList = dList;
			Collections.sort(dataList, new GasStationAdapter.GasComparator());
		}else{
			dataList = dList;
			Collections.sort(dataList, new GasStationAdapter.GasPreComparator());
		}
		// Notifying after the sort makes the view query getCount and getView again against the new
		// order.
		notifyDataSetChanged();
	}
	/***********
	 *@param dList:列表数据
	 *@param rankType:1--按距离排序；其他--按预警数目排序*
	 *************/
	public void addAdapterListData(ArrayList<GasStationBean> dList,byte rankType ){
		if(rankType==1){
			// The new rows are merged in and the whole list is sorted again, so appended items
			// land by sort key rather than at the end.
			dataList.addAll(dList);
			Collections.sort(dataList, new GasStationAdapter.GasComparator());
		}else{
			dataList.addAll(dList);
			Collections.sort(dataList, new GasStationAdapter.GasPreComparator());
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public GasStationBean getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes whenever a re-sort moves it.
		return position;
	}
	/**
	 * 按照距离升序
	 * 
	 *
	 */
	public class GasComparator implements Comparator<GasStationBean> {
		@Override
		public int compare(GasStationBean arg0, GasStationBean arg1) {
			int result = 0;
			// Both distances go through Double.valueOf; for example, 1.2 against 3.5 gives -1, so
			// the 1.2 km station comes first. If either value is NaN, no test passes and result
			// stays 0.
			double distance_0 = Double.valueOf(arg0.gasDistance);
			double distance_1 = Double.valueOf(arg1.gasDistance);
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
	public class GasPreComparator implements Comparator<GasStationBean> {
		@Override
		public int compare(GasStationBean arg0, GasStationBean arg1) {
			int result = 0;
			double preNum_0 = arg0.preNum;
			double preNum_1 = arg1.preNum;
			// The signs are inverted to get descending order: preNum 5 against 3 gives -1, so the
			// station with 5 comes first.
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
		GasStationBean cnp = dataList.get(position);
		ItemView itemView;
		// Inflates only when no recycled row is offered; a recycled row already carries its
		// ItemView in its tag, which saves the findViewById lookups.
		if (convertView == null) {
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
		itemView.textGasName.setText(cnp.name);
		itemView.textGasDis.setText(String.valueOf(cnp.gasDistance)+"公里");
		itemView.textGasAdd.setText(cnp.address);
		// The image marks rows that carry preInfo; INVISIBLE rather than GONE keeps its space, so
		// text in the row does not shift.
		if(cnp.preInfo!=null){
			itemView.imagePro.setVisibility(View.VISIBLE);
		}else{
			itemView.imagePro.setVisibility(View.INVISIBLE);
		}
		// Scores up to and including 2 use the small bar and higher scores use the large one, and
		// only one bar is visible per row. Each bar shows half the score; for example, pre_score 4
		// shows a rating of 2 on the large bar.
		if(cnp.pre_score <= 2){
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

	/**
	 * Holder for one row's child views, kept as the row view's tag.
	 */
	class ItemView {
		TextView textGasName;
		TextView textGasAdd;
		TextView textGasDis;
		ImageView imagePro;
		RatingBar ratingGas,ratingGasSmall;
	}
}
