/*
 * Builds a map overlay bubble for one traffic report. It reuses the parking overlay layout with
 * the arrow and pre-flag hidden and fixed sizes applied. The bubble shows the reporter's nick and
 * a time string made from the report's creation time, and tapping the body opens the report's
 * detail screen.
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
import com.sina.aiditu.activity.DetailTrafficActivity;
import com.sina.aiditu.bean.TrafficInfoBean;
import com.sina.aiditu.utils.DimensionPixelUtil;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.utils.TimeTools;

public class TrafficInfoOverlayView extends LinearLayout implements View.OnClickListener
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
	public TrafficInfoBean trafficInfoBean;
	
	/**
	 * XML inflation skips init, leaving the view empty and without a bean.
	 */
	public TrafficInfoOverlayView(Activity context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	private TrafficInfoOverlayView(Activity context)
	{
		super(context);
		this.context = context;
		init();
	}
	
	public TrafficInfoOverlayView(Activity context,TrafficInfoBean trafficInfoBean)
	{
		super(context);
		this.context = context;
		this.trafficInfoBean = trafficInfoBean;
		init();
	}

	private void init()
	{
		// A null root drops the layout root's attributes; addView at the end attaches it with
		// default params.
		view = LayoutInflater.from(context).inflate(R.layout.item_overlay_view, null);
		
		linear = (LinearLayout) view.findViewById(R.id.item_overlay_linear_2);
		linearText = (LinearLayout) view.findViewById(R.id.item_overlay_linear_text);
		imageViewPreFlag = (ImageView) view.findViewById(R.id.item_overlay_image_pre_flag);
		textViewName = (TextView) view.findViewById(R.id.item_overlay_text_name);
		textViewDiatance = (TextView) view.findViewById(R.id.item_overlay_text_distance);
		imageViewArrow = (ImageView) view.findViewById(R.id.item_overlay_image_arrow);

		linear.setOnClickListener(this);
		imageViewArrow.setOnClickListener(this);
		// Hidden with GONE, the arrow and the flag take no space and receive no clicks.
		imageViewArrow.setVisibility(View.GONE);
		imageViewPreFlag.setVisibility(View.GONE);
		
		// The text block keeps a 20 left margin; the body around it gets the 90 by 59 size and
		// the 12/10 margins.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearText.getLayoutParams();
		float leftM1 = DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 20, context);
		params.leftMargin = (int) leftM1;
		linearText.setLayoutParams(params);
		
		// The cast relies on the body sitting in a LinearLayout in item_overlay_view.
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) linear.getLayoutParams();
		float width = DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 90, context);
		float height = DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 59, context);
		params2.width = (int) width;
		params2.height = (int) height;
		
		float leftM = DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 12, context);
		params2.leftMargin = (int) leftM;
		float topM = DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 10, context);
		params2.topMargin = (int) topM;
		linear.setLayoutParams(params2);
		
		
		// TimeTools turns createtime into display text; concatenating with an empty string turns a
		// null result into the text "null".
		String time = TimeTools.getTimeString(context, trafficInfoBean.createtime);
		textViewDiatance.setText(time+"");
		textViewName.setText(trafficInfoBean.nick);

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
			// TrafficInfoBean travels as an extra, so it must be Serializable or Parcelable, and
			// DetailTrafficActivity must read it under "intent_traffic".
			intent.putExtra("intent_traffic",trafficInfoBean);
			intent.setClass(context, DetailTrafficActivity.class);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
