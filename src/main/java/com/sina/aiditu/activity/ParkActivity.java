/*
 * Shows nearby parking lots both as markers on a map and as rows in a pull-to-refresh list, with a
 * toggle that flips between the two views. Every parking load goes through
 * RequestSender.sendNearbyGas with one of three callbacks. The first redraws the map markers and
 * replaces the list, the second (pull-down) replaces only the list, and the third (pull-up)
 * appends a page. Handler message 1002, posted from onCreate, centres the map on the saved
 * location and makes the first request; dragging the map, searching, relocating, picking a city in
 * the title popup or changing the order toggle each issue further requests. Fields such as
 * centerPoint, keyword, rankType, indexPage and firstLocation carry state between these paths, and
 * every received lot gets its distance from geo before it is shown.
 */
package com.sina.aiditu.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.core.OverlayItem;
import com.sydedex.mapapi.map.MapController;
import com.sydedex.mapapi.map.MapView;
import com.sydedex.mapapi.map.Overlay;
import com.sina.aiditu.CustomTitleMapActivity;
import com.sina.aiditu.LanbeliaApplication;
import com.sina.aiditu.R;
import com.sina.aiditu.adapter.ParkAdapter;
import com.sina.aiditu.bean.ParkBean;
import com.sina.aiditu.network2.JsonParser;
import com.sina.aiditu.network2.RequestInterface;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.overlay.DataItemizedOverlay;
import com.sina.aiditu.overlay.MyTrafficOverlay;
import com.sina.aiditu.parser.JsonAssetsParser;
import com.sina.aiditu.utils.AnimUtils;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.utils.PublicUtils;
import com.sina.aiditu.utils.SharedPreferencesUtil;
import com.sina.aiditu.utils.Transition3d;
import com.sina.aiditu.view.LeftListPopup;
import com.sina.aiditu.view.ParkOverlayView;
import com.sina.aiditu.view.pulltorefresh.PullToRefreshBase;
import com.sina.aiditu.view.pulltorefresh.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车场页面
 * 
 */
public class ParkActivity extends CustomTitleMapActivity
{
    private static final String TAG = "GasStationActivity";

    /**
     * Controller of mapView, taken in onCreate; zoom changes and every animateTo (start-up,
     * relocation, search and city pick) go through it.
     */
    private MapController mMapController;
    MapView mapView;

    FrameLayout mapViewModeLayout;
    FrameLayout listModeLayout;
    LinearLayout linearSearch;
    LinearLayout loading;
    Button buttonSearch;
    Button buttonSearch1;
    Button buttonSearchBg;
    Button buttonSearchBgAnim;
    Button buttonLocation;
    EditText editSearchInput;

    // 当前定位点
    GeoPoint geo;
    // 单点移动一次后的中心点
    GeoPoint centerPoint;
    /**
     * Display size in pixels, read once in onCreate; the pixel at half of each is what gets
     * converted to centerPoint whenever the map centre is needed.
     */
    int screenHeight, screenWidth;

    // 存储返回的结果数据
    ArrayList<ParkBean> dataList;
    /**
     * Last page appended by pull-up. It only goes to the adapter: it is never drawn on the map or
     * merged into dataList, so the order toggle, which reloads the adapter with dataList alone,
     * leaves out appended pages.
     */
    ArrayList<ParkBean> addDataList;

    // 判断是否第一次去取数据
    boolean firstLocation;

    boolean isTitleMenu;

    private SharedPreferencesUtil sPU;

    // 定位的点标
    private MyTrafficOverlay mLocationOverlay;

    /**
     * Degrees copied from LanbeliaApplication by handler message 1002; message 1003 requests
     * around these values, not around the current map centre.
     */
    double lng;
    double lat;
    /**
     * The list returned by mapView.getOverlays(), kept once and then cleared and refilled on each
     * redraw; every clear in this class is paired with mapView.removeAllViews(), so markers and
     * their tip views disappear together.
     */
    List<Overlay> overlays;

    LinearLayout pathLinear;
    Button rightButton;

    Button buttonPark;
    Button buttonMyCar;
    /**
     * Pixel positions of touch-down and touch-up, used by the map's touch listener to measure how
     * far one gesture travelled.
     */
    int downX = 0;
    int downY = 0;
    int upX = 0;
    int upY = 0;

    private PullToRefreshListView refreshlistView;
    ListView listView;

    ParkAdapter adapter;

    ToggleButton buttonChange;
    ToggleButton buttonChangeOrder;

    /**
     * Starting zoom set in onCreate; a non-empty search zooms the map to 12, but this field keeps
     * 17.
     */
    int zoomLevel = 17;
    /**
     * Sort mode sent with each request and passed to the adapter with each list: 1 while the order
     * toggle is off, 2 while it is on. Leaving list view also puts it back to 1.
     */
    byte rankType = 1;
    /**
     * Search text sent with every request; null until a search or a close of the search bar sets
     * it, and empty after the bar is closed.
     */
    String keyword;
    /**
     * Set when a search starts, so an empty reply shows the no-search-results toast instead of the
     * no-nearby-results one. An empty reply resets it; a non-empty one leaves it set.
     */
    boolean isSearch = false;
    /**
     * Intent extra key for the tapped ParkBean; the detail screen has to read the bean with this
     * same constant, leading space included.
     */
    public final static String INTENT_PARK = " intent_park";

