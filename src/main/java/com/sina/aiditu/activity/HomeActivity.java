/*
 * Home screen that routes each of six buttons to a feature screen and keeps the device position up
 * to date. Five of the buttons show a one-time help screen first. On creation it seeds a stored
 * fallback position, warns when counted data use passes the set limit, and sends a version check
 * whose reply may offer an update link in a dialog. It also plays the welcome animation and starts
 * location updates. Each fix is stored in micro-degrees and in the static geoLat/geoLng, then
 * reverse-geocoded off the main thread into a city-plus-road string that is saved as the address;
 * updates stop in onDestroy.
 */
package com.sina.aiditu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sydedex.cn.apis.location.LocationListenerProxy;
import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.location.LocationManagerProxy;
import com.sina.aiditu.LanbeliaApplication;
import com.sina.aiditu.R;
import com.sina.aiditu.network2.RequestInterface;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.utils.SettingSharePreference;
import com.sina.aiditu.utils.SharedPreferencesUtil;

import java.io.IOException;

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

public class HomeActivity extends Activity implements View.OnClickListener,
		LocationListener {
	Button buttonGasStation;
	RelativeLayout home;
	RelativeLayout homewelcome;
	Button buttonPark;
	Button buttonTrafficInformation;
	Button buttonReportTraffic;
	Button buttonSearchPark;
	Button buttonMore;
	private SharedPreferences sharePref;
	String verson;
	private LocationManagerProxy locationManager = null;
	private LocationListenerProxy mLocationListener = null;
	/**
	 * Location updates are requested at most every 60 000 ms (60 × 1000), and the zero minimum
	 * distance means no movement is needed between them.
	 */
	private static final long mLocationUpdateMinTime = 60 * 1000;
	private static final float mLocationUpdateMinDistance = 0;
	/**
	 * Latest fix in degrees, public and static so other classes can read it; both stay null until
	 * the first onLocationChanged.
	 */
	public static Double geoLat, geoLng;
	private SharedPreferencesUtil sPU;
	private static final String share_fileName = "park_tool.xml";
	/**
	 * Key read from park_tool.xml in onResume; when it is absent the value counts as true.
	 */
	private static final String IS_STOP = "isStop";
	private Handler handler = new Handler();
	ImageView homewePoint;
	GeoPoint geo;
	private Animation anima, anima2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_home);
		
		sPU = SharedPreferencesUtil.getInstance(HomeActivity.this);
		// Positions are stored as integer micro-degrees (degrees × 1 000 000). A stored latitude
		// of 0 is taken as unset and replaced by a fixed fallback pair, so readers get a position
		// before the first fix.
		if (sPU.getLat() == 0) {
			sPU.setLat(39987152);
			sPU.setLong(116334297);
		}

		int gprs = SettingSharePreference.getGPRS(this);
		int limit = SettingSharePreference.getLIMIT(this);
		buttonGasStation = (Button) findViewById(R.id.home_activity_button_gas_station);
		home = (RelativeLayout) findViewById(R.id.home_background);
		homewePoint = (ImageView) findViewById(R.id.home_point);
		homewelcome = (RelativeLayout) findViewById(R.id.relativelayout_home_welcome);
		buttonPark = (Button) findViewById(R.id.home_activity_button_park);
		buttonTrafficInformation = (Button) findViewById(R.id.home_activity_button_traffic_information);
		buttonReportTraffic = (Button) findViewById(R.id.home_activity_button_report_traffic);
		buttonSearchPark = (Button) findViewById(R.id.home_activity_button_search_park);
		buttonMore = (Button) findViewById(R.id.home_activity_button_more);
		buttonGasStation.setOnClickListener(this);
		buttonPark.setOnClickListener(this);
		buttonTrafficInformation.setOnClickListener(this);
		buttonReportTraffic.setOnClickListener(this);
		buttonSearchPark.setOnClickListener(this);
		buttonMore.setOnClickListener(this);
		// gprs is compared against limit scaled by 1024 × 1024 in long arithmetic, so a large
		// limit cannot overflow int. For example, limit 10 triggers the toast once gprs reaches 10
		// 485 760; a limit of 0 turns the warning off.
		if (gprs >= limit * 1024L * 1024 && limit != 0) {
			Toast.makeText(this, "您的流量已经超过限制的流量数", Toast.LENGTH_LONG).show();
		}
		verson=sPU.getVerson();
		Log.e("verson = "+verson);
		// The reply comes back through reqPublishInterface, which may show an update dialog.
		RequestSender.sendVerson("15", verson, this, reqPublishInterface);
		sharePref = getSharedPreferences(share_fileName, MODE_PRIVATE);
		
		anima= AnimationUtils.loadAnimation(HomeActivity.this,R.anim.home_anima);
		anima2= AnimationUtils.loadAnimation(HomeActivity.this,R.anim.home_anima_two);
		// anima plays first, and its listener then puts anima2 on the same view, so the two run
		// one after the other.
		homewePoint.setAnimation(anima);
		anima.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				homewePoint.setAnimation(anima2);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
		});
        homewePoint.setVisibility(View.VISIBLE);
		// The welcome overlay covers the home screen for 1800 ms after creation and is then
		// removed from layout.
		handler.postDelayed(new Runnable() {
			public void run() {
				homewelcome.setVisibility(View.GONE);
			}

		}, 1800);

		// The manager must exist before enableMyLocation, which wraps it in the listener proxy.
		locationManager = LocationManagerProxy.getInstance(this,
				getResources().getString(R.string.maps_api_key));
		enableMyLocation();

	}

	@Override
	public void onClick(View v) {
		int curId = v.getId();
		Intent intent = new Intent();
		switch (curId) {
		case R.id.home_activity_button_gas_station:
			// Each feature button except More checks its own help flag. The first tap clears the
			// flag and opens HelpActivity with a type from 1 to 5 naming the feature; later taps
			// open the feature itself.
			if (sPU.getHelp1().equals("true")) {
				sPU.setHelp1("false");
				intent.putExtra("type", 1);
				intent.setClass(this, HelpActivity.class);
			} else {
				intent.setClass(this, GasStationActivity.class);
			}

			break;
		case R.id.home_activity_button_park: // ParkActivity
			if (sPU.getHelp2().equals("true")) {
				sPU.setHelp2("false");
				intent.putExtra("type", 2);
				intent.setClass(this, HelpActivity.class);
			} else {
				intent.setClass(this, ParkActivity.class);
			}
			break;
		case R.id.home_activity_button_traffic_information:// TrafficInfoActivity
			if (sPU.getHelp3().equals("true")) {
				sPU.setHelp3("false");
				intent.putExtra("type", 3);
				intent.setClass(this, HelpActivity.class);
			} else {
				intent.setClass(this, TrafficInfoActivity.class);
			}
			break;
		case R.id.home_activity_button_report_traffic:// ReportTrafficActivity
			if (sPU.getHelp4().equals("true")) {
				sPU.setHelp4("false");
				intent.putExtra("type", 4);
				intent.setClass(this, HelpActivity.class);
			} else {
				// Marks this launch with intent_traffic = "home" for ReportTrafficActivity.
				intent.putExtra("intent_traffic", "home");
				intent.setClass(this, ReportTrafficActivity.class);
			}
			break;
		case R.id.home_activity_button_search_park:// ParkCountDownActivity

			if (sPU.getHelp5().equals("true")) {
				sPU.setHelp5("false");
				intent.putExtra("type", 5);
				intent.setClass(this, HelpActivity.class);
			} else {
				intent.setClass(this, ParkCountDownActivity.class);
			}
			break;
		case R.id.home_activity_button_more:// MoreActivity
			intent.setClass(this, MoreActivity.class);
			break;
		}
		startActivity(intent);
	}

	/**
	 * 启动定位，开始获取位置信息。
	 */
	public boolean enableMyLocation() {
		// Starts listening only when no listener exists, so repeated calls keep a single listener.
		// The result is true when already listening, otherwise whatever startListening reports.
		boolean result = true;
		if (mLocationListener == null) {
			mLocationListener = new LocationListenerProxy(locationManager);
			result = mLocationListener.startListening(this,
					mLocationUpdateMinTime, mLocationUpdateMinDistance);
		}
		return result;
	}

	/**
	 * 关闭定位。
	 */
	public void disableMyLocation() {
		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}
		// Clearing the reference lets a later enableMyLocation create and start a new listener.
		mLocationListener = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates so this activity receives no further fixes once destroyed.
		disableMyLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume so the search-park button shows the current stored state: a
		// stored false gives button_home_button4, while true or no value gives
		// button_home_button2.
		boolean isStop = sharePref.getBoolean(IS_STOP, true);
		if (!isStop) {
			buttonSearchPark.setBackgroundResource(R.drawable.button_home_button4);
		} else {
			buttonSearchPark.setBackgroundResource(R.drawable.button_home_button2);
		}

	}

	@Override
	public void onLocationChanged(final Location location) {
		if (location != null) {
			// 获取位置信息;

			geoLat = location.getLatitude();
			geoLng = location.getLongitude();
			// Degrees are stored as truncated micro-degrees; for example, latitude 39.9871525
			// becomes 39987152.
			sPU.setLat((int) (geoLat * 1E6));
			sPU.setLong((int) (geoLng * 1E6));
			geo = new GeoPoint((int) (geoLat * 1E6), (int) (geoLng * 1E6));
			Log.e("定位成功:(" + geoLng + "," + geoLat + ")");
			// The "lat,lng" text, such as "39.987152,116.334297", becomes the latlng query of the
			// geocoding request.
			String strGeoP = geoLat + "," + geoLng;
			new GetAdressAsyncTask().execute(new String[] { strGeoP });
		}
	}
	/**
	 * Callback pair for the version request. receiveData parses the reply and reciveMessage acts
	 * on a result; both ignore any other request URL.
	 */
	RequestInterface reqPublishInterface = new RequestInterface() {

		@Override
		public Object receiveData(String requestURL, String dataJSON) {
			if (requestURL
					.equals("http://photo.auto.portal.example/interface/iphone/iphoto/ad_update.php?")) {
				try {
					JSONObject json = new JSONObject(dataJSON);
					// optString yields "" for a missing key, so absent fields become empty strings
					// rather than errors; invalid JSON makes this method return null.
					String update = json.optString("update");
					String url = json.optString("url");
					String txt = json.optString("txt");
					return new String[] { update, url, txt };
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void reciveMessage(String requestURL, Object result) {
			if (requestURL
					.equals("http://photo.auto.portal.example/interface/iphone/iphoto/ad_update.php?")) {
				final String[] strArr = (String[]) result;
				Log.e("update = " + strArr[0] + "  url = " + strArr[1]
						+ "  txt = " + strArr[2]);
				// Only an update flag of exactly "1" shows the dialog. Confirming opens the
				// returned url with a VIEW intent, and cancelling just closes the dialog.
				if ("1".equals(strArr[0])) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							HomeActivity.this);

					builder.setMessage(strArr[2]).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											"android.intent.action.VIEW", Uri
													.parse(strArr[1]));
									intent.addFlags(0);
									startActivity(intent);

								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}

			}
		}
	};

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extra) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			LanbeliaApplication.exit(this);
			break;
		default:
			break;
		}
		// Returning false leaves every key, Back included, unconsumed, even after
		// LanbeliaApplication.exit has been called.
		return false;
	}

	/**
	 * Reverse-geocodes one "lat,lng" string on a background thread, then stores the city name
	 * followed by the road name as the address on the UI thread.
	 */
	class GetAdressAsyncTask extends AsyncTask<String, Object, String> {
		String cityLong_name;
		String roadLong_name;
		// Stays an empty list when the reply has no results.
		String jsonStr = "[]";

		@Override
		protected String doInBackground(String... params) {
			String uriAPI = "http://maps.google.com/maps/api/geocode/json?latlng="
					+ params[0] + "&&language=zh&&sensor=true";
			Log.e("解析城市uriAPI = " + uriAPI);

			HttpResponse httpResponse = null;
			HttpGet httpRequest = new HttpGet(uriAPI);
			try {
				httpResponse = new DefaultHttpClient().execute(httpRequest);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// A failed request leaves httpResponse null and yields an empty address.
			if (httpResponse == null) {
				return "";
			} else {
				/** 判断是否请求成功 **/
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					try {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						JSONObject jsons = new JSONObject(strResult);
						String results = jsons.getString("results");

						JSONArray olist = new JSONArray(results);
						int olen = olist.length();
						// Only the first result's address_components is kept; later results are
						// skipped.
						for (int j = 0; j < olen; j++) {
							JSONObject json_info = olist.optJSONObject(j);
							if (j == 0) {
								jsonStr = json_info
										.getString("address_components");
							}
						}
						Log.e("jsonStr = " + jsonStr);
						JSONArray list = new JSONArray(jsonStr);
						int len = list.length();
						for (int i = 0; i < len; i++) {
							JSONObject json_obj = list.optJSONObject(i);
							String types = json_obj.getString("types");
							Log.e("解析出来type" + types);
							// types is matched as its exact JSON text. Only a component typed
							// exactly locality then political counts as the city, and only one
							// typed exactly route counts as the road; if several match, the last
							// one wins.
							if (types.equals("[\"locality\",\"political\"]")) {
								cityLong_name = json_obj
										.getString("long_name");
								String cityShort_name = json_obj
										.getString("short_name");
								Log.e("解析城市名 = " + cityLong_name + "-----"
										+ cityShort_name);
							}
							if (types.equals("[\"route\"]")) {
								roadLong_name = json_obj.getString("long_name");
								String roadShort_name = json_obj
										.getString("short_name");
								Log.e("街道名 = " + roadLong_name + "-----"
										+ roadShort_name);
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
				// A missing city or road adds nothing.
				return (cityLong_name == null ? "" : cityLong_name)
						+ (roadLong_name == null ? "" : roadLong_name);
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("定位信息  = " + result);
			// Runs on the UI thread. An empty result is stored too when nothing was resolved,
			// replacing any earlier address.
			sPU.setAddress(result);
		}

	}
}
