/*
 * Detects the current connection kind through the Android connectivity service and records it in
 * public static flags that other code reads. Both methods lazily create one shared
 * ConnectivityManager on first call and keep it. Each method updates only its own flags, so a flag
 * reflects the latest call of the method that sets it.
 */
package com.sina.aiditu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetWorkUtils {
	private static final String TAG = "NetWorkUtils";
	public static ConnectivityManager NETMANAGER = null;
	public static String Err_msg = "";
	//是否cmwap上网
	public static boolean IS_CMWAP = false;
	//是否电信上网
	public static boolean IS_CDMA = false;	
	//是否联通上网
	public static boolean IS_UNIWAP = false;
	//是否WIFI上网
	public static boolean IS_WIFI = false;
	
	
	/**
	 * 检查wifi连接
	 * @param context
	 * @return
	 */
	public static boolean isWIFIConnect(Context context){		
		// The manager is cached from the first context passed in, and later calls reuse it
		// whatever context they pass.
		if(NETMANAGER == null)				
			NETMANAGER = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);	
		
		if(NETMANAGER!= null){			
			NetworkInfo net = NETMANAGER.getActiveNetworkInfo();
			if(net != null){
				String typeName = net.getTypeName();
				Log.i(TAG,"typeName = " + typeName);
				// This is an exact, case-sensitive match on the type name; any other name, or no
				// active network, falls through and clears IS_WIFI.
				if(typeName.equals("WIFI")){
					IS_WIFI = true;
					return true;
				}
			}
		}
		IS_WIFI = false;
		return false;
	}
	
	
	/**
	 * 检查当前网络模式
	 * @param context
	 */
	public void isConnect(Context context) {

		if(NETMANAGER == null)				
			NETMANAGER = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);

		//获取连接属性
		if (NETMANAGER!=null) {	
			NetworkInfo net = NETMANAGER.getActiveNetworkInfo();		
			if (net!=null) {

					// With no active network none of the three flags is touched, and they keep
					// their earlier values. Each check sets or clears one flag, and the three
					// strings differ, so at most one flag is true after a call.
					String netInfo = net.getExtraInfo();

					// Unlike the other two checks, this one is case-sensitive, so "CMWAP" leaves
					// IS_CMWAP false.
					if(netInfo != null && "cmwap".equals(netInfo)) {   
						IS_CMWAP = true;
					}else{
						IS_CMWAP = false;
					}
					if(netInfo != null && "uniwap".equalsIgnoreCase(netInfo)){
						IS_UNIWAP = true;
					}else{
						IS_UNIWAP = false;
					}
					if(netInfo != null && "ctwap".equalsIgnoreCase(netInfo)){
						IS_CDMA = true;
					}else{
						IS_CDMA = false;
					}

			}
		}
	}	
}
