/*
 * Builds a map overlay bubble for one parking lot. It inflates a shared overlay layout, adjusts
 * that layout according to whether the lot has pre info, fills in the lot's name and distance, and
 * opens the lot's detail screen when the body is tapped.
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
import com.sina.aiditu.activity.DetailParkInfoActivity;
import com.sina.aiditu.bean.ParkBean;
import com.sina.aiditu.utils.DimensionPixelUtil;
import com.sina.aiditu.utils.Log;

public class ParkOverlayView extends LinearLayout implements View.OnClickListener
{
	private static final String TAG="FlagOverlayView";
	
	private ImageView imageViewPreFlag;
	private TextView textViewName;
	private TextView textViewDiatance;
	private ImageView imageViewArrow;
	private LinearLayout linear;
	private LinearLayout linearText;
	private Activity context;
	private View view;
	public ParkBean parkBean;
	
	/**
	 * XML inflation skips init, so this view stays empty and has no bean.
	 */
	public ParkOverlayView(Activity context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	private ParkOverlayView(Activity context)
	{
		super(context);
		this.context = context;
		init();
	}
	
	public ParkOverlayView(Activity context,ParkBean parkBean)
	{
		super(context);
		this.context = context;
		this.parkBean = parkBean;
		init();
	}

	private void init()
	{
		// Inflating with a null root drops the layout root's own layout attributes; addView below
		// then attaches it with default wrap-content params.
		view = LayoutInflater.from(context).inflate(R.layout.item_overlay_view, null);
		
		linear = (LinearLayout) view.findViewById(R.id.item_overlay_linear_2);
		linearText = (LinearLayout) view.findViewById(R.id.item_overlay_linear_text);
		imageViewPreFlag = (ImageView) view.findViewById(R.id.item_overlay_image_pre_flag);
		textViewName = (TextView) view.findViewById(R.id.item_overlay_text_name);
		textViewDiatance = (TextView) view.findViewById(R.id.item_overlay_text_distance);
		imageViewArrow = (ImageView) view.findViewById(R.id.item_overlay_image_arrow);

		linear.setOnClickListener(this);
		imageViewArrow.setOnClickListener(this);
		// With pre info the flag shows and the body widens to 150 dp to fit it; without it the
		// flag is removed and the text block gets a 10 dp left margin instead. Both casts rely on
		// these views sitting in LinearLayouts in the layout.
		if (parkBean.preInfo != null)
		{
			imageViewPreFlag.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linear.getLayoutParams();
			float width = DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 150, context);
			params.width = (int) width;
			linear.setLayoutParams(params);
		}
		else
		{
			imageViewPreFlag.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearText.getLayoutParams();
			float leftM = DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 10, context);
			params.leftMargin = (int) leftM;
			linearText.setLayoutParams(params);
		}
		
		// parkDistance is shown as is with a unit suffix; no rounding or conversion happens here.
		textViewDiatance.setText(parkBean.parkDistance+"公里");
		textViewName.setText(parkBean.parkName);

		addView(view);
	}

	@Override
	public void onClick(View v)
	{
		int curId = v.getId();
		switch (curId)
		{
		case R.id.item_overlay_linear_2:
			Log.i(TAG, " view click ....");
			Intent intent = new Intent();
			// ParkBean goes in as an extra, so it must be Serializable or Parcelable, and
			// DetailParkInfoActivity has to read it under exactly this key string, leading space
			// included.
			intent.putExtra(" intent_park",parkBean);
			intent.setClass(context, DetailParkInfoActivity.class);
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}
}
