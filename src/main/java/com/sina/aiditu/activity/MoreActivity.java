/*
 * Settings menu that, for each item, either launches a separate screen or swaps an inline page
 * into the same window, and records which in currentState. General settings, the lottery item,
 * guide and feedback start other activities. Recommend friends and about us instead hide the
 * scrolling menu and fill more_next_page. Both the title's options button and the Back key read
 * currentState: on an inline page they restore the menu and its title, otherwise they finish the
 * activity.
 */
package com.sina.aiditu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanbelia.loghandler.Log;
import com.sina.aiditu.CustomTitleActivity;
import com.sina.aiditu.R;
import com.sina.aiditu.utils.SharedPreferencesUtil;
import com.sina.aiditu.view.MoreRecommendFriendsView;

public class MoreActivity extends CustomTitleActivity implements View.OnClickListener{

	private View rootView;
	private SharedPreferencesUtil sPU;
	private static final String TAG = "MoreActivity";
	//当前所处更多主页面
	private static final int MORE_MAIN_PAGE = 0;
	//常规设置
	private static final int GENERAL_SETTING = 1;
	//应用排行榜
	@SuppressWarnings("unused")
	private static final int APPLIACTION_RANK = 2;
	//有奖活动
	private static final int ACTIVITY_WITH_LOTTERY = 3;
	//推荐朋友
	private static final int RECOMMEND_FRIENDS = 4;
	//使用帮助
	private static final int GUIDE = 5;
	//反馈建议
	private static final int FEEDBACK_THOUGHTS = 6;
	//关于我们
	private static final int ABOUS_US_PAGE  = 7;
	
	
	/**
	 * Keeps the launched item's value after a separate screen returns, so the next Back or title
	 * tap finishes this activity instead of reshowing the menu.
	 */
	private int currentState = MORE_MAIN_PAGE;
	
	private ScrollView more_layout_above;
	private FrameLayout  more_next_page;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater();
		// 布局更多的首页面
		rootView = LayoutInflater.from(this).inflate(
				R.layout.layout_more, null);
		
			setContentView(rootView);
		
		
		setTitleHomeButtonVisibility(false);
		setFilterButtonBackDrawable(R.drawable.button_back_xml);
		setCustomTitleText("更多");
		
		
		more_layout_above=(ScrollView) findViewById(R.id.more_layout_above);
		more_next_page = (FrameLayout)findViewById(R.id.more_next_page);
		setTitleLeftHomeSize();
		sPU = SharedPreferencesUtil.getInstance(MoreActivity.this);
		

