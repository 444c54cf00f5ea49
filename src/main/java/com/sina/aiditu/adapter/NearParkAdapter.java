/*
 * Shows a list of strings in a list view, one TextView per row. setArryList swaps in the data and
 * invalidates the view, which then reads rows through getCount and getView.
 */
package com.sina.aiditu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbelia.loghandler.Log;
import com.sina.aiditu.R;

import java.util.ArrayList;

public class NearParkAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<String> data;
    /**
     * Size recorded when setArryList runs. getCount returns this value, so changes made to the
     * list afterwards are not counted until setArryList is called again.
     */
    int count=0;
    private static final String TAG="NearParkAdapter";
	public NearParkAdapter(Context c){
		this.context = c;
	}
	public void setArryList(ArrayList<String> data){
		this.data = data;
		count=data.size();
		notifyDataSetInvalidated();
	}
	
	@Override
	public int getCount() {
		// Before the first setArryList call there is no data, so the list shows no rows.
		if(data==null){
			return 0;
		}
		Log.i(TAG,"getCount()  count="+count);
		return count;
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i(TAG,"getView -------------position="+position);
		ViewHandler holder;
		// A recycled row reuses its cached holder instead of looking up the TextView again.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_near_park_view, null);
			holder = new ViewHandler();
			holder.park_name = (TextView)convertView.findViewById(R.id.park_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHandler)convertView.getTag();
		}
		holder.park_name.setText( data.get(position) );
		return convertView;
	}

	
	private class ViewHandler {
		TextView park_name;
	}
}