    /**
     * Formats distances in kilometres with exactly three decimals, e.g. 111.18957 becomes
     * "111.190".
     */
    DecimalFormat df;

    /**
     * Result of the last pull-down refresh; it replaces the list rows, but unlike dataList it is
     * not drawn on the map or reused by the order toggle.
     */
    ArrayList<ParkBean> updataList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        this.setMapMode(MAP_MODE_VECTOR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_park_station);
        iconView.setVisibility(View.GONE);
        setCustomTitleText("停车场");
        df = new DecimalFormat("0.000");

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        refreshlistView = (PullToRefreshListView) findViewById(R.id.listview_guide_question);
        // The list inside the pull-to-refresh wrapper: the adapter and item clicks attach to this
        // list, while the refresh callbacks attach to the wrapper.
        listView = refreshlistView.getRefreshableView();

        rankType = 1;

        isTitleMenu = false;

        mapViewModeLayout = (FrameLayout) findViewById(R.id.gas_station_frame_map_mode);
        listModeLayout = (FrameLayout) findViewById(R.id.gas_station_frame_list_mode);

        mapView = (MapView) findViewById(R.id.gas_station_mapview);

        pathLinear = (LinearLayout) findViewById(R.id.park_path_linear);

        loading = (LinearLayout) this.findViewById(R.id.relativelayout_park_loading);

        buttonLocation = (Button) this.findViewById(R.id.park_button_location);
        buttonMyCar = (Button) this.findViewById(R.id.park_button_car);

        buttonSearch = (Button) findViewById(R.id.gas_station_button_search);
        rightButton = (Button) this.findViewById(R.id.button_title_home);
        buttonSearchBg = (Button) findViewById(R.id.gas_station_button_search_bg);
        buttonSearch1 = (Button) findViewById(R.id.gas_station_button_search_1);
        linearSearch = (LinearLayout) this.findViewById(R.id.gas_station_linear_search);
        buttonSearchBgAnim = (Button) findViewById(R.id.gas_station_button_search_bg_anim);

        editSearchInput = (EditText) findViewById(R.id.gas_station_edit_search);

        buttonChange = (ToggleButton) findViewById(R.id.gas_station_button_change);
        buttonChangeOrder = (ToggleButton) findViewById(R.id.gas_station_order_button_change);
        // Both toggles share changeCheckedListener, which tells them apart by comparing the button
        // it receives.
        buttonChangeOrder.setOnCheckedChangeListener(changeCheckedListener);

        buttonMyCar.setOnClickListener(this);
        buttonLocation.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        buttonSearch.setOnClickListener(this);
        buttonSearch1.setOnClickListener(this);
        buttonChange.setOnCheckedChangeListener(changeCheckedListener);

        mMapController = mapView.getController();
        mMapController.setZoom(zoomLevel);

        sPU = SharedPreferencesUtil.getInstance(this);
        // geo is the saved location; it stays the reference point for every distance shown in the
        // list, even after the map moves elsewhere.
        geo = new GeoPoint(sPU.getLat(), sPU.getLong());
        // Read before the map has been sent to geo; message 1002 reads the centre again after its
        // animateTo call.
        centerPoint = mapView.getProjection().fromPixels((screenWidth / 2), screenHeight / 2);

        // 定位
        mLocationOverlay = new MyTrafficOverlay(this, geo, R.drawable.bmp_mylocation_point);

        overlays = mapView.getOverlays();
        Log.e("handler", "handler--ParkActivity222222222222222222222");
        // Posted rather than handled inline, so the first placement and request run after onCreate
        // returns, once the adapter and listeners set up below exist.
        handler.sendMessage(Message.obtain(handler, 1002));