		findViewById(R.id.linearlayout_setting_general_settings).setOnClickListener(this);
		findViewById(R.id.linearlayout_setting_activity_with_lottery).setOnClickListener(this);
		findViewById(R.id.linearlayout_setting_recommend_friends).setOnClickListener(this);
		findViewById(R.id.linearlayout_setting_guide).setOnClickListener(this);
		findViewById(R.id.linearlayout_setting_feedback_thoughts).setOnClickListener(this);
		findViewById(R.id.linearlayout_setting_abous_us).setOnClickListener(this);
		
	}

	

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch(viewId){
		case R.id.linearlayout_setting_general_settings:
			Intent intent1 = new Intent();
			intent1.setClass(MoreActivity.this, SettingActivity.class);
			startActivity(intent1);
			currentState = GENERAL_SETTING;
			break;
		//有奖活动
		case R.id.linearlayout_setting_activity_with_lottery:
			
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, MoreAPKActivity.class);
			startActivity(intent);
			
			currentState = ACTIVITY_WITH_LOTTERY;
			break;
			
		//推荐朋友
		case R.id.linearlayout_setting_recommend_friends:
			setCustomTitleText("推荐好友");
			setTitleLeftBackSize();
			// Emptying the frame first keeps only one inline page in it. The friends view is given
			// the frame as its container, and the object itself is not kept.
			if(more_next_page.getChildCount()>0){
				more_next_page.removeAllViews();
			}
				 new MoreRecommendFriendsView(MoreActivity.this,more_next_page);
				 more_layout_above.setVisibility(View.GONE);
				 more_next_page.setVisibility(View.VISIBLE);
			currentState = RECOMMEND_FRIENDS;
			break;
		//使用帮助
		case R.id.linearlayout_setting_guide:
			Intent intent3 = new Intent();
			intent3.setClass(MoreActivity.this, MoreGuideActivity.class);
			startActivity(intent3);
			currentState = GUIDE;
			break;
		//反馈建议
		case R.id.linearlayout_setting_feedback_thoughts:
			Intent intent2 = new Intent();
			intent2.setClass(MoreActivity.this, RepayActivity.class);
			startActivity(intent2);
			currentState = FEEDBACK_THOUGHTS;
			break;
		//关于我们
		case R.id.linearlayout_setting_abous_us:
			setTitleLeftBackSize();
			
			setCustomTitleText("关于我们");
			if(more_next_page.getChildCount()>0){
				more_next_page.removeAllViews();
			}
			View about_us =getLayoutInflater().inflate(R.layout.layout_more_about_us, null);
			more_next_page.addView(about_us);
			more_layout_above.setVisibility(View.GONE);
			more_next_page.setVisibility(View.VISIBLE);
			
			// The version label shows the stored version with a "V" prefix, for example "V1.2" for
			// "1.2".
			TextView verson  =(TextView) about_us.findViewById(R.id.about_verson);
			verson.setText("V"+sPU.getVerson());
			currentState = ABOUS_US_PAGE;
			
			break;
		// The title's options button acts as back: it returns from an inline page to the menu and
		// otherwise finishes.
		case R.id.button_title_options:
			
			if(currentState == MORE_MAIN_PAGE){
				Log.i(TAG, "跳出主页面---------------");
				finish();
			}else if(currentState == ABOUS_US_PAGE||currentState==RECOMMEND_FRIENDS){
				setCustomTitleText("更多");
				setTitleLeftHomeSize();
				more_layout_above.setVisibility(View.VISIBLE);
				more_next_page.setVisibility(View.GONE);
				
				currentState = MORE_MAIN_PAGE;
			}else if(currentState == GENERAL_SETTING|| currentState == FEEDBACK_THOUGHTS || currentState == GUIDE || currentState == ACTIVITY_WITH_LOTTERY){
				finish();
			}
			//关闭
			Log.i(TAG, "关闭-----------------");
			break;
		}
	}

	/**
	 * Switches the window in or out of fullscreen by setting one of FLAG_FULLSCREEN and
	 * FLAG_FORCE_NOT_FULLSCREEN and clearing the other. Lock-while-screen-on is kept in both
	 * cases, and requestLayout applies the change.
	 */
	private void updateFullscreenStatus(boolean bUseFullscreen) {
		if (bUseFullscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		getWindow().getDecorView().requestLayout();
	}


	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		Log.i(TAG, "------------dispatchKeyEvent-------");
			int keyCode = event.getKeyCode();
			 // Only Back key-down is handled here; Back key-up and all other keys go to the
			 // default dispatch.
			 if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  
				
				 if(currentState == RECOMMEND_FRIENDS||currentState == ABOUS_US_PAGE){
				 	more_layout_above.setVisibility(View.VISIBLE);
					more_next_page.setVisibility(View.GONE);
					currentState = MORE_MAIN_PAGE;
					setCustomTitleText("更多");
					setTitleLeftHomeSize();
				  }else if(currentState==MORE_MAIN_PAGE){
					  finish();
				  }else if(currentState == GENERAL_SETTING){
					  finish();
				  }else if(currentState == FEEDBACK_THOUGHTS){
						  finish();
				  }else{
					  // The guide and lottery states also finish, but they report the event as not
					  // handled, while the other branches report it handled.
					  finish();result =false;
				  }
				   
			  }else {  
				  result = super.dispatchKeyEvent(event);  
			  } 
		return result;
	}

	
}
