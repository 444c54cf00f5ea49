/*
 * Holds app-wide values that every screen in the process shares: a request code, intent extra
 * keys, tab ids, static coordinates and a settings object. It also builds signpost OAuth consumer
 * and provider objects lazily and shows an exit confirmation dialog. Static members are reachable
 * without an Application instance; only messageuser needs one.
 */
package com.sina.aiditu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.sina.aiditu.utils.SettingSharePreference;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

public class LanbeliaApplication extends Application {

	/**
	 * activity调用startActivityForResult后的返回码
	 */
	public static final int ACTIVITY_RESULT_GET_UID = 0x00000011;
	
	/**
	 * intent传递参数的标签
	 */
	public static final String INTENT_FLAGS = "intent_flags";
	public static final String INTENT_TRAFFIC = "intent_traffic";
	public static final String INTENT_GAS = " intent_gas";
	
	/**
	 * tabhost中各个tab的ID
	 */
	public static final String TAB_COLLECTION = "TAB_COLLECTION";
	public static final String TAB_SEARCH = "TAB_SEARCH";
	public static final String TAB_HISTORY = "TAB_HISTORY";
	public static final String TAB_MORE = "TAB_MORE";
	
	private boolean messageuser = false;

	/**
	 * 共享的经纬度
	 */
	public static double lat;
	public static double lon;
	/**
	 * These are boxed, so they start as null, whereas lat and lon start at 0.0. Unboxing them
	 * before they are set throws NullPointerException.
	 */
	public static Double geoLat;
	public static Double geoLng;

	public static SettingSharePreference mSettingSharePreference = new SettingSharePreference();
	
	public static final String WEIBO_SINA_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String WEIBO_SINA_SECRET = "YOUR_WEIBO_APP_SECRET";
	public static final String WEIBO_SINA_CALLBACKURL = "sinaaiditu://sina";

	private static CommonsHttpOAuthConsumer sinaOAuthConsumer;
	private static CommonsHttpOAuthProvider sinaOAuthProvider;
	
	/**
	 * Builds the consumer from the key and secret constants on the first call and returns that
	 * same instance afterwards, so any token state on it is shared by all callers.
	 */
	public static CommonsHttpOAuthConsumer getSinaOAuthConsumer(){
		if(sinaOAuthConsumer==null){
			sinaOAuthConsumer = new CommonsHttpOAuthConsumer(
					WEIBO_SINA_KEY, WEIBO_SINA_SECRET);
		}
		return sinaOAuthConsumer;
	}
	

	
	/**
	 * Created once from the request-token, access-token and authorize endpoints, passed in that
	 * order as the constructor expects, and reused afterwards.
	 */
	public static CommonsHttpOAuthProvider getSinaOAuthProvider(){
		if(sinaOAuthProvider==null){
			sinaOAuthProvider = new CommonsHttpOAuthProvider(
					"http://api.t.sina.com.cn/oauth/request_token",
					"http://api.t.sina.com.cn/oauth/access_token",
					"http://api.t.sina.com.cn/oauth/authorize");
		}
		return sinaOAuthProvider;
	}
	
	/**
	 * 弹出确认对话框，确认后关闭当前Activity
	 * @param activity
	 */
	public static void exit(final Activity activity){
		// Finishes only the activity passed in, not the others in the task. The cancel listener
		// does nothing, so the dialog simply closes. show() returns at once, so code after exit()
		// runs before the user chooses.
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("确定要退出爱车地图吗?");
		dialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				activity.finish();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		dialog.show();
	}

	public boolean isMessageuser() {
		return messageuser;
	}

	public void setMessageuser(boolean messageuser) {
		this.messageuser = messageuser;
	}

}
