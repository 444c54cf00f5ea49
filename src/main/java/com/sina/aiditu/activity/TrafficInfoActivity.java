/*
 * Shows a map with the user's own position marker and nearby traffic reports as coloured markers,
 * each with a bubble view that starts hidden. onCreate picks the zoom and the position, then posts
 * 1002 to handler. That position comes from ReportTrafficActivity.sendGeo when the "SendTraffic"
 * extra is "true"; otherwise it comes from saved preferences, which locationHandler re-reads every
 * minute. handler reverse-geocodes the position into the title and requests nearby traffic.
 * reqNearbyTraffic parses the reply into dataList and rebuilds the overlays through addOverlay. A
 * long drag, the city popup and the composer buttons start the same lookups for other points, all
 * sharing geo, dataList, overlays and mLocationOverlay.
 */
package com.sina.aiditu.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanbelia.view.Path2AnimView;
import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.core.OverlayItem;
import com.sydedex.mapapi.map.MapController;
import com.sydedex.mapapi.map.MapView;
import com.sydedex.mapapi.map.Overlay;
import com.sina.aiditu.CustomTitleMapActivity;
import com.sina.aiditu.LanbeliaApplication;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.TrafficInfoBean;
import com.sina.aiditu.network2.JsonParser;
import com.sina.aiditu.network2.RequestInterface;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.overlay.DataItemizedOverlay;
import com.sina.aiditu.overlay.MyTrafficOverlay;
import com.sina.aiditu.parser.JsonAssetsParser;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.utils.SharedPreferencesUtil;
import com.sina.aiditu.view.LeftListPopup;
import com.sina.aiditu.view.TrafficInfoOverlayView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * homeButton, iconView, progressBar and titleLinearLayout are not declared here, so they come from
 * CustomTitleMapActivity.
 */
public class TrafficInfoActivity extends CustomTitleMapActivity {
	protected static final String TAG = "TrafficInfoActivity";
	/**
	 * Map point under the middle of the display; it is recomputed after a long drag and its
	 * coordinates are sent for reverse geocoding.
	 */
	GeoPoint centerPoint;
	
	
	/** 地图显示的区域 */
	MapView mapView;

	/** 地图显示的初始级别 */
	int zoomLevel = 11;

	/** 要显示的Overlay层array */
	List<Overlay> overlays;

	/** 定位时的标记图标 */
	private MyTrafficOverlay mLocationOverlay; // 用于显示我们当前的位置

	/** 总屏幕宽度 */
	int screenWidth;
	/** 总屏幕高度 */
	int screenHeight;

	/** 包含3个按钮的弹出框view的容器 */
	LinearLayout pathLinear;

	/** 地图缩放管理 */
	private MapController mMapController;
	
	/** 地理位置信息 */
	GeoPoint geo;

	/**
	 * Value of the "SendTraffic" extra; only the exact string "true" selects zoom 16, sendGeo as
	 * position, no own marker, no minute refresh and showing the bubble that matches geo.
	 */
	String sendFlag;

	/** 城市选择导航条 */
	private LeftListPopup leftListPopup;
	/**
	 * Filled by the loadProvince callback and handed to the city popup.
	 */
	ArrayList<JsonAssetsParser.ProvinceBean> proList = null;
	/** 选择城市的Str */
	String mTitlePopupStr;
	/** 读取保存的定位坐标 */
	private SharedPreferencesUtil sPU;
	/** isChick: 路况覆盖物当前是否显示 */
	boolean isTitleMenu,isChick = true;
	/**
	 * Pixel positions of the last touch down and up, compared in the touch listener to measure a
	 * drag.
	 */
	int downX = 0;
	int downY = 0;	
	int upX = 0;
	int upY= 0;
	
