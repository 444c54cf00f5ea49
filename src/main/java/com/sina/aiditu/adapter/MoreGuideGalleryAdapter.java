/*
 * Backs the guide gallery with a list of drawable ids. add appends ids and refreshes the views,
 * and getView shows each position's drawable in a recycled or freshly inflated page.
 */
package com.sina.aiditu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sina.aiditu.R;

import java.util.ArrayList;

/**
 * One full page per drawable id, for the guide gallery.
 */
public class MoreGuideGalleryAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Only add changes this list and nothing removes ids, so calling add twice with the same ids
	 * shows them twice.
	 */
	private ArrayList<Integer> list = new ArrayList<Integer>();

	public MoreGuideGalleryAdapter(Context context) {
		this.context = context;
	}

	public void add(ArrayList<Integer> drawableIds) {
		list.addAll(drawableIds);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Integer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent but not attached, so the page keeps its own layout params. A
			// recycled convertView skips this and only gets its image replaced.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_more_guide_gallery_view, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.more_guide_gallery_image);
		image.setImageResource(list.get(position));
		return convertView;
	}
}