        adapter = new ParkAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemListener);

        editSearchInput.setOnKeyListener(onkeyListener);

        // Reloads around the new map centre only when one touch moved more than 150 pixels between
        // down and up; e.g. down (100,100) and up (220,190) is exactly 150 and does nothing.
        // Returning false leaves the event to the map's own handling.
        mapView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    Log.e("ACTION_DOWN");
                    break;
                case MotionEvent.ACTION_UP:
                    Log.e("ACTION_UP");
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                    double move = Math.sqrt((downX - upX) * (downX - upX) + (downY - upY) * (downY - upY));
                    Log.e("onTouch", "move = " + move);
                    if (move > 150) {
                        // Cleared so the reply removes the old markers before it draws the new
                        // ones.
                        firstLocation = false;
                        if (null != geo) {
                            // Paging restarts around the new centre, so the next pull-up asks for
                            // page 2.
                            indexPage = 2;
                            centerPoint = mapView.getProjection().fromPixels((screenWidth / 2), screenHeight / 2);
                            Log.e("centerPoint.getlongLatitudeE6()" + centerPoint.getlongLatitudeE6() / 1E6);
                            Log.e("centerPoint.getlongLongitudeE6()" + centerPoint.getlongLongitudeE6() / 1E6);
                            // 异步线程解析城市名称
                            String strGeoP = centerPoint.getlongLatitudeE6() / 1E6 + "," + centerPoint.getlongLongitudeE6() / 1E6;
                            // Looks up the city name of the new centre in the background and shows
                            // it on the title button; the parking request below does not wait for
                            // it.
                            new GetAdressAsyncTask().execute(strGeoP);
                            // 解析出点的经纬度与目标请求地址，到数据
                            RequestSender.sendNearbyGas(centerPoint.getlongLongitudeE6() / 1E6, centerPoint.getlongLatitudeE6() / 1E6, (byte) 2, 1, 20, rankType, "5", keyword, ParkActivity.this, reqNearbyGasInterface);
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    Log.e("ACTION_MOVE");
                    break;
                }
                return false;
            }
        });

        refreshlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            // Always page 1 around geo, not around the map centre; the reply replaces only the
            // list and leaves the map markers and dataList as they were.
            @Override
            public void onPullDownToRefresh() {
                // 下拉，刷新最新数据
                RequestSender.sendNearbyGas(geo.getlongLongitudeE6() / 1E6, geo.getlongLatitudeE6() / 1E6, (byte) 2, 1, 20, rankType, "5", keyword, ParkActivity.this, newreqNearbyGasInterface);

            }

            // Pages around centerPoint with indexPage, and around geo with gpsIndexPage only when
            // centerPoint is null. The post-increment sends the current page, e.g. 2, and leaves 3
            // for the next pull.
            @Override
            public void onPullUpToRefresh() {
                // 上拉加载更多
                if (null == centerPoint) {
                    Log.e("centerPoint == null");
                    RequestSender.sendNearbyGas(geo.getlongLongitudeE6() / 1E6, geo.getlongLatitudeE6() / 1E6, (byte) 2, gpsIndexPage++, 20, rankType, "5", keyword, ParkActivity.this, AddReqNearbyGasInterface);
                } else {
                    Log.e("centerPoint != null");
                    RequestSender.sendNearbyGas(centerPoint.getlongLongitudeE6() / 1E6, centerPoint.getlongLatitudeE6() / 1E6, (byte) 2, indexPage++, 20, rankType, "5", keyword, ParkActivity.this, AddReqNearbyGasInterface);
                }
            }
        });

    }

    // 执行搜索
    private void executeSearch() {
        // Set before the request so that an empty reply gets the search toast.
        isSearch = true;
        PublicUtils.hideSoftInputMode(ParkActivity.this, linearSearch);
        keyword = editSearchInput.getText().toString();
        // Old markers and their tip views are removed before the request, so nothing stale stays
        // on the map while waiting for the reply.
        mapView.removeAllViews();
        overlays.clear();
        // The search is centred on whatever the map shows now, not on geo.
        centerPoint = mapView.getProjection().fromPixels((screenWidth / 2), screenHeight / 2);
        Log.e(TAG, new StringBuilder(String.valueOf(lng)).append("----").append(lat).toString());
        RequestSender.sendNearbyGas(centerPoint.getlongLongitudeE6() / 1E6, centerPoint.getlongLatitudeE6() / 1E6, (byte) 2, 1, 20, rankType, "5", keyword, this, reqNearbyGasInterface);
        // A new search restarts paging around the centre; the next pull-up then asks for page 2.
        indexPage = 2;
        // An empty keyword also shows a toast. A non-empty one moves the map to the centre and
        // zooms out to 12.
        if (!TextUtils.isEmpty(keyword)) {
            mMapController.animateTo(centerPoint);
            mMapController.setZoom(12);
        } else {
            Toast.makeText(this, "输入关键字为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only on key-down of Enter; returning false lets the text field handle the key as well.
     */
    View.OnKeyListener onkeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.e(TAG, "keyCode : " + keyCode);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                // Enter with an empty box closes the search bar and
                // reloads unfiltered; otherwise it searches.
                case KeyEvent.KEYCODE_ENTER:
                    if ("".equals(editSearchInput.getText().toString())) {
                        buttonSearch.clearAnimation();
                        buttonSearchBgAnim.clearAnimation();
                        buttonSearchBg.setVisibility(View.VISIBLE);
                        AnimationDrawable drawableBack = (AnimationDrawable) getResources().getDrawable(R.anim.anim_search_back_button);
                        buttonSearch.setBackgroundDrawable(drawableBack);
                        AnimationDrawable drawableBackBg = (AnimationDrawable) getResources().getDrawable(R.anim.anim_search_back_button_bg);
                        buttonSearchBgAnim.setBackgroundDrawable(drawableBackBg);
                        drawableBackBg.start();
                        drawableBack.start();
                        AnimUtils.animationToUp(linearSearch, animUpListener);
                        Log.e("隐藏搜索");
                        keyword = "";
                        editSearchInput.setText("");
                        // 删除所有的图钉
                        PublicUtils.hideSoftInputMode(ParkActivity.this, linearSearch);
                        mapView.removeAllViews();
                        overlays.clear();
                        // The unfiltered reload uses the coordinates that message 1002 stored in
                        // LanbeliaApplication, not the map centre, and asks for page 1.
                        RequestSender.sendNearbyGas(LanbeliaApplication.lon, LanbeliaApplication.lat, (byte) 2, 1, 20, rankType, "5",
                                keyword, ParkActivity.this, reqNearbyGasInterface);
                    } else {
                        executeSearch();
                    }
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Makes the search bar visible as its slide-down starts; animUpListener is the counterpart
     * that hides the bar when the slide-up ends.
     */
    Animation.AnimationListener animDownListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            linearSearch.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int curId = v.getId();

        switch (curId) {
        // Opens the search bar. Running view animations are cleared, the forward frame animations
        // start on both buttons, and the static background button is hidden while the bar is
        // shown.
        case R.id.gas_station_button_search:
            Log.i("搜索");
            buttonSearch.clearAnimation();
            buttonSearchBgAnim.clearAnimation();
            AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.anim.anim_search_button);
            buttonSearch.setBackgroundDrawable(drawable);
            AnimationDrawable drawableBg = (AnimationDrawable) getResources().getDrawable(R.anim.anim_search_button_bg);
            buttonSearchBgAnim.setBackgroundDrawable(drawableBg);
            drawableBg.start();
            drawable.start();
            AnimUtils.animationToDown(linearSearch, animDownListener);
            buttonSearchBg.setVisibility(View.GONE);
            break;

        // Closes the search bar and reloads around centerPoint at page 1 with an empty keyword;
        // isSearch is set here, so an empty reply still shows the search toast.
        case R.id.gas_station_button_search_1:
            isSearch = true;
            buttonSearch.clearAnimation();
            buttonSearchBgAnim.clearAnimation();
            buttonSearchBg.setVisibility(View.VISIBLE);
            AnimationDrawable drawableBack = (AnimationDrawable) getResources().getDrawable(R.anim.anim_search_back_button);
            buttonSearch.setBackgroundDrawable(drawableBack);
            AnimationDrawable drawableBackBg = (AnimationDrawable) getResources().getDrawable(R.anim.anim_search_back_button_bg);
            buttonSearchBgAnim.setBackgroundDrawable(drawableBackBg);
            drawableBackBg.start();
            drawableBack.start();
            AnimUtils.animationToUp(linearSearch, animUpListener);
            PublicUtils.hideSoftInputMode(ParkActivity.this, linearSearch);

            Log.e("隐藏搜索");
            keyword = "";
            editSearchInput.setText("");

            RequestSender.sendNearbyGas(centerPoint.getlongLongitudeE6() / 1E6, centerPoint.getlongLatitudeE6() / 1E6, (byte) 2, 1, 20, rankType, "5", keyword, this, reqNearbyGasInterface);
            break;

        // Recentres on geo through handler message 1003, which also clears the map and reloads the
        // markers.
        case R.id.park_button_location:
            Log.i("定位");
            handler.sendMessage(Message.obtain(handler, 1003));

            break;

        case R.id.park_button_car:
            Intent intent = new Intent();
            intent.setClass(this, ParkCountDownActivity.class);
            startActivity(intent);

            break;

        // Builds a new city popup on each click, with the title button disabled and the progress
        // bar shown until the province list loads. The callback then fills the popup if it is
        // still empty and toggles it between shown and hidden.
        case R.id.button_title_home:

            Log.e("右侧按钮 北京按钮");

            leftListPopup = new LeftListPopup(this, titleLinearLayout);
            progressBar.setVisibility(View.VISIBLE);
            homeButton.setEnabled(false);
            JsonAssetsParser.getInstance().loadProvince(this, new JsonAssetsParser.IAssetsDataCallback() {
                @Override
                public boolean callback(ArrayList<JsonAssetsParser.ProvinceBean> proList) {
                    ParkActivity.this.proList = proList;
                    progressBar.setVisibility(View.GONE);
                    homeButton.setEnabled(true);
                    if (leftListPopup.mPopupAdapter.getCount() == 0) {
                        leftListPopup.setData(ParkActivity.this.proList);
                    }

                    leftListPopup
                            .setOnPopupTitleListener(new LeftListPopup.OnPopupTitleListener() {
                                @Override
                                public void onPopupItemClick(String popupStr, int pos) {
                                    // Stored so that CoordinateAsyncTask can put the chosen name
                                    // on the title button once the coordinates arrive.
                                    mTitlePopupStr = popupStr;
                                    // 抓取服务器的经纬度,移动到当前的地址
                                    new CoordinateAsyncTask().execute(popupStr);
                                }

                                @Override
                                public void onPopupDismiss() {
                                    Log.e("onPopupDismiss");
                                }
                            });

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

    Animation.AnimationListener animUpListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            linearSearch.setVisibility(View.GONE);
        }
    };

    // 判断是否是第一次点击Toggle
    private boolean isFirstChecked = true;
    /**
     * Next page for pull-up around centerPoint. Dragging the map and executeSearch reset it to 2;
     * pull-down refresh, relocation, closing the search bar and city picks leave it as it is.
     */
    int indexPage = 2;
    /**
     * Next page for pull-up around geo; it is used only when centerPoint is null and is never
     * reset.
     */
    int gpsIndexPage = 2;

    CompoundButton.OnCheckedChangeListener changeCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // 判断顺序类别
            if (buttonView.equals(buttonChange)) {
                if (isChecked) {
                    // Only the first switch to list view requests data, with sort mode 1 around
                    // the saved coordinates; later switches show whatever rows the list already
                    // holds.
                    if (isFirstChecked) {
                        RequestSender.sendNearbyGas(LanbeliaApplication.lon, LanbeliaApplication.lat, (byte) 2, 1, 20, (byte)1, "5", keyword, ParkActivity.this, reqNearbyGasInterface);
                        isFirstChecked = false;
                    }
                    listView.setVisibility(View.VISIBLE);
                    Transition3d.executeRotation(mapViewModeLayout, listModeLayout, true, buttonView);
                } else {
                    // Leaving list view forces sort mode 1, even if the order toggle stays
                    // checked.
                    rankType = 1;

                    Transition3d.executeRotation(listModeLayout, mapViewModeLayout, false, buttonView);
                    listView.setVisibility(View.INVISIBLE);
                }
            }
            // 当点击的是顺序改变的开关
            else if (buttonView.equals(buttonChangeOrder)) {
                if (isChecked) {
                    Log.e(TAG, "这个是优惠么");
                    rankType = 2;
                    // The list is emptied first. It is then refilled from dataList if a map reply
                    // has arrived; otherwise the loading view shows until the new request answers.
                    adapter.setAdapterListData(new ArrayList<ParkBean>(), rankType);
                    if (null != dataList) {
                        loading.setVisibility(View.GONE);
                        adapter.setAdapterListData(dataList, rankType);
                    } else {
                        loading.setVisibility(View.VISIBLE);
                        RequestSender.sendNearbyGas(LanbeliaApplication.lon, LanbeliaApplication.lat, (byte) 2, 1, 20, rankType, "5", keyword, ParkActivity.this, reqNearbyGasInterface);
                    }
                } else {
                    Log.e(TAG, "这个是距离么");
                    rankType = 1;
                    if (null != dataList) {
                        loading.setVisibility(View.GONE);
                        adapter.setAdapterListData(dataList, rankType);
                    } else {
                        loading.setVisibility(View.VISIBLE);
                        RequestSender.sendNearbyGas(LanbeliaApplication.lon, LanbeliaApplication.lat, (byte) 2, 1, 20, rankType, "5", keyword, ParkActivity.this, reqNearbyGasInterface);
                    }
                }

            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1002) {
                // Keeps the first reply from clearing the car and location overlays added just
                // below.
                firstLocation = true;

                mMapController.animateTo(geo);
                centerPoint = mapView.getProjection().fromPixels((screenWidth / 2), screenHeight / 2);

                overlays.add(new MyTrafficOverlay(ParkActivity.this, geo, R.drawable.smallcar));
                overlays.add(mLocationOverlay);

                Log.e(TAG, "geo: " + geo.toString());

                // GeoPoint holds microdegrees, so dividing by 1E6 gives degrees, e.g. 39912345
                // becomes 39.912345.
                LanbeliaApplication.lon = geo.getLongitudeE6() / 1E6;
                LanbeliaApplication.lat = geo.getLatitudeE6() / 1E6;

                lng = LanbeliaApplication.lon;
                lat = LanbeliaApplication.lat;
                Log.e(TAG, new StringBuilder(String.valueOf(lng)).append("----").append(lat).toString());
                RequestSender.sendNearbyGas(lng, lat, (byte) 2, 1, 20, rankType, "5", keyword, ParkActivity.this, reqNearbyGasInterface);
            } else if (1003 == msg.what) {
                // Message 1003 clears every marker, recentres on geo with only the location
                // overlay, and requests page 1 around lng/lat again.
                mapView.removeAllViews();
                overlays.clear();
                mMapController.animateTo(geo);
                overlays.add(mLocationOverlay);

                Log.e(TAG, new StringBuilder(String.valueOf(lng)).append("----").append(lat).toString());
                RequestSender.sendNearbyGas(lng, lat, (byte) 2, 1, 20, rankType, "5", keyword, ParkActivity.this, reqNearbyGasInterface);
            }
        }
    };

    /**
     * Adds the location overlay, a car overlay at centerPoint, and one itemized overlay holding a
     * marker and a hidden tip view for each lot; with a null or empty list only the first two are
     * added. Callers decide beforehand whether the old overlays are cleared.
     */
    private void addOverlay(ArrayList<ParkBean> parkBeanList) {
        Drawable marker;
        overlays.add(mLocationOverlay);
        overlays.add(new MyTrafficOverlay(ParkActivity.this, centerPoint, R.drawable.smallcar));

        marker = getResources().getDrawable(R.drawable.caricon);
        DataItemizedOverlay<ParkOverlayView> mark = new DataItemizedOverlay<ParkOverlayView>(marker, this) {
            @Override
            public void updateViewWithInfo(ParkOverlayView pop) {
                Log.i("GasStationActivity", "top ... pop: " + pop.parkBean.toString());
                
            }

        };

        // 是否在点击别的点时，隐藏掉其他的气泡
        mark.isShowAlone = true;

        if (null != parkBeanList && parkBeanList.size() > 0) {
            for (ParkBean bean : parkBeanList) {
                ParkOverlayView tipView = new ParkOverlayView(ParkActivity.this, bean);
                Log.i("GasStationActivity", "bean:" + bean.toString());
                // Degrees are scaled to microdegrees and truncated, e.g. 39.9123456 becomes
                // 39912345.
                GeoPoint point = new GeoPoint((int) (bean.parkLat * 1E6), (int) (bean.parkLon * 1E6));

                MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
                if (bean.preInfo != null) {
                    // Shifts the tip view left of its anchor by 1.2 marker widths when the lot has
                    // preInfo and by 1.1 otherwise, and up by the marker height less 10; with a
                    // 40×50 marker that is 48 or 44 pixels left and 40 up.
                    params.x = (int) (params.x - marker.getIntrinsicWidth() * 1.2);
                } else {
                    params.x = (int) (params.x - marker.getIntrinsicWidth() * 1.1);
                }

                params.y = params.y - marker.getIntrinsicHeight() + 10;

                OverlayItem item = new OverlayItem(point, null, null);
                item.setMarker(marker);
                mapView.addView(tipView, params);
                // Each tip view starts hidden and is handed to the itemized overlay together with
                // its item.
                tipView.setVisibility(View.GONE);
                if (item != null && tipView != null) {
                    mark.addOverlayItemAndInfos(item, tipView);
                }
            }
            // The itemized overlay goes onto the map only if at least one lot was added to it.
            if (mark.size() > 0) {
                overlays.add(mark);
            }
        }
    }

    private LeftListPopup leftListPopup;

    // ---------搜索附近停车场---------------------------------
    RequestInterface reqNearbyGasInterface = new RequestInterface() {

        // Parses only replies for the nearby-point path; any other path, or JSON that fails to
        // parse, gives null.
        @Override
        public ArrayList<ParkBean> receiveData(String requestURL, String dataJSON) {
            Log.e(TAG, "receiveData: requestURL:" + requestURL + "\n dataJSON-------------:" + dataJSON);
            ArrayList<ParkBean> listGas = null;

            if (requestURL.equals("/lbs/api/get.php?api=get_nearby_point")) {
                try {
                    listGas = JsonParser.getNearbyParkList(dataJSON);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Log.e(TAG, " listGas: " + listGas);
            }
            return listGas;
        }

        // A null result changes nothing, including the loading view and the refresh indicator.
        // Otherwise the result becomes dataList and an empty one triggers a toast. Each lot gets
        // its distance and a preNum of 1 or 0 depending on whether preInfo is set, the map is
        // redrawn and the list rows are replaced.
        @Override
        public void reciveMessage(String requestURL, Object result) {

            // 首次请求完毕后
            Log.e(TAG, "reciveMessage");
			if (null != result) {
				dataList = (ArrayList<ParkBean>) result;
				if (null == dataList || dataList.size() == 0) {
					if (isSearch) {
						Toast.makeText(ParkActivity.this, "无搜素结果",
								Toast.LENGTH_SHORT).show();
						isSearch = false;
					} else {
						Toast.makeText(ParkActivity.this, "周边无结果",
								Toast.LENGTH_SHORT).show();
					}
				}
				// Distances are measured from geo, the saved location, not from the point the
				// request was centred on.
				for (int i = 0; i < dataList.size(); i++) {
					ParkBean pb = dataList.get(i);
					pb.parkDistance = df.format(distance(
							geo.getlongLatitudeE6() / 1E6,
							geo.getlongLongitudeE6() / 1E6, pb.parkLat,
							pb.parkLon));
					if (pb.preInfo != null) {
						pb.preNum = 1;
					} else {
						pb.preNum = 0;
					}
				}
				// Old overlays are cleared except on the first reply after message 1002, whose car
				// and location overlays are kept; firstLocation is then dropped, so every later
				// reply clears the map first.
				if (!firstLocation) {
					mapView.removeAllViews();
					overlays.clear();
				}
				firstLocation = false;
				loading.setVisibility(View.GONE);
				addOverlay(dataList);
				adapter.setAdapterListData(dataList, rankType);
				refreshlistView.onRefreshComplete();
			}
        }
    };

    // -----------下拉刷新最新数据---------------------------
    RequestInterface newreqNearbyGasInterface = new RequestInterface() {

        @Override
        public ArrayList<ParkBean> receiveData(String requestURL, String dataJSON) {
            Log.e(TAG, "receiveData: requestURL:" + requestURL + "\n dataJSON-------------:" + dataJSON);
            ArrayList<ParkBean> listGas = null;

            if (requestURL.equals("/lbs/api/get.php?api=get_nearby_point")) {
                try {
                    listGas = JsonParser.getNearbyParkList(dataJSON);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Log.e(TAG, " listGas: " + listGas);
            }

            return listGas;
        }

        // Replaces only the list rows. A null or empty result still ends the refresh indicator,
        // and an empty one keeps the previous rows and shows a toast instead.
        @Override
        public void reciveMessage(String requestURL, Object result) {

            // 下拉刷新请求完毕后
            Log.e(TAG, "reciveMessage");
            if (null == result) {
                refreshlistView.onRefreshComplete();
            } else {
                updataList = (ArrayList<ParkBean>) result;
                if (null != updataList && updataList.size() != 0) {
                    for (int i = 0; i < updataList.size(); i++) {
                        ParkBean pb = updataList.get(i);
                        pb.parkDistance = df.format(distance(geo.getlongLatitudeE6() / 1E6, geo.getlongLongitudeE6() / 1E6, pb.parkLat, pb.parkLon));
                        if (pb.preInfo != null) {
                            pb.preNum = 1;
                        } else {
                            pb.preNum = 0;
                        }
                    }
                    loading.setVisibility(View.GONE);
                    adapter.setAdapterListData(updataList, rankType);
                    refreshlistView.onRefreshComplete();
                } else {
                    if (isSearch) {
                        Toast.makeText(ParkActivity.this, "无搜素结果", Toast.LENGTH_SHORT).show();
                        isSearch = false;
                    } else {
                        Toast.makeText(ParkActivity.this, "周边无结果", Toast.LENGTH_SHORT).show();
                    }
                    refreshlistView.onRefreshComplete();
                }
            }
        }
    };

    RequestInterface AddReqNearbyGasInterface = new RequestInterface() {

        @Override
        public ArrayList<ParkBean> receiveData(String requestURL, String dataJSON) {
            Log.e(TAG, "receiveData: requestURL:" + requestURL + "\n dataJSON-------------:" + dataJSON);
            ArrayList<ParkBean> listGas = null;

            if (requestURL.equals("/lbs/api/get.php?api=get_nearby_point")) {
                try {
                    listGas = JsonParser.getNearbyParkList(dataJSON);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Log.e(TAG, " listGas: " + listGas);
            }

            return listGas;
        }

        // Appends the page to the list with distances from geo; the map is left unchanged and
        // dataList is not extended. A null result only ends the refresh indicator.
        @Override
        public void reciveMessage(String requestURL, Object result) {
            Log.e(TAG, "reciveMessage");
            if (null != result) {
                addDataList = (ArrayList<ParkBean>) result;

                if (null == addDataList || addDataList.size() == 0) {
                    if (isSearch) {
                        Toast.makeText(ParkActivity.this, "无更多搜素结果", Toast.LENGTH_SHORT).show();
                        isSearch = false;
                    } else {
                        Toast.makeText(ParkActivity.this, "周边无更多结果", Toast.LENGTH_SHORT).show();
                    }
                }
                for (int i = 0; i < addDataList.size(); i++) {
                    ParkBean pb = addDataList.get(i);
                    pb.parkDistance = df.format(distance(geo.getlongLatitudeE6() / 1E6, geo.getlongLongitudeE6() / 1E6, pb.parkLat, pb.parkLon));
                    if (pb.preInfo != null) {
                        pb.preNum = 1;
                    } else {
                        pb.preNum = 0;
                    }
                }
                adapter.addAdapterListData(addDataList, rankType);
                refreshlistView.onRefreshComplete();
            } else {
                refreshlistView.onRefreshComplete();
            }
        }
    };

    /**
     * Opens the detail screen for the tapped lot, passing its ParkBean under INTENT_PARK.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("GasStationActivity", "list item position: " + position);

            Intent intent = new Intent();
            ParkBean bean = (ParkBean) parent.getItemAtPosition(position);
            intent.putExtra(INTENT_PARK, bean);
            intent.setClass(ParkActivity.this, DetailParkInfoActivity.class);
            startActivity(intent);
        }
    };

    // ----------------------计算两个点的距离---------------------------
    public double distance(double lat1, double lon1, double lat2, double lon2) {

        // Spherical law of cosines: the central angle in degrees times 60 gives nautical miles,
        // times 1.1515 statute miles, and times 1.609344 kilometres. E.g. two points one degree of
        // latitude apart on the same meridian give 1 × 60 × 1.1515 × 1.609344 ≈ 111.19 km.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = rad2deg(Math.acos(dist));
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344;

        return dist;
    }

    /**
     * Degrees to radians, e.g. 180 becomes π.
     */
    static double deg2rad(double degree) {
        return degree / 180 * Math.PI;
    }

    /**
     * Radians to degrees, e.g. π becomes 180.
     */
    static double rad2deg(double radian) {
        return radian * 180 / Math.PI;
    }

    // ----------------------获取经纬度逆解析网址地址返回选取的当前点的地址-------------------------
    String mTitlePopupStr;

    /**
     * Reverse-geocodes a "lat,lng" string with the geocoding web service in the background and
     * shows the city's long name on the title button. It takes the first result's address
     * components and keeps the one whose types are exactly locality and political. With no
     * matching component or a non-200 status the result is null; with no response at all it is an
     * empty string.
     */
    class GetAdressAsyncTask extends AsyncTask<String, Object, String> {
        // jsonStr stays an empty list when the reply has no results.
        String jsonStr = "[]", cityLong_name;

        @Override
        protected String doInBackground(String... params) {
            String uriAPI = "http://maps.google.com/maps/api/geocode/json?latlng=" + params[0] + "&&language=zh&&sensor=true";
            Log.e("解析城市uriAPI = " + uriAPI);
            // 创建httpRequest
            HttpGet httpRequest = new HttpGet(uriAPI);
            HttpResponse httpResponse = null;
            try {
                httpResponse = new DefaultHttpClient().execute(httpRequest);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null == httpResponse) {
                return "";
            }
            // httpRespong返回的状态码正常
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult;
                try {
                    strResult = EntityUtils.toString(httpResponse.getEntity());

                    JSONObject jsonObject = new JSONObject(strResult);
                    String results = jsonObject.getString("results");
                    // 将results的json数据解析
                    JSONArray array = new JSONArray(results);
                    // 获得第一个数组
                    int len = array.length();
                    // Only index 0 is read; the loop just walks past the remaining results.
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (i == 0) {
                            jsonStr = obj.getString("address_components");
                        }
                    }

                    Log.e("jsonStr = " + jsonStr);
                    // 将jsonStr的json数据解析
                    JSONArray arrays = new JSONArray(jsonStr);
                    int dlen = arrays.length();
                    String cityShort_name;
                    for (int i = 0; i < dlen; i++) {
                        JSONObject dobj = arrays.optJSONObject(i);
                        String typs = dobj.getString("types");
                        Log.e("解析出来type" + typs);
                        // type 为 locality 时即当前城市
                        if (typs.equals("[\"locality\",\"political\"]")) {
                            cityLong_name = dobj.getString("long_name");
                            cityShort_name = dobj.getString("short_name");
                            Log.e("解析城市名 = " + cityLong_name + "-----" + cityShort_name);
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

            // 返回解析的结果
            return cityLong_name;
        }

        /**
         * Runs on the UI thread, so it can set the title button's text directly.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("城市的名称 = " + result);
            // 将地址放在按钮上
            homeButton.setText(result);
        }
    }

    // ----------------获取城市的经纬度-------------------
    class CoordinateAsyncTask extends AsyncTask<String, Object, String[]> {

        /**
         * Looks up coordinates for a city name through the geocoding service's CSV output and
         * returns the first reply line split on commas.
         */
        @Override
        protected String[] doInBackground(String... params) {
            String address = null;
            try {
                // The name is URL-encoded as UTF-8 so that Chinese city names fit in the query
                // string.
                address = URLEncoder.encode(params[0], "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            String output = "csv";
            String key = "abc";
            String url = String.format("http://maps.google.com/maps/geo?q=%s&output=%s&key=%s", address, output, key);
            URL myURL = null;
            try {
                myURL = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            InputStreamReader insr = null;
            try {
                URLConnection httpsConn = myURL.openConnection();
                if (httpsConn != null) {
                    insr = new InputStreamReader(httpsConn.getInputStream(), "UTF-8");
                    BufferedReader br = new BufferedReader(insr);
                    // Only the first line of the reply is read.
                    String data = br.readLine();
                    if (data != null) {
                        insr.close();
                        System.out.println(data);
                        // 拆分经纬度
                        String[] ss = data.split(",");
                        // Only a reply line whose first field is status 200 and that has all four
                        // fields is returned. Anything else gives null, and onPostExecute then does
                        // nothing.
                        if (ss.length > 3 && "200".equals(ss[0])) {
                            return ss;
                        }
                        return null;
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

        /**
         * Moves the map to the looked-up point, replaces all overlays with one car marker there,
         * and requests page 1 around it; e.g. the fields 200,x,39.9,116.4 give GeoPoint(39900000,
         * 116400000).
         */
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (result != null) {
                // 将按钮上的字改成中文字
                homeButton.setText(mTitlePopupStr);
                // 取得经纬度,纬度在result[2],经度在result[3]
                double latitude = Double.valueOf(result[2]);
                double longitude = Double.valueOf(result[3]);
                Log.e("LoglatStr[2] = " + result[2] + "-----LoglatStr[3] = " + result[3]);
                // This local point shadows the field geo, which keeps the saved location for
                // distances and relocation.
                GeoPoint geo = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
                mMapController.animateTo(geo);
                mapView.removeAllViews();
                overlays.clear();
                overlays.add(new MyTrafficOverlay(ParkActivity.this, geo, R.drawable.smallcar));

                // 根据设置的地址请求附近的点
                RequestSender.sendNearbyGas(longitude, latitude, (byte) 2, 1, 20, rankType, "5", keyword, ParkActivity.this, reqNearbyGasInterface);
                Log.e("onPopupItemClick-----点击城市列表 = = " + mTitlePopupStr);
            }
        }
    }

    /**
     * Province list from the last loadProvince callback; the city popup is filled from it.
     */
    ArrayList<JsonAssetsParser.ProvinceBean> proList = null;

    /**
     * Dismisses the city popup when the activity leaves the foreground; onStop does the same, and
     * both check for null because the popup exists only after the title button has been used.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (null != leftListPopup) {
            leftListPopup.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (null != leftListPopup) {
            leftListPopup.dismiss();
        }
    }
}
