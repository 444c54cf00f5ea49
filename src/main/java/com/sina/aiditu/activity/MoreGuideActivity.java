/*
 * Shows seven guide images in a swipeable gallery, with a row of dots beneath it where the dot for
 * the current image gets a different background. onCreate finds the views and creates the adapter
 * and list. initData then fills and attaches the adapter and builds one dot per image, and
 * setListener ties gallery selection to resetFoncus. The dot row needs at least as many children
 * as the adapter has items, because resetFoncus walks the adapter's count over the row's children.
 */
package com.sina.aiditu.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sina.aiditu.R;
import com.sina.aiditu.adapter.MoreGuideGalleryAdapter;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.view.ScrollViewGallery;

import java.util.ArrayList;

public class MoreGuideActivity extends Activity {
	
	private ScrollViewGallery gallery;
	private LinearLayout linerLayout;
	private Resources resources;
	private MoreGuideGalleryAdapter adapter;
	private ArrayList<Integer> list;


	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.layout_more_settings_guide);
	        gallery = (ScrollViewGallery) findViewById(R.id.more_settings_guide_gallery);
	        linerLayout = (LinearLayout) findViewById(R.id.more_settings_guide_indicator);
	        
	        resources = getResources();
	        adapter = new MoreGuideGalleryAdapter(this);
	        list = new ArrayList<Integer>();
	        initData();
	        setListener();
	    }
	        
	private void setListener() {
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				resetFoncus(pos);
				Log.e("pos = " + pos);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				Log.e("onNothingSelected");
			}
		});
	}
	private void initData() {
		list.add(R.drawable.help0);
		list.add(R.drawable.help1);
		list.add(R.drawable.help2);
		list.add(R.drawable.help3);
		list.add(R.drawable.help4);
		list.add(R.drawable.help5);
		list.add(R.drawable.help6);
		adapter.add(list);
		gallery.setAdapter(adapter);
		addGalleryIcon(list.size());
		
	}
	/**
	 * 添加itemicon
	 */
	private void addGalleryIcon(int size){
		linerLayout.removeAllViews();
		// Every dot shares this one LayoutParams object, so the size set in
		// resetFoncus applies to all of them at once.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = 5;
		lp.gravity = Gravity.CENTER_VERTICAL;
		for (int i = 0; i < size; i++) {
			ImageView img = new ImageView(this);
			img.setBackgroundResource(R.drawable.guide_gellay_change_0);
			img.setLayoutParams(lp);
			linerLayout.addView(img);
		}
		// Highlights the first dot right away, so the indicator is correct before the gallery
		// reports any selection.
		resetFoncus(0);
	}
	private void resetFoncus(int index) {
		// The loop runs to adapter.getCount() and casts each child of linerLayout to ImageView;
		// getChildAt returns null for an index past the last child.
		int size = adapter.getCount();
		// getDimension returns pixels as a float, and the casts below drop the fraction, so 12.75
		// becomes 12; each dot is a square with that side.
		float width = resources.getDimension(R.dimen.guide_focus_icon_w);
		for (int i = 0; i < size; i++) {
			ImageView imgIcon = (ImageView) linerLayout.getChildAt(i);
			ViewGroup.LayoutParams params = imgIcon.getLayoutParams();
			params.width = (int) width;
			params.height = (int) width;
			// Only the dot at index gets the selected background and every other dot is reset, so
			// the previous highlight is cleared on each call; an index outside 0..size-1 leaves no
			// dot highlighted.
			if (index == i) {
				imgIcon.setBackgroundResource(R.drawable.guide_gellay_change_1);
			} else {
				imgIcon.setBackgroundResource(R.drawable.guide_gellay_change_0);
			}
		}
	}
}
