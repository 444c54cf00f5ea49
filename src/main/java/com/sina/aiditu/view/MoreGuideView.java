/*
 * Builds a help screen inside a given parent: a gallery that pages through five help images and a
 * row of three indicator icons. initView must be called first. It inflates the layout, adds the
 * indicators and then calls initData, which needs the gallery, adapter and list that initView has
 * just created.
 */
package com.sina.aiditu.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sina.aiditu.R;
import com.sina.aiditu.adapter.MoreGuideGalleryAdapter;

import java.util.ArrayList;

public class MoreGuideView {
	private static final String TAG = "MoreGuideView";
	private Context context;
	private ViewGroup parent;
	private ScrollViewGallery gallery;
	private ArrayList<Integer> list;
	private MoreGuideGalleryAdapter adapter;

	public MoreGuideView(Context context, ViewGroup parent) {
		this.context = context;
		this.parent = parent;
	}
	
	/**
	 * Each call inflates the layout into parent again and adds another set of indicators.
	 */
	public View initView() {
		Log.i(TAG, "initView--------------------------1--------------");
		// With attachToRoot set to true, the inflater adds the layout to parent and returns parent
		// itself, so the lookups below search the whole parent.
		View rootView = LayoutInflater.from(context).inflate(R.layout.layout_more_settings_guide,
				this.parent, true);
		gallery = (ScrollViewGallery) rootView.findViewById(R.id.more_settings_guide_gallery);
		adapter = new MoreGuideGalleryAdapter(context);
		list = new ArrayList<Integer>();
		
		LinearLayout linerLayout = (LinearLayout)rootView.findViewById(R.id.more_settings_guide_indicator);
		
		// Each indicator takes the loop index, 0 to 2, as its view id and is added at that index.
		for (int i = 0; i < 3; i++) {
			ImageView view = new ImageView(context);
			view.setId(i);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			view.setImageResource(R.drawable.indicator);
			linerLayout.addView(view, i);
			Log.i(TAG, "initView--------------------------2--------------");
		}
		
		initData();
		
		return rootView;
	}
	private void initData() {
		
		  list.add(R.drawable.help1);
		  list.add(R.drawable.help2);
		  list.add(R.drawable.help3);
		  list.add(R.drawable.help4);
		  list.add(R.drawable.help5);

		// The adapter receives all five drawable ids before it is set on the gallery, so the
		// gallery's first layout already has the images.
		adapter.add(list);
		gallery.setAdapter(adapter);
	}
	
}
