/*
 * Shows user posts in a list view. Each row holds the poster's nick, the message, a formatted
 * creation time and an avatar fetched by URL through AsyncImageLoader. setAdapterListData replaces
 * the list and addAdapterListData appends to it; neither of them sorts, and the append needs a
 * prior set call. getView reuses rows through an ItemView holder kept in the view's tag.
 */
package com.sina.aiditu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.aiditu.R;
import com.sina.aiditu.bean.PreInfoBean;
import com.sina.aiditu.network.AsyncImageLoader;
import com.sina.aiditu.utils.PublicUtils;

import java.util.ArrayList;

public class PreInfoAdapter extends BaseAdapter {
	ArrayList<PreInfoBean> dataList;
	Context context;

	public PreInfoAdapter(Context context) {
		this.context = context;
	}

	public void setAdapterListData(ArrayList<PreInfoBean> dList) {
		dataList = dList;
		notifyDataSetChanged();
	}

	public void addAdapterListData(ArrayList<PreInfoBean> dList) {
		// Appends in arrival order with no sorting; dataList must already be set, or this call
		// fails.
		dataList.addAll(dList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public PreInfoBean getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PreInfoBean cnp = dataList.get(position);
		ItemView itemView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pre_info_view, null);
			itemView = new ItemView();
			itemView.textUserName = (TextView) convertView
					.findViewById(R.id.item_gas_station_text_gas_name);
			itemView.textPreContent = (TextView) convertView
					.findViewById(R.id.item_gas_station_text_gas_add);
			itemView.textCreatTime = (TextView) convertView
					.findViewById(R.id.item_gas_station_text_gas_score);
			itemView.imageUserHead = (ImageView)convertView.findViewById(R.id.item_pre_user_image);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// A final copy is needed because the anonymous callback below captures it; it refers to
		// the holder of the row being bound now.
		final ItemView view = itemView;
		String imageUrl="http://avatars.example/" + cnp.uid +"/50/1";
		// A non-null return is applied at once below. Otherwise the row shows the default icon
		// until the callback sets the avatar, unless the row was reused for another URL by then.
		itemView.imageUserHead.setTag(imageUrl);
		Bitmap cacheBmp= AsyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (imageUrl.equals(view.imageUserHead.getTag()))
					view.imageUserHead.setImageBitmap(bitmap);
			}
		});
		if (cacheBmp != null) {
			itemView.imageUserHead.setImageBitmap(cacheBmp);
		} else {
			itemView.imageUserHead.setImageResource(R.drawable.icon);
		}
		itemView.textUserName.setText(cnp.nick);
		itemView.textPreContent.setText(cnp.message);
		// createTime is parsed as a long and passed to PublicUtils for display formatting; a
		// non-numeric string throws NumberFormatException.
		itemView.textCreatTime.setText(PublicUtils.convertForTimeMillis(Long.parseLong(cnp.createTime)));
		return convertView;
	}

	/**
	 * Holder for one post row's views, kept as the row view's tag.
	 */
	class ItemView {
		TextView textUserName;
		TextView textPreContent;
		TextView textCreatTime;
		ImageView imageUserHead;
	}
}
