/*
 * Lets the user report road traffic at a chosen map point and send it as a short Chinese sentence.
 * A draggable pin on the MapView sets gp, and each drop runs a background street lookup that fills
 * the road title and cityName. The compass widget and the checkbox set the direction titles, and
 * three buttons set trafficFlag. The send button asks for confirmation and then uploads through
 * RequestSender. When the stored token is "0", an OAuth task runs first and the report goes out
 * from onActivityResult once the binding screen returns OK; a camera photo saved to external
 * storage is attached when imagData is set.
 */
package com.sina.aiditu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbelia.view.CubeView;
import com.sydedex.cn.apis.location.GPSLocation;
import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.map.MapController;
import com.sydedex.mapapi.map.MapView;
import com.sydedex.mapapi.map.Projection;
import com.sydedex.mapapi.map.RouteMessageHandler;
import com.sydedex.mapapi.map.RouteOverlay;
import com.sina.aiditu.CustomTitleMapActivity;
import com.sina.aiditu.LanbeliaApplication;
import com.sina.aiditu.R;
import com.sina.aiditu.network.ItotemAsyncTask;
import com.sina.aiditu.network2.JsonParser;
import com.sina.aiditu.network2.RequestInterface;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.utils.DimensionPixelUtil;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.utils.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONException;

/**
 * 我要报路况类
 */
public class ReportTrafficActivity extends CustomTitleMapActivity implements RouteMessageHandler {
	protected static final String TAG = "ReportTrafficActivity";

	public static byte DIRECTION_CUR =0;
	/**
	 * Direction codes compared against the byte CubeView reports; changeDirection remaps them and
	 * changeUIDirection turns them into title text.
	 */
	public static final byte DIRECTION_EAST = 0;
	public static final byte DIRECTION_WEST = 1;
	public static final byte DIRECTION_SOUTH = 2;
	public static final byte DIRECTION_NORTH = 3;

	// 标题
	private TextView titleRoad;// 街道
	private TextView titleDirection1;// 方位1
	private TextView titleDirection2;// 方位2
	private CubeView cub;// 控制方位
	private TextView titleSituation;// 路况程度
	private Button green;// 畅通
	private Button yellow;// 缓慢
	private Button red;// 拥堵
	private Button send;// 发布
	private Button box;
	private TextView box2;
	private LinearLayout boxlinear;

	private MapView mapView;
	/**
	 * geo is the start point read from preferences; gp starts as the same object and is replaced
	 * on every pin move, and gp is the point actually reported.
	 */
	private GeoPoint geo;
	private GeoPoint gp;
	private MapController mMapController;
	protected static final int SENDTRAFFIC = 0X21;

