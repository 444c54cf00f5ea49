/*
 * Turns Android network-provider location fixes into a short street-level address string. The
 * constructor registers the shared locationListener, and each fix it receives goes through
 * updateWithNewLocation. That method stores the coordinates, reverse-geocodes them with the
 * platform Geocoder in getStreetName, and sets the static isLocatSucceed flag on a non-empty
 * result. getLocationCityByGPS runs the same path on demand from the cached network fix.
 * getStreetNameNew instead queries a web geocoding service and returns "road/city". stopLocation
 * detaches the listener.
 */
package com.sydedex.cn.apis.location;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.aiditu.utils.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPSLocation {

	private static final String TAG = "GPSLocation";
	
	/**
	 * Static, so it is shared by every instance; updateWithNewLocation sets it to true on the
	 * first non-empty address, and nothing in this class sets it back to false.
	 */
	public static boolean isLocatSucceed=false;

	private String mLocationCurrentCity;

	LocationManager manager;

	/**
	 * Last coordinates seen; 0,0 until the first non-null fix, then overwritten by
	 * updateWithNewLocation and getLocationCityByGPS.
	 */
	double latitude;
	double longitude;

	public LocationManager getManager() {
		return manager;
	}

	public void setManager(LocationManager manager) {
		this.manager = manager;
	}

	private Context mContext;

	public GPSLocation(Context context) {
		latitude = 0;
		longitude = 0;
		mContext = context;
		manager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// Asks for network fixes at least 5000 ms and 100 m apart; locationListener is already
		// non-null here because field initialisers run before the constructor body.
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5 * 1000,
				100, locationListener);
		
	}
	
	/**
	 * 通过系统设置小部件切换GPS开关
	 */
	private void toggleGPS() { 
		// Builds an explicit broadcast to the settings app's widget provider with the ALTERNATIVE
		// category and the given data URI, wraps it in a PendingIntent (request code 0, flags 0)
		// and sends it at once; a cancelled intent is only logged.
		Intent gpsIntent = new Intent(); 
			gpsIntent.setClassName("com.android.settings", 
			"com.android.settings.widget.SettingsAppWidgetProvider"); 
			gpsIntent.addCategory("android.intent.category.ALTERNATIVE"); 
			gpsIntent.setData(Uri.parse("custom:3")); 
		try { 
			PendingIntent.getBroadcast(mContext, 0, gpsIntent, 0).send(); 
		} catch (CanceledException e) { 
			e.printStackTrace(); 
		} 
	}
	
	private boolean isGPSEnable(){
		boolean gpsStatus=false;
		try {
			// Settings.Secure.isLocationProviderEnabled is reached by reflection; passing the
			// Class object as the receiver works because invoke ignores the receiver for a static
			// method, and any failure is swallowed so the method reports false.
			Class<?> Secure = Class.forName("android.provider.Settings$Secure");
			Method isLocationProviderEnabledMethod = Secure.getMethod("isLocationProviderEnabled", ContentResolver.class, String.class);
			gpsStatus = (Boolean)isLocationProviderEnabledMethod.invoke(Secure, 
					mContext.getContentResolver(), "gps");
			
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return gpsStatus;
	}
	
	/**
	 * 停止定位
	 */
	public void stopLocation() {
		// Unregisters first so no further fixes arrive; the broadcast is then sent only when the
		// gps provider reads as enabled.
		if (manager != null && locationListener != null) {
			manager.removeUpdates(locationListener);
		}
		if(isGPSEnable()){
			toggleGPS();
		}
	}

	/**
	 * One instance is shared by the constructor, stopLocation and removeGPSListener(), and
	 * removeUpdates only detaches it because it is the same object. The address returned by
	 * updateWithNewLocation is discarded here, so a callback's only lasting effects are the stored
	 * coordinates and isLocatSucceed.
	 */
	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location arg0) {
			Log.i(TAG, "onLocationChanged arg0:" + arg0);
			
			updateWithNewLocation(arg0);

		}

		@Override
		public void onProviderDisabled(String arg0) {
			Log.i(TAG, " onProviderDisabled arg0:" + arg0);
			// With a null location the coordinates stay as they were and the result is "", so the
			// flag is not touched.
			updateWithNewLocation(null);
		}

		@Override
		public void onProviderEnabled(String arg0) {
			Log.i(TAG, "onProviderEnabled arg0: " + arg0);

		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			Log.i(TAG, "onStatusChanged,arg0:" + arg0 + " , arg1: " + arg1
					+ " Bundle arg2 : " + arg2);

		}
	};

	/**
	 * 根据经纬度得到详细信息地址
	 * @param location
	 * @return
	 */
	public String updateWithNewLocation(Location location) {
		// Returns "" for a null location, otherwise whatever getStreetName gives; its "正在定位中"
		// placeholder is non-empty, so it also sets isLocatSucceed.
		String addressString = "";
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			Log.i(TAG, "get address .... location: " + location.toString() );
			addressString = getStreetName(mContext,latitude, longitude);
		}
		if(!TextUtils.isEmpty(addressString)){
			isLocatSucceed=true;
		}
		return addressString;
	}

	/**
	 * 通过系统Geocoder 解析经纬度得到地址信息
	 * @param mContext
	 * @param latitude
	 * @param longitude
	 * @return
	 */	
	public static String getStreetName(Context mContext, double latitude,
			double longitude) {
		String addressString = "";
		// Uses a Chinese locale and asks for up to 5 results, of which only the first is read; an
		// IOException from the geocoder leaves "" as the result.
		Geocoder gcoder = new Geocoder(mContext, Locale.CHINA);

		List<Address> address = null;
		try {
			address = gcoder.getFromLocation(latitude, longitude, 5);

			StringBuilder sb = new StringBuilder();
			StringBuilder sbline = new StringBuilder();
			if (address != null && address.size() > 0) {
				Address locationm = address.get(0);
			
				String strAdminArea = locationm.getAdminArea();
				sb.append("adminArea(省)=" + locationm.getAdminArea()).append("\n");
				String strLocality = locationm.getLocality();
				sb.append("locality(地区，市)=" + locationm.getLocality()).append("\n");
				sb.append(
						"getThoroughfare(例子:北四环西路)="
								+ locationm.getThoroughfare()).append("\n");
				// The thoroughfare is the base, and a feature name that exists and differs is
				// appended: thoroughfare "北四环西路" with feature name "58号" gives "北四环西路58号", while
				// an equal feature name leaves "北四环西路".
				String featureName = locationm.getThoroughfare();
				Log.e("featureName = " +featureName);
				// Without a thoroughfare the placeholder is returned before the rest of the
				// address is read.
				if(featureName == null){
					return "正在定位中";
				}else if(locationm.getFeatureName() != null && !featureName.equals(locationm.getFeatureName())){
					featureName = featureName + locationm.getFeatureName();
				}
				sb.append("FeatureName(街道)=" + locationm.getFeatureName()).append("\n");
				sb.append("getMaxAddressLineIndex=" + locationm.getMaxAddressLineIndex()).append("\n");
				sb.append("getSubLocality(例子:海淀区)=" + locationm.getSubLocality()).append("\n");
				
				sb.append("getPremises=" + locationm.getPremises()).append("\n");
				
				// This multi-line text exists for the log line below only.
				addressString = sb.toString();
				Log.i(TAG, "addressString : " + addressString );

				int index = sbline.indexOf("中国");
				String temp = sbline.toString();
				if (temp.equals("中国")) {
					if (strAdminArea.equals(strLocality)) {
						addressString = strLocality + featureName;
						Log.i(TAG, "1 : addressString:" + addressString );
					} else {
						addressString = strAdminArea + strLocality + featureName;
						Log.i(TAG, "1 : addressString:" + addressString );
					}
				} else if (index != -1) {
					String st2 = sbline.toString().substring(index + 2);
					addressString = st2 + featureName;
					Log.i(TAG, "3 : addressString:" + addressString );
				}
				// Whatever was assigned above is replaced here, so the returned address is the
				// thoroughfare plus any differing feature name.
				addressString = featureName;
				if (strLocality != null && strLocality.contains("市")) {
					strLocality = strLocality.substring(0, strLocality.indexOf("市"));
				}
			}
			if(TextUtils.isEmpty(addressString)){
				Log.i(TAG, "cell id location");
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return addressString;
	}
	
	
	public static String getStreetNameNew(Context mContext, double latitude,
			double longitude){
		// Uses the default double-to-string form, so 39.9 and 116.3 give "39.9,116.3".
		String strGeoP = latitude + "," + longitude;
		String uriAPI = "http://maps.google.com/maps/api/geocode/json?latlng="
			+ strGeoP + "&&language=zh&&sensor=true";
		Log.e("解析城市uriAPI = "+uriAPI);  
		
		String cityLong_name = null;
		String roadLong_name = null;
		String cityShort_name = null;
		String roadShort_name = null;
		String cityAndRoad = "";
		String jsonStr = null;
		
		// 创建http请求(get方式)  
		HttpGet httpRequest = new HttpGet(uriAPI);  
        HttpResponse httpResponse = null;
		// A protocol or I/O failure leaves httpResponse null, which returns "" below.
		try {
			httpResponse = new DefaultHttpClient().execute(httpRequest);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		 // 判断是否请求成功  
		if(httpResponse == null){
			return "";
		}else{
		        // For a status other than 200 nothing is parsed and both names stay null, so the
		        // result below is "null/null".
		        if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)  
		        {  
		            // 获得响应信息  
		            String strResult;
					try {
						strResult = EntityUtils.toString(httpResponse.getEntity());
						// 下面就是json格式的数据，使用JSON库解析  
						JSONObject jsonObject = new JSONObject(strResult);
						JSONArray results = new JSONArray(jsonObject.getString("results"));
						// Only the first result's address_components are kept.
						for (int i = 0,len = results.length(); i < len; i++) {
							JSONObject jsonobj = results.optJSONObject(i);
							if(i == 0){
								jsonStr = jsonobj.getString("address_components");
							}
						}
						Log.e("jsonStr = "+jsonStr);
						// An empty results array means no address was found: the empty string.
						if(jsonStr == null){
							return "";
						}
						JSONArray addressArray = new JSONArray(jsonStr);
						for (int i = 0,len = addressArray.length(); i < len; i++) {
							JSONObject dataobj = addressArray.optJSONObject(i);
							// The types array is compared as raw JSON text, so a match needs that
							// exact order with no spaces: ["locality","political"] gives the city
							// and ["route"] the road, and when several components match, the last
							// one wins.
							String types = dataobj.getString("types");
							Log.e("解析出来type"+types);
							if(types.equals("[\"locality\",\"political\"]")){
								cityLong_name = dataobj.getString("long_name");
								cityShort_name = dataobj.getString("short_name");
								Log.e("解析城市名 = "+cityLong_name +"-----" + cityShort_name);
							}
							if(types.equals("[\"route\"]")){
								roadLong_name = dataobj.getString("long_name");
								roadShort_name = dataobj.getString("short_name");
								Log.e("街道名 = "+roadLong_name +"-----" + roadShort_name);
							}
						}
					} catch (ParseException e) {
						// A ParseException or IOException while reading the body falls through to
						// the join below with whatever names were found.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						// A malformed reply or a missing key gives the empty string.
						e.printStackTrace();
						return "";
					}
		        }  
		        // Road "中关村大街" and city "北京市" give "中关村大街/北京市"; a part that was not found prints
		        // as "null".
		        cityAndRoad = roadLong_name + "/" +cityLong_name;
		}
		return cityAndRoad;
	}
	
	
	/**
	 * 根据网络定位的最近位置得到地址
	 */
	public String getLocationCityByGPS() {
		// Only the network provider's cached fix is read. When none is cached the result is null,
		// not "" as from updateWithNewLocation.
		Location location = manager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Log.i(TAG, "getLocationCityByGPS  location " + location);
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();

			return updateWithNewLocation(location);

		} else {
			return null;
		}
	}

	public String getCurrentCity() {
		return mLocationCurrentCity;
	}
	
	/**
	 * Detaches the internal listener registered in the constructor.
	 */
	public void removeGPSListener(){
		manager.removeUpdates(locationListener);
	}
	/**
	 * 移除正在定位
	 * @param listener
	 */
	public void removeGPSListener(LocationListener listener)
	{
		// Detaches a caller-supplied listener, such as one passed to setGPSLocationListener.
		manager.removeUpdates(listener);
	}
	/**
	 * 设置gps定位
	 * @param listener
	 */
	public void setGPSLocationListener(LocationListener listener){
		// GPS fixes at most every 300000 ms (5 minutes) with no distance threshold; the caller
		// owns the listener and removes it with removeGPSListener(listener).
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000, 0, listener);
	}
	
	/**
	 * Sends the connected access point's MAC address and signal strength as JSON in a POST to a
	 * location service and returns the response body, mapping "-1" to "". A null WifiManager
	 * returns null.
	 */
	private static String getJSONStrByWifiLocation(WifiManager wifi){
		if( wifi == null ){
			return null;
		}
		String strResult = null;
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		JSONObject holder = new JSONObject();
		try {
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("address_language", "zh_CN");
			holder.put("request_address", true);
			JSONObject dataWIFI = new JSONObject();
			dataWIFI.put("mac_address", wifiInfo.getMacAddress());
			dataWIFI.put("signal_strength", wifiInfo.getRssi());
			
			JSONArray arrayWIFI = new JSONArray();
			arrayWIFI.put(dataWIFI);
			holder.put("wifi_towers", arrayWIFI);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url_google = "http://www.google.com/loc/json";
		 // HttpPost连接对象
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httpost = new HttpPost(url_google);
        String requestJson = holder.toString();
        try {
        	httpost.setEntity(new StringEntity(requestJson));
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpost);
        	HttpEntity entity = httpResponse.getEntity();
            if(entity != null){
                 // 取出结果
            	strResult = EntityUtils.toString(entity);
            }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        if(strResult.equals("-1")){
        	strResult = "";
        }else{
        	Log.e(TAG, "123456 responseStr : " + strResult +"222222222222");
        }
        return strResult;
	}

}