	/**
	 * Extra key sent to ReportTrafficActivity with the value "home".
	 */
	public static final String INTENT_TRAFFIC = "intent_traffic";
	/**
	 * Last nearby-traffic result, possibly null; kept so that switching the traffic overlays back
	 * on can rebuild them without a new request.
	 */
	ArrayList<TrafficInfoBean> dataList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_traffic_info);
		
		iconView.setVisibility(View.GONE);
		setCustomTitleText("路况信息");
		isTitleMenu =false;

		mapView = (MapView) findViewById(R.id.gas_station_mapview);
		// Half of the display width and height is later used as the pixel for the map centre.
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		Log.e("screenWidth = " + screenWidth + ",screenHeight = "
				+ screenHeight);

		pathLinear = (LinearLayout) findViewById(R.id.park_path_linear);
		Path2AnimView pathView = new Path2AnimView(TrafficInfoActivity.this);
		pathView.setChildComposerBg(new byte[] { 0, 0, 1 }, null, null,
				getResources().getDrawable(R.drawable.composer_traffic_3));
		pathView.setOnComposerButtonListener(composerButtonListener);
		pathLinear.addView(pathView);
		
		///////若是发路况后开启此页面，地图的缩放级别为16级
		sendFlag = getIntent().getStringExtra("SendTraffic");	
		mMapController = mapView.getController();
		// Zoom 16 after reporting traffic, otherwise the default 11; onClick reuses zoomLevel to
		// reset the zoom.
		if ("true".equals(sendFlag)) {
			zoomLevel = 16;
		}
		mMapController.setZoom(zoomLevel);
		mapView.setTraffic(true);
		
		// 读取保存的位置
		sPU = SharedPreferencesUtil.getInstance(TrafficInfoActivity.this);
		
		if ("true".equals(sendFlag)) {
			// Takes the point that ReportTrafficActivity keeps in a static field, so this screen
			// centres on the report just sent.
			geo = ReportTrafficActivity.sendGeo;
			Log.e("1111新的GPS：" + geo);
			Log.e("新的GPS：" + ReportTrafficActivity.sendGeo);
		} else {
			// A fresh Message has what 0, so locationHandler keeps rescheduling itself every
			// minute; onResume checks for what 0 to avoid a second loop.
			locationHandler.sendMessageDelayed(new Message(), 60 * 1000);
			geo = new GeoPoint(sPU.getLat(), sPU.getLong()); // 取上次保存值
			Log.e("2222新的GPS：" + geo);
		}	
		
		// Starting value only; the touch listener overwrites it after a drag.
		centerPoint = mapView.getProjection().fromPixels(
                screenWidth/2,
                screenHeight/2);

		mLocationOverlay = new MyTrafficOverlay(TrafficInfoActivity.this,
				geo, R.drawable.bmp_mylocation_point);
		overlays = mapView.getOverlays();
		// The own-position marker is left off when opened after reporting.
		if (!"true".equals(sendFlag)) {
			overlays.add(mLocationOverlay);
		}
		homeButton.setOnClickListener(this);
		
		
		// What 1002 starts the first reverse geocoding and the first traffic request for geo.
		handler.sendMessage(Message.obtain(handler, 1002));
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only down and up are used; moves in between are ignored, so only the straight
				// distance from start to end counts.
				switch (event.getAction()) {  
	            case MotionEvent.ACTION_DOWN:
	            	downX = (int) event.getX();
	            	downY = (int) event.getY();
	            	Log.e("ACTION_DOWN");
	                break;  
	            case MotionEvent.ACTION_UP:
	            	Log.e("ACTION_UP");
	            	upX = (int)event.getX();
	            	upY = (int)event.getY();
	            	/**
	                 * 判断是否发生安全距离150 move
	                 */
	            	double move = Math.sqrt((downX - upX) * (downX - upX) + (downY - upY) * (downY - upY));
            		Log.e("onTouch","move = " + move);
            		// geo is checked for null here; the lookup itself uses the new map centre, not
            		// geo.
            		if (move > 150&&geo!=null) {
            			centerPoint = mapView.getProjection()
    					.fromPixels(
                                screenWidth/2, screenHeight/2);
					Log.e("centerPoint.getlongLatitudeE6()"
							+ centerPoint.getlongLatitudeE6()/1E6);
					Log.e("centerPoint.getlongLongitudeE6()"
							+ centerPoint.getlongLongitudeE6()/1E6);
					String strGeoP = centerPoint.getlongLatitudeE6()/1E6
							+ ","
							+ centerPoint.getlongLongitudeE6()/1E6;
					// Only the title city is updated after a drag; no traffic request is sent for
					// the new centre.
					new GetAdressAsyncTask().execute(strGeoP);
            		}
            		
	                // ACTION_UP falls through into default, which only breaks.
	                default:
	                    break;  
	                }  
				// Returning false leaves the event to the map, so panning and zooming still work.
				return false;
			}
		});
	}	


	@Override
	public void onClick(View v) {
		super.onClick(v);
		int curId = v.getId();
		switch (curId) {
		case R.id.gas_station_button_location:
			Log.i("定位");
			// Resets the zoom and posts 1002; the map only animates back to geo when opened after
			// reporting.
			mMapController.setZoom(zoomLevel);
			handler.sendMessage(Message.obtain(handler,1002));
			
			break;
		case R.id.button_title_home:
			// A new popup is built on each click, before the province list is loaded.
			leftListPopup = new LeftListPopup(TrafficInfoActivity.this, titleLinearLayout);
			
			progressBar.setVisibility(View.VISIBLE);
			// The button stays disabled until the callback runs, so a second click cannot start
			// another load meanwhile.
			homeButton.setEnabled(false);
			JsonAssetsParser.getInstance().loadProvince(TrafficInfoActivity.this,
					new JsonAssetsParser.IAssetsDataCallback() {
						@Override
						public boolean callback(
								ArrayList<JsonAssetsParser.ProvinceBean> callbackList) {

							proList = callbackList;
							progressBar.setVisibility(View.GONE);
							homeButton.setEnabled(true);
							// The list is set only while the adapter is still empty.
							if (leftListPopup.mPopupAdapter.getCount() == 0) {
								leftListPopup.setData(proList);
							}

							leftListPopup.setOnPopupTitleListener(new LeftListPopup.OnPopupTitleListener() {
										@Override
										public void onPopupItemClick(
												String titlePopupStr, int pos) {
											// Kept so that CoordinateAsyncTask can put the chosen
											// name on the title button once coordinates arrive.
											mTitlePopupStr = titlePopupStr;
											new CoordinateAsyncTask()
													.execute(titlePopupStr);
										}

										@Override
										public void onPopupDismiss() {
											Log.e("onPopupDismiss");
										}
									});

							// The same click either closes an open popup or shows it.
							if (leftListPopup.isShowing()) {
								leftListPopup.dismiss();
							} else {
								leftListPopup.show();
							}
							return false;
						}
					});
			break;
		default:
			break;
		}
	}
	
	

	/**
	 * 每分钟刷新地图上的当前位置标记
	 */
	Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message reloads the saved position into geo and replaces the marker; handler
			// later uses this geo for 1002 and 1003.
			geo = new GeoPoint(sPU.getLat(), sPU.getLong());
			Log.e("--------实时的GPS：" + geo + "----------");
			overlays.remove(mLocationOverlay);// 移除上次标记
			mLocationOverlay = new MyTrafficOverlay(
					TrafficInfoActivity.this, geo, R.drawable.bmp_mylocation_point);
			overlays.add(mLocationOverlay);// 重新添加定位标记到界面
			
			// What 100 comes from onPause and refreshes once without scheduling the next run; any
			// other what continues the minute loop.
			if (msg.what != 100) {
				locationHandler.sendMessageDelayed(new Message(), 60 * 1000);
			}
		}
	};
	/**
	 * 包含3个按钮的弹出框view监听
	 */
	Path2AnimView.ComposerButtonListener composerButtonListener = new Path2AnimView.ComposerButtonListener() {

		@Override
		public boolean onComposerClick(View v) {
			int curId = v.getId();
			switch (curId) {
			case R.id.composer_button_1:
				// Recentres on geo and reloads nearby traffic.
				handler.sendMessage(Message.obtain(handler,1003));
				break;
			case R.id.composer_button_2:	
				Intent intent = new Intent();
				intent.putExtra(INTENT_TRAFFIC, "home");
				intent.setClass(TrafficInfoActivity.this, ReportTrafficActivity.class);
				startActivity(intent);
				break;
			case R.id.composer_button_3:
				// Switching off removes all bubble views and overlays. Switching on re-adds the
				// own marker, even when opened after reporting, and rebuilds the traffic markers
				// from dataList when one exists.
				if (isChick) {
					mapView.removeAllViews();
					overlays.clear();
					isChick = false;
				} else {
					overlays.add(mLocationOverlay);	
					if (dataList!= null) {
						addOverlay(dataList);
					}
					isChick = true;
				}
				
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// geo is dereferenced unguarded for both 1002 and 1003, so it must be set before a
			// message arrives.
			String strGeoP = (geo.getlongLatitudeE6()/1E6)
					+ ","
					+ (geo.getlongLongitudeE6()/1E6);
				new GetAdressAsyncTask().execute(strGeoP);
				// 1002 animates only when opened after reporting, while 1003 always animates;
				// otherwise both store the position in LanbeliaApplication and send the same
				// traffic request.
				if (msg.what == 1002) {
					if ("true".equals(sendFlag)) {
						mMapController.animateTo(geo);
					}
					Log.e("geo: " + geo.toString());

					
					LanbeliaApplication.lon = geo.getLongitudeE6()/1E6;
					LanbeliaApplication.lat = geo.getLatitudeE6()/1E6;
					double lng = LanbeliaApplication.lon;
					double lat = LanbeliaApplication.lat;
					
					Log.e("lng = "+ lng + "lat =" + lat);
					
					RequestSender.sendNearbyTraffic(lng, lat, 1, 20, "5000", 
							TrafficInfoActivity.this, reqNearbyTraffic);
				} else if (1003 == msg.what) {
					Log.e("再次定位");
					mMapController.animateTo(geo);
					Log.e("geo: " + geo.toString());
					
					LanbeliaApplication.lon = geo.getLongitudeE6()/1E6;
					LanbeliaApplication.lat = geo.getLatitudeE6()/1E6;
					double lng = LanbeliaApplication.lon;
					double lat = LanbeliaApplication.lat;
					
					Log.e("lng = "+ lng + "lat =" + lat);
					
					RequestSender.sendNearbyTraffic(lng, lat, 1, 20, "5000", 
							TrafficInfoActivity.this, reqNearbyTraffic);
				}
			};
	};
	
	RequestInterface reqNearbyTraffic = new RequestInterface(){
		
		@Override
		public void reciveMessage(String requestURL, Object result) {
			dataList = (ArrayList<TrafficInfoBean>) result;
			// An empty or null result shows a toast but still clears the map, so old traffic
			// markers disappear and only the own marker remains.
			if (dataList == null || dataList.size() == 0) {
				Toast.makeText(TrafficInfoActivity.this, "最近周边没有人发布路况", Toast.LENGTH_SHORT).show();
			}
			mapView.removeAllViews();
			overlays.clear();
			// The own marker is re-added here even when opened after reporting.
			overlays.add(mLocationOverlay);	
			if (mapView != null && TrafficInfoActivity.this != null) {
				addOverlay(dataList);
			}
		}

		@Override
		public Object receiveData(String requestURL, String dataJSON) {
			ArrayList<TrafficInfoBean> beanList = null;
			// Only replies to the nearby-traffic endpoint are parsed. Any other request URL, or a
			// JSONException, returns null, which reciveMessage treats like an empty result.
			if (requestURL.equals("http://lbs-api.example/lbs/api/get.php?api=get_nearby_traffic")) {
				try {
					beanList = JsonParser.getNearbyTrafficList(dataJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return beanList;
		}
	};

	/**
	 * Builds one itemized overlay holding a marker per bean, and adds each bean's bubble view
	 * straight to mapView.
	 */
	private void addOverlay(ArrayList<TrafficInfoBean> beanList) {
		
		Drawable icon_green = getResources().getDrawable(R.drawable.traffic_green_icon);
		Drawable icon_yellow = getResources().getDrawable(R.drawable.traffic_yellow_icon);
		Drawable icon_red = getResources().getDrawable(R.drawable.traffic_red_icon);
		
		// icon_red is passed as the overlay's own marker; the red icon's size also drives the
		// bubble offset below.
		DataItemizedOverlay<TrafficInfoOverlayView> mark = new DataItemizedOverlay<TrafficInfoOverlayView>(icon_red,this) {
			@Override
			public void updateViewWithInfo(
					TrafficInfoOverlayView pop) {
				Log.i(TAG,"top ... pop: "+ pop.trafficInfoBean.toString());
			}
		};
		mark.isShowAlone = true;
		
		// A null or empty list leaves mark empty, so nothing is added to overlays.
		if (beanList != null && beanList.size()> 0) {
			for (TrafficInfoBean bean : beanList) {
				// 用MapView.LayoutParams实例化气泡布局参数对象
				TrafficInfoOverlayView tipView = new TrafficInfoOverlayView(
						TrafficInfoActivity.this, bean);
				Log.i(TAG,"bean:" + bean.toString());
				// Degrees become micro-degrees, e.g. 39.9 gives 39900000; the cast truncates, so
				// the point equals geo only if both truncate to the same integers.
				GeoPoint point = new GeoPoint((int) (bean.lat * 1E6),
						(int)(bean.lon * 1E6));
				
				com.sydedex.mapapi.map.MapView.LayoutParams params = new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, point,
						MapView.LayoutParams.BOTTOM_CENTER);
				// 实现气泡中心点与 point 重合
				params.x = (int) (params.x - icon_red.getIntrinsicWidth() * 0.5);
				params.y = params.y - icon_red.getIntrinsicHeight() + 20; // 控制气泡偏移量
				mapView.addView(tipView, params);
				Log.e("point ="+point+"    geo =" +geo);
				// After reporting, only the bubble at exactly the reported point starts visible;
				// all others start hidden.
				if ("true".equals(sendFlag)&&point.equals(geo)) {
					tipView.setVisibility(View.VISIBLE);
				} else {
					tipView.setVisibility(View.GONE);
				}
				OverlayItem item = new OverlayItem(point, null, null);
				//0--red 1-- yellow 2-- green
				if (bean.level.equals("2")) {
					item.setMarker(icon_green);
				}
				else if(bean.level.equals("1")){
					item.setMarker(icon_yellow);
				}
				else if( bean.level.equals("0")){
					item.setMarker(icon_red);
				}
				if (item != null && tipView != null) {
					mark.addOverlayItemAndInfos(item, tipView);
				}
			}
		}
		
		// An empty overlay is not added.
		if (mark.size() > 0) {
			overlays.add(mark);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the minute loop after onPause stopped it, unless a what-0 message is already
		// queued or the screen was opened after reporting.
		if (!"true".equals(sendFlag) && !locationHandler.hasMessages(0)) {
			locationHandler.sendMessageDelayed(new Message(), 60 * 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("onPause");
		// Drops the pending refresh and sends what 100, so the marker is refreshed one last time
		// and the minute loop stops; onResume starts it again.
		locationHandler.removeMessages(0);
		locationHandler.sendEmptyMessage(100);
	}
	
	/**
	 * 根据城市获得相应的经纬度
	 * 
	 */
	class CoordinateAsyncTask extends AsyncTask<String, Object, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			String address = null;
			try {
				address = URLEncoder.encode(params[0], "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String output = "csv";
			String key = "abc";
			// Builds a geocoding request that returns CSV for the URL-encoded city name.
			String url = String.format(
					"http://maps.google.com/maps/geo?q=%s&output=%s&key=%s",
					address, output, key);

			URL myURL = null;
			try {
				myURL = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			URLConnection httpsConn;
			InputStreamReader insr = null;
			try {
				httpsConn = myURL.openConnection();
				if (httpsConn != null) {
					insr = new InputStreamReader(
							httpsConn.getInputStream(), "UTF-8");

					BufferedReader br = new BufferedReader(insr);
					String data = null;
					// Only the first line of the CSV reply is read. It is accepted only when the
					// first field is "200" and all four fields are there; onPostExecute reads
					// latitude from field 2 and longitude from field 3.
					if ((data = br.readLine()) != null) {
						insr.close();
						System.out.println(data);
						String[] ss = data.split(",");
						if (ss.length > 3 && "200".equals(ss[0])) {
							return ss;
						} else {
							return null;
						}
					}
					insr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A read that fails still releases the connection's stream.
				try {
					if (insr != null)
						insr.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Null means the request failed or the reply did not start with status 200.
			if (result != null) {
				homeButton.setText(mTitlePopupStr);
				double latitude = Double.valueOf(result[2]);
				double longitude = Double.valueOf(result[3]);
				Log.e("LoglatStr[2] = " + result[2]+"-----LoglatStr[3] = " + result[3]);

				// This local geo shadows the field, so the own marker and later 1002 or 1003
				// messages keep the old position; only the view and the traffic list move to the
				// city.
				GeoPoint geo = new GeoPoint((int) (latitude * 1E6),
						(int) (longitude * 1E6));
				if (geo != null) {
					mapView.getController().animateTo(geo);
				}
				// Longitude is passed first, as in handler.
				RequestSender.sendNearbyTraffic(longitude, latitude, 1, 20, "5000", 
						TrafficInfoActivity.this, reqNearbyTraffic);
				Log.e("onPopupItemClick-----点击城市列表 = = " + mTitlePopupStr);
			}
		}
	}
	
	/**
	 * 根据经纬度解析当前位置信息
	 * 
	 */
	class GetAdressAsyncTask extends
			AsyncTask<String, Object, String> {
		// Stays an empty list when the reply has no results.
		String jsonStr = "[]";
		/**
		 * Stays null unless a locality component is found; that null is then returned and shown on
		 * the title button.
		 */
		String cityLong_name;
		@Override
		protected String doInBackground(String... params) {
			// The argument is "lat,lng" in degrees, as built by handler and the touch listener.
			String uriAPI = "http://maps.google.com/maps/api/geocode/json?latlng="
					+ params[0] + "&&language=zh&&sensor=true";
			Log.e("解析城市uriAPI = " + uriAPI);
			HttpGet httpRequest = new HttpGet(uriAPI);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpRequest);

			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (httpResponse == null) {
				// With no response, an empty string is returned, which clears the title.
				return "";
			}
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult;
				try {
					strResult = EntityUtils.toString(httpResponse.getEntity());

					JSONObject jsonObject = new JSONObject(strResult);
					String results = jsonObject.getString("results");
					JSONArray array = new JSONArray(results);
					int len = array.length();
					for (int i = 0; i < len; i++) {
					JSONObject obj = array.optJSONObject(i);
						// Only the first result's address components are kept; later results are
						// skipped.
						if (i == 0) {
							jsonStr = obj.getString("address_components");
						}
					}
					Log.e("jsonStr = " + jsonStr);
					JSONArray arrays = new JSONArray(jsonStr);
					int dlen = arrays.length();
					
					for (int i = 0; i < dlen; i++) {
						JSONObject dobj = arrays.optJSONObject(i);
						String typs = dobj.getString("types");
						Log.e("解析出来type" + typs);
						String cityShort_name;
						// The types array is compared as raw JSON text, so only exactly
						// ["locality","political"] matches, and the last matching component wins.
						if (typs.equals("[\"locality\",\"political\"]")) {
							cityLong_name = dobj.getString("long_name");
							cityShort_name = dobj.getString("short_name");
							Log.e("解析城市名 = " + cityLong_name + "-----"
									+ cityShort_name);
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return cityLong_name;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("城市的名称 = " + result);
			// Whatever doInBackground returned (a city name, empty or null) replaces the title
			// text.
			homeButton.setText(result);
		}
	}

}