	private Vibrator vibrator;
	ImageView pinmark;
	/**
	 * True shows start then end in the titles; false shows them swapped, as toggled by the
	 * checkbox views.
	 */
	private boolean isChick = true;
	private int zoomLevel = 16;
	private SharedPreferencesUtil sPU;
	/**
	 * Message 1002 is queued once from initData, so it runs after onCreate returns: it centres the
	 * map on geo, adds the pin anchored by its bottom centre at geo, and starts the first street
	 * lookup.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1002:
				mMapController.animateTo(geo);
				Log.e("geo: " + geo.toString());
				Log.e("`222222222");
				MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, geo, MapView.LayoutParams.BOTTOM_CENTER);
				mapView.addView(pinmark, params);
				getAndRefreshLocation(geo);
				break;
			}
		};
	};

	// 数据
	String trafficFlag = "2";

	/**
	 * Shared listener for the title camera button, the severity buttons, the checkbox views and
	 * the send button, dispatched by view id.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_title_image:
				/* 调用android的相机拍照 */
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intent, SENDTRAFFIC);
				break;
			// Each severity case shows the pressed drawable only on the chosen button and resets
			// the other two, so exactly one looks selected.
			case R.id.repor_ttraffic_right_green:
				green.setBackgroundResource(R.drawable.traffic_green_p);
				yellow.setBackgroundResource(R.drawable.traffic_yellow);
				red.setBackgroundResource(R.drawable.traffic_red);
				titleSituation.setText("畅通");
				titleSituation.setTextColor(getResources().getColor(R.color.color_green));
				trafficFlag = "2";
				break;
			case R.id.repor_ttraffic_right_yellow:
				green.setBackgroundResource(R.drawable.traffic_green);
				yellow.setBackgroundResource(R.drawable.traffic_yellow_p);
				red.setBackgroundResource(R.drawable.traffic_red);
				titleSituation.setText("缓慢");
				titleSituation.setTextColor(getResources().getColor(R.color.color_yellow));
				trafficFlag = "1";
				break;
			case R.id.repor_ttraffic_right_red:
				green.setBackgroundResource(R.drawable.traffic_green);
				yellow.setBackgroundResource(R.drawable.traffic_yellow);
				red.setBackgroundResource(R.drawable.traffic_red_p);
				titleSituation.setText("拥堵");
				titleSituation.setTextColor(getResources().getColor(R.color.color_red));
				trafficFlag = "0";
				break;
			case R.id.repor_ttraffic_bottom_box_linear:
			case R.id.repor_ttraffic_bottom_box:
			case R.id.repor_traffic_bottom_text:
				// Only the titles are swapped; start and end keep their values, so two toggles
				// restore the original order.
				if (isChick) {
					box.setBackgroundResource(R.drawable.report_check_tapped);
					isChick = false;
					titleDirection1.setText(end);
					titleDirection2.setText(start);
				} else {
					box.setBackgroundResource(R.drawable.report_check_bg);
					isChick = true;
					titleDirection1.setText(start);
					titleDirection2.setText(end);
				}
				break;
			case R.id.repor_ttraffic_bottom_send:
				// The placeholder is set when the pin is dropped and stays until a lookup result
				// with a "/" arrives, so sending waits for a road name.
				if (titleRoad.getText().equals("获取道路中...")) {
					Toast.makeText(ReportTrafficActivity.this, "正在获取道路信息", Toast.LENGTH_SHORT).show();

				} else {
					// For road R, titles 南 and 北 and severity 畅通 this gives "R从南向北非常畅通"; the same
					// text is reused by the retry in onActivityResult and by the share screen.
					mInformation = titleRoad.getText() + "从" + titleDirection1.getText() + "向"
							+ titleDirection2.getText() + "非常" + titleSituation.getText();
					builder.setMessage("您确认要发布：" + mInformation + "的路况信息吗？")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							})
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A stored token of "0" means no binding yet; the report is
									// not sent here but later, when the binding screen returns
									// RESULT_OK.
									if (spUtil.getSinaToken().equals("0")) {

										// 跳转到授权第一步
										OAuthSinaTask oAuthSinaTask = new OAuthSinaTask(ReportTrafficActivity.this);
										oAuthSinaTask.execute(new String[] { "sinaaiditu://sina" });

									} else {
										// E6 values are degrees times one million, so 39904200 /
										// 1000000.0 = 39.9042.
										Log.e("gp.getLongitudeE6()/1000000.0 = " + gp.getLongitudeE6() / 1000000.0
												+ "gp.getLatitudeE6()/1000000.0 = " + gp.getLatitudeE6() / 1000000.0);
										// imagData is set only after a photo was saved, so then
										// the saved JPEG path goes instead of an empty string.
										if (imagData == null) {
											RequestSender.sendReportTraffic(spUtil.getSinaUid(), mInformation, "",
													gp.getLongitudeE6() / 1000000.0, gp.getLatitudeE6() / 1000000.0,
													trafficFlag, ReportTrafficActivity.this, reqReportTraffic);
										} else {
											RequestSender.sendReportTraffic(spUtil.getSinaUid(), mInformation,
													"/sdcard/Sinaiditu/traffic_img.jpg", gp.getLongitudeE6() / 1000000.0,
													gp.getLatitudeE6() / 1000000.0, trafficFlag, ReportTrafficActivity.this,
													reqReportTraffic);
										}
									}

								}
							}).create().show();
				}
				break;
			}

		}
	};
	private SharedPreferencesUtil spUtil;
	private String mInformation;
	private byte[] imagData = null;

	/**
	 * 处理上传的JSON
	 */
	RequestInterface reqReportTraffic = new RequestInterface() {

		@Override
		public void reciveMessage(String requestURL, Object data) {
			Log.e("result11111111 = " + data);
			// Only the exact "succ" reply counts as success; an unreadable reply gives null. With
			// the "traffic" extra the screen closes, but the share screen is still started.
			if ("succ".equals(data)) {
				if("traffic".equals(strIntent)){
					finish();
				}
				Toast.makeText(ReportTrafficActivity.this, "路况发布成功!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(ReportTrafficActivity.this, ShareWeiboActivity.class);
				intent.putExtra("CITYNAME", cityName + " " + mInformation);
				// The share screen is started with the camera's request code, so its return is
				// handled in onActivityResult under SENDTRAFFIC.
				startActivityForResult(intent,SENDTRAFFIC);
			}
		}

		@Override
		public String receiveData(String requestURL, String json) {
			String result = null;
			Log.e("dataJSON2222222 = " + json);
			if (requestURL.equals("http://traffic-api.example/lbs/api/post.php?api=post_traffic")) {
				try {
					result = JsonParser.parseRepay(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.e("result2222222 = " + result);
			return result;
		}
	};
	String start;
	String end;
	/**
	 * Value of the "intent_traffic" extra; "traffic" makes a successful send close this screen.
	 */
	private String strIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_report_traffic);
		homeButton.setVisibility(View.INVISIBLE);
		buttonImage.setVisibility(View.VISIBLE);

		setCustomTitleText("我要报路况");
		spUtil = SharedPreferencesUtil.getInstance(this);
		// The left title button is sized to 49.5 by 39 dp, converted to pixels for this screen.
		int wb = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 49.5f, ReportTrafficActivity.this);
		int hb = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 39f, ReportTrafficActivity.this);
		RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(wb,hb);
		paramsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
		filterButton.setLayoutParams(paramsLeft);
		filterButton.setBackgroundResource(R.drawable.button_back_xml);
		buttonImage.setBackgroundResource(R.drawable.button_camera);
		strIntent = getIntent().getStringExtra("intent_traffic");
		sPU = SharedPreferencesUtil.getInstance(this);
		geo = new GeoPoint(sPU.getLat(), sPU.getLong());
		gp = geo;
		initView();
		initData();
		setListener();
		builder = new AlertDialog.Builder(this);
	}

	private void initView() {
		titleRoad = (TextView) findViewById(R.id.repor_ttraffic_title_road);
		titleDirection1 = (TextView) findViewById(R.id.repor_ttraffic_title_direction1);
		titleDirection2 = (TextView) findViewById(R.id.repor_ttraffic_title_direction2);
		cub = (CubeView) this.findViewById(R.id.rotate_image_compass);
		// With direction still DIRECTION_NORTH, the titles start as 南 then 北; this must follow the
		// lookup of both direction TextViews.
		changeUIDirection(direction);
		cub.setOnDirectionChangeListener(new CubeView.OnDirectionChangedListener() {

			@Override
			public void onDirectionChange(byte directionPointing, String corName) {
				Log.i(TAG, "direction=" + directionPointing + ",name=" + corName);
				// The reported direction code is remapped in changeDirection before the titles
				// change; corName is not used.
				changeDirection(directionPointing, corName);
			}

		});
		titleSituation = (TextView) findViewById(R.id.repor_ttraffic_title_situation);
		green = (Button) findViewById(R.id.repor_ttraffic_right_green);
		yellow = (Button) findViewById(R.id.repor_ttraffic_right_yellow);
		red = (Button) findViewById(R.id.repor_ttraffic_right_red);
		send = (Button) findViewById(R.id.repor_ttraffic_bottom_send);
		box = (Button) findViewById(R.id.repor_ttraffic_bottom_box);
		box2 = (TextView) findViewById(R.id.repor_traffic_bottom_text);
		boxlinear = (LinearLayout) findViewById(R.id.repor_ttraffic_bottom_box_linear);
		// The row layout gets its listener here, and the other views get theirs in setListener.
		boxlinear.setOnClickListener(onClick);

		mapView = (MapView) this.findViewById(R.id.gas_station_mapview);

		// The pin is a plain ImageView placed as a MapView child in handler 1002, so it can be
		// moved with a touch listener rather than as an overlay.
		final Drawable tempDraw = getResources().getDrawable(R.drawable.bmp_mylocation);
		pinmark = new ImageView(this);
		pinmark.setImageDrawable(tempDraw);
		pinmark.setClickable(true);
		pinmark.setFocusable(true);
		pinmark.setFocusableInTouchMode(true);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	private void initData() {
		mMapController = mapView.getController();
		mMapController.setZoom(zoomLevel);

		Log.e("`11111111");
		handler.sendMessage(Message.obtain(handler, 1002));

	}

	private void setListener() {
		buttonImage.setOnClickListener(onClick);
		green.setOnClickListener(onClick);
		yellow.setOnClickListener(onClick);
		red.setOnClickListener(onClick);
		send.setOnClickListener(onClick);
		box.setOnClickListener(onClick);
		box2.setOnClickListener(onClick);

		// Drag: DOWN records where the finger holds the pin, MOVE keeps that point under the
		// finger and converts the pin tip to gp, and UP recentres the map and refreshes the road
		// name.
		pinmark.setOnTouchListener(new View.OnTouchListener() {
			int[] touchOffset = new int[2];

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int eventaction = event.getAction();

				int x = (int) event.getRawX();
				int y = (int) event.getRawY();

				int xx = (int) event.getX();
				int yy = (int) event.getY();
				int xPre = (int) event.getXPrecision();
				int yPre = (int) event.getYPrecision();
				Log.i("GoReportPos", "RawX=" + x + ",RawY=" + y + ",x=" + xx + ",y=" + yy + ",xPre:" + xPre + ",yPre:" + yPre);

				switch (eventaction) {
				case MotionEvent.ACTION_DOWN:
					touchOffset[0] = (int) event.getX();
					// Vertical offset is taken from the raw screen y minus the pin's top within
					// its parent.
					touchOffset[1] = y - v.getTop();
					break;
				case MotionEvent.ACTION_MOVE:
					// With raw x 300 and a horizontal offset of 20 the pin's left edge goes to 280
					// and its right to 280 plus its width; the height is kept the same way.
					v.layout(x - touchOffset[0], y - touchOffset[1], v.getWidth() + x - touchOffset[0], y - touchOffset[1] + v.getHeight());
					v.postInvalidate();

					Projection pj = mapView.getProjection();
					// The bottom-centre pixel is used because the pin is anchored BOTTOM_CENTER,
					// so its tip marks the reported point.
					gp = pj.fromPixels(v.getLeft() + v.getWidth() / 2, v.getBottom());
					setMarkerLayoutParams(gp);
					break;
				case MotionEvent.ACTION_UP:
					mMapController.animateTo(gp);
					titleRoad.setText("获取道路中...");
					getAndRefreshLocation(gp);
					break;
				}
				// Returning false lets the view's own touch handling run; since the pin is
				// clickable that consumes DOWN, so MOVE and UP still arrive here.
				return false;
			}
		});

	}

	/**
	 * 处理拍照和授权返回的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SENDTRAFFIC) {
			Log.e(" 获取照相后的图片");

			if (resultCode == Activity.RESULT_OK) {
				String sdStatus = Environment.getExternalStorageState();
				// Without mounted external storage the method returns before anything else, so no
				// photo is kept and no later step runs.
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					Log.e("SD card is not avaiable/writeable right now.");
					return;
				}
				// With no output location given, the camera returns a small Bitmap in the "data"
				// extra.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				FileOutputStream fileOut = null;
				File file = new File("/sdcard/Sinaiditu/");
				// mkdir creates only the last folder and its result is ignored; an existing folder
				// is fine.
				file.mkdir();// 创建文件夹
				String fileName = "/sdcard/Sinaiditu/traffic_img.jpg";
				try {
					fileOut = new FileOutputStream(fileName); // 在SD卡根目录下的Sinaiditu文件夹，建立文件
																// traffic_img.jpg，将图片以流的方式存入。
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.e("FileNotFoundException---------------------");
					// Without the file the report goes out with no photo.
					return;
				} finally {
					if (fileOut != null) {
						try {
							fileOut.flush();
							fileOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				Log.e("将图片显示在ImageView里");
				// imagData is a second in-memory JPEG of the same bitmap; in this screen only
				// whether it is null is checked, to pick the path to send.
				imagData = getBitmapByte(bitmap);
				Log.e("imagData = " + imagData);
				Drawable drawable = new BitmapDrawable(bitmap);
				buttonImage.setBackgroundDrawable(drawable);
				// Returning here skips the resend and the traffic list navigation below.
				return;
			}
		}
		// Reached with RESULT_OK only when the request code is not SENDTRAFFIC, such as 2 from the
		// binding screen; it sends the report built at the last confirm.
		if (resultCode == RESULT_OK) {
			Log.e("绑定成功并返回");
			if (imagData == null) {
				RequestSender.sendReportTraffic(spUtil.getSinaUid(), mInformation, "", gp.getLongitudeE6() / 1000000.0,
						gp.getLatitudeE6() / 1000000.0, trafficFlag, ReportTrafficActivity.this, reqReportTraffic);
			} else {
				RequestSender.sendReportTraffic(spUtil.getSinaUid(), mInformation, "/sdcard/Sinaiditu/traffic_img.jpg",
						gp.getLongitudeE6() / 1000000.0, gp.getLatitudeE6() / 1000000.0, trafficFlag, ReportTrafficActivity.this,
						reqReportTraffic);
			}
		}

		// Reached under SENDTRAFFIC only with a non-OK result, such as a cancelled photo or the
		// share screen's return, and opens the traffic list with "SendTraffic" set to "true".
		if (requestCode == SENDTRAFFIC) {
			Log.e("888888888888888888888888");
			Intent intent = new Intent();
			intent.setClass(ReportTrafficActivity.this, TrafficInfoActivity.class);
			intent.putExtra("SendTraffic", "true");
			startActivity(intent);
		}
	}

	/*
	 * 将得到的图片转换成字节
	 */
	public byte[] getBitmapByte(Bitmap bitmap) {

		// Encodes at JPEG quality 100; closing a ByteArrayOutputStream has no effect, so
		// toByteArray still returns the bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	AlertDialog.Builder builder;

	/**
	 * Moves the pin child to geo by replacing its layout params; the pin must already have been
	 * added by handler 1002.
	 */
	private void setMarkerLayoutParams(GeoPoint geo) {
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				null, MapView.LayoutParams.BOTTOM_CENTER);
		params.point = geo;
		mapView.updateViewLayout(pinmark, params);
		pinmark.setVisibility(View.VISIBLE);
	}

	/**
	 * Static, so it holds the last looked-up point across instances of this screen.
	 */
	public static GeoPoint sendGeo;

	/**
	 * 根据用户指定的经纬度查询并更新地址信息。
	 * 
	 * @param geo
	 */
	public void getAndRefreshLocation(GeoPoint geo) {
		double latitude = geo.getLatitudeE6() / 1e6;
		double longitude = geo.getLongitudeE6() / 1e6;
		sendGeo = geo;
		Log.e("新的GPS:" + (geo.getLatitudeE6() / 1E6) + ":" + (geo.getLongitudeE6() / 1E6));
		// A new task starts for every call, and the title shows the result of whichever lookup
		// finishes last.
		new GetStreetAsyncTask().execute(new GeoPoint[] { geo });
	}

	String cityName = "";

	/**
	 * <p>
	 * <b>后台任务网络请求 。</b>
	 * </p>
	 * <p>
	 * 执行流程onPreExecute > doInBackground > onPostExecute。
	 * </p> 获取街道名
	 */
	class GetStreetAsyncTask extends AsyncTask<GeoPoint, Void, String> {

		@Override
		protected String doInBackground(GeoPoint... params) {
			return GPSLocation.getStreetNameNew(ReportTrafficActivity.this, params[0].getLatitudeE6() / 1e6,
					params[0].getLongitudeE6() / 1e6);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The result is read as "road/city": "A/B" sets the title to A and cityName to B, and
			// a result without "/" leaves both untouched.
			String[] str = result.split("/");
			if (str.length > 1) {
				cityName = str[1];
				titleRoad.setText(str[0]);
			}

		}
	}

	/**
	 * Route events and drags are not used by this screen; onRouteEvent returns false and the drag
	 * callbacks do nothing.
	 */
	@Override
	public boolean onRouteEvent(MapView arg0, RouteOverlay arg1, int eventType, int routerIndex) {
		return false;
	}

	@Override
	public void onDrag(MapView arg0, RouteOverlay arg1, int index, GeoPoint geo) {

	}

	@Override
	public void onDragBegin(MapView arg0, RouteOverlay arg1, int index, GeoPoint geo) {

	}

	@Override
	public void onDragEnd(MapView arg0, RouteOverlay arg1, int index, GeoPoint geo) {

	}

	/**
	 * Stored direction code, starting north; changeDirection replaces it and the titles follow.
	 */
	byte direction = DIRECTION_NORTH;

	/**
	 * Remaps the compass code: north becomes west, west becomes east, east becomes north, and
	 * south stays south. A compass value of 3 becomes 1, so the titles read 东 then 西. An unknown
	 * code keeps the old direction, but the titles are still rewritten.
	 */
	protected void changeDirection(byte directionPointing, String corName) {
		switch (directionPointing) {
		case DIRECTION_NORTH:
			direction = DIRECTION_WEST;
			break;
		case DIRECTION_SOUTH:
			direction = DIRECTION_SOUTH;
			break;
		case DIRECTION_WEST:
			direction = DIRECTION_EAST;
			break;
		case DIRECTION_EAST:
			direction = DIRECTION_NORTH;
			break;
		}
		changeUIDirection(direction);
	}

	/**
	 * start and end are first copied from the titles, so an unmatched code writes the same text
	 * back. Each case puts the opposite side first and the named side second, and the titles are
	 * written in that order whatever the checkbox state.
	 */
	private void changeUIDirection(byte direction) {
		start = titleDirection1.getText().toString();
		end = titleDirection2.getText().toString();
		switch (direction) {

		case DIRECTION_NORTH:
			start = "南";
			end = "北";
			break;
		case DIRECTION_SOUTH:
			start = "北";
			end = "南";
			break;
		case DIRECTION_WEST:
			start = "东";
			end = "西";
			break;
		case DIRECTION_EAST:
			start = "西";
			end = "东";
			break;
		}
		titleDirection1.setText(start);
		titleDirection2.setText(end);
	}

	/***********************************************************************************************
	 * 认证新浪
	 **********************************************************************************************/
	/**
	 * OAuth认证任务
	 */
	private class OAuthSinaTask extends ItotemAsyncTask<String, String, String> {

		private String sina_exception = null;

		/**
		 * 构造器
		 */
		public OAuthSinaTask(Activity con) {
			super(con, null, true, true, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 执行OAuth的认证操作
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = LanbeliaApplication.getSinaOAuthProvider().retrieveRequestToken(LanbeliaApplication.getSinaOAuthConsumer(),
						params[0]);
			} catch (OAuthMessageSignerException e) {
				sina_exception = e.getMessage();
				e.printStackTrace();
			} catch (OAuthNotAuthorizedException e) {
				sina_exception = e.getMessage();
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				sina_exception = e.getMessage();
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				sina_exception = e.getMessage();
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * 执行完OAuth返回的操作 <br>
		 * 1. 若有异常抛出 <br>
		 * 2. 执行成功，则跳转到Oauth授权操作 <br>
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A stored exception message is shown as a toast; otherwise the binding screen opens
			// under request code 2, and its OK result sends the report in onActivityResult.
			if (sina_exception != null) {
				Toast.makeText(ReportTrafficActivity.this, sina_exception, Toast.LENGTH_SHORT).show();
			} else {

				Intent intent = new Intent(ReportTrafficActivity.this, ShareBindingActivity.class);
				intent.setData(Uri.parse(result));
				Log.e("跳转页面");
				startActivityForResult(intent, 2);
			}
		}

	}

}
