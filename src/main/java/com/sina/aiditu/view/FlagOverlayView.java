/*
 * Shows one gas station as a map marker: its name, its distance with a unit suffix, and a flag
 * icon when the station carries preInfo. The constructor that takes a GasStationBean stores it,
 * inflates the layout and fills these views. Tapping the text block opens the station detail
 * activity with the bean attached. The arrow image also sends its clicks to onClick, which acts
 * only on the text block's id.
 */
package com.sina.aiditu.view;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.aiditu.R;
import com.sina.aiditu.activity.DetailGasStationInfoActivity;
import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.utils.DimensionPixelUtil;
import com.sina.aiditu.utils.Log;

public class FlagOverlayView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "FlagOverlayView";
	private TextView textViewName;
	private TextView textViewDiatance;
	private ImageView imageViewPreFlag;
	private Activity context;
	private View view;
	private ImageView imageViewArrow;
	/**
	 * init reads this field, so it must be set before init runs; the GasStationBean constructor
	 * assigns it first.
	 */
	public GasStationBean gasStationBean;
	private LinearLayout linear;
	private LinearLayout linearText;

	/**
	 * Sets neither context nor the bean and does not inflate the layout, so a view built this way
	 * has no content.
	 */
	public FlagOverlayView(Activity context, AttributeSet attrs) {
		super(context, attrs);
	}

	private FlagOverlayView(Activity context) {
		super(context);
		this.context = context;
		this.init();
	}

	public FlagOverlayView(Activity context, GasStationBean gasStationBean) {
		super(context);
		this.context = context;
		this.gasStationBean = gasStationBean;
		this.init();
	}

	private void init() {

		view = LayoutInflater.from(context).inflate(
				R.layout.item_overlay_view, null);
		linear = (LinearLayout) view.findViewById(R.id.item_overlay_linear_2);
		linearText = (LinearLayout) view.findViewById(R.id.item_overlay_linear_text);
		imageViewPreFlag = (ImageView) view
				.findViewById(R.id.item_overlay_image_pre_flag);
		textViewName = (TextView) view.findViewById(R.id.item_overlay_text_name);
		textViewDiatance = (TextView) view
				.findViewById(R.id.item_overlay_text_distance);
		imageViewArrow = (ImageView) view
				.findViewById(R.id.item_overlay_image_arrow);
		linear.setOnClickListener(this);
		imageViewArrow.setOnClickListener(this);
		// With preInfo present, the flag is shown and the text block is widened to 150 dp in
		// pixels. Without it, the flag is removed from layout and the text block gets a 10 dp left
		// margin instead.
		if (this.gasStationBean.preInfo != null) {
			imageViewPreFlag.setVisibility(View.VISIBLE);
			// Inside this LinearLayout subclass, LayoutParams means LinearLayout.LayoutParams, so
			// the cast requires linear's parent to be a LinearLayout.
			LayoutParams params =  (LayoutParams) linear.getLayoutParams();
			float width = DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 150, context);
			params.width = (int) width;
			linear.setLayoutParams(params);
		} else {
			imageViewPreFlag.setVisibility(View.GONE);
			LayoutParams params =  (LayoutParams) linearText.getLayoutParams();
			float leftM = DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 10, context);
			params.leftMargin = (int) leftM;
			linearText.setLayoutParams(params);
		}
		
		// The distance is written in its default string form followed by the unit suffix; for
		// example, 1.5 is shown as 1.5 followed by the suffix.
		textViewDiatance.setText(gasStationBean.gasDistance+"公里");
		textViewName.setText(gasStationBean.name);
		addView(view);

	}

	@Override
	public void onClick(View v) {
		// Only item_overlay_linear_2 has a case; a tap on the arrow reaches this method but
		// matches nothing.
		int curId = v.getId();
		switch (curId) {
		case R.id.item_overlay_linear_2:
			Log.i(TAG, " view click ....");
			Intent intent = new Intent();
			// The detail activity must read the bean under this exact key, leading space included.
			// putExtra accepts the bean only because GasStationBean is Serializable or Parcelable.
			intent.putExtra(" intent_gas", gasStationBean);
			intent.setClass(context, DetailGasStationInfoActivity.class);
			// context is an Activity, so startActivity needs no new-task flag here.
			context.startActivity(intent);
			break;
		}
	}

}
