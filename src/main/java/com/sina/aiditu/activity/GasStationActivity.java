/*
 * Shows gas stations near a point on a map and in a pull-to-refresh list, both filled from
 * RequestSender.sendNearbyGas replies that arrive at one of three RequestInterface callbacks.
 * Message 1002, posted from onCreate, centres on the stored position and asks for page 1. Dragging
 * the map, searching, picking a city or pressing the location button can ask again. The page-1
 * callback works out each station's distance from geo, filters by the title-popup position, then
 * draws markers through addOverlay and fills the adapter. Two AsyncTasks geocode a chosen city
 * name and reverse-geocode the map centre into the home button's text.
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
import com.sina.aiditu.adapter.GasStationAdapter;
import com.sina.aiditu.bean.GasStationBean;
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
import com.sina.aiditu.view.FlagOverlayView;
import com.sina.aiditu.view.LeftListPopup;
import com.sina.aiditu.view.TitlePopup;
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
 * Class Note : 加油站
 * 
 */
public class GasStationActivity extends CustomTitleMapActivity implements View.OnClickListener {

    private static final String TAG = "GasStationActivity";

    /** 加油站信息表启动标识 */
    public static final String INTENT_GAS = " intent_gas";

    /** 地图展示View */
    MapView mapView;
    /**
     * The search buttons and panel take part in the open and close animations; buttonSearchBg is
     * hidden while the panel is open and shown again when it closes.
     */
    Button buttonLocation;
    Button buttonSearch;
    Button buttonSearchBg;
    Button buttonSearch1;
    Button buttonSearchBgAnim;
    EditText editSearchInput;
    LinearLayout linearSearch;
    LinearLayout loading;

    ToggleButton buttonChange;
    ToggleButton buttonChangeOrder;
    View curView;
    FrameLayout mapViewModeLayout;
    FrameLayout listModeLayout;
    /**
     * dataList keeps the last page-1 reply, which the title popup and the order toggle reuse
     * without a new request; addDataList holds pull-up pages and updataList pull-down replies, and
     * neither is copied into dataList.
     */
    ArrayList<GasStationBean> dataList;
    ArrayList<GasStationBean> addDataList;
    ArrayList<GasStationBean> updataList;

    /** 加油站以列表方式展示View */
    private PullToRefreshListView refreshlistView;
    ListView listView;

    private LeftListPopup leftListPopup;

    /** 地图缩放等级 */
    int zoomLevel = 13;

    /**
     * Passed both to every request and to the adapter; the order toggle sets it, and switching
     * from list back to map sets it to 1 again.
     */
    byte rankType = 1; // 当前排序方式(1:距离排序. 2:优惠排序)

    private MyTrafficOverlay mLocationOverlay;// 当前定位点
    /**
     * Reference point for every computed distance and for pull-down refresh; it is first built
     * from the coordinates stored in SharedPreferencesUtil.
     */
    GeoPoint geo;// 当前坐标点
    /**
     * Recomputed before most requests from the pixel at half the display width and height, so it
     * follows the map after pans and zooms.
     */
    GeoPoint centerPoint; // 地图中心点
    private MapController mMapController; // 地图控制层
    List<Overlay> overlays; // 地图展示覆盖层

    ArrayList<JsonAssetsParser.ProvinceBean> proList = null;

    private TitlePopup titlePopup;
    GasStationAdapter adapter;

    private SharedPreferencesUtil sPU;

    /**
     * Decides which toast an empty reply shows; each callback clears it after showing the
     * search-specific message.
     */
    boolean isSearch = false; // 用户是否进行了搜索
    String keyword; // 获取输入框文字
    /**
     * Set only while message 1002 is handled; message 1003 asks for stations at these same values.
     */
    double lat; // 当前位置纬度
    double lng; // 当前位置经度

    /** 地图中心点--上拉 加载更多 */
    int indexPage = 2;
    /** 当前定位点--上拉 加载更多 */
    int gpsIndexPage = 2;
    /** 第一次定位 */
    boolean firstLocation;
    /** 获取手势轨迹 */
    int downX = 0;
    int downY = 0;
    int upX = 0;
    int upY = 0;

    /**
     * Formats kilometre distances to three decimals, for example 1.23456 becomes "1.235".
     */
    DecimalFormat df;
    /**
     * Read once in onCreate; half of each is taken as the map centre pixel.
     */
    int screenHeight;
    int screenWidth;
    boolean isTitleMenu;

    /**
     * City name last chosen in the left popup; CoordinateAsyncTask writes it onto the home button
     * when geocoding succeeds.
     */
    String mTitlePopupStr;

    /**
     * 输入框监听 软键盘点击“搜索”
     */
    View.OnKeyListener onkeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.e(TAG, "keyCode : " + keyCode);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    // Empty input closes the panel like the close button, and also clears the
                    // views and overlays before asking for page 1 around the centre with an empty
                    // keyword; non-empty input goes to executeSearch.
                    if ("".equals(editSearchInput.getText().toString())) {
                        buttonSearch.clearAnimation();
                        buttonSearchBgAnim.clearAnimation();
                        buttonSearchBg.setVisibility(View.VISIBLE);
                        AnimationDrawable drawableBack = (AnimationDrawable) getResources().getDrawable(
                                R.anim.anim_search_back_button);
                        buttonSearch.setBackgroundDrawable(drawableBack);
                        AnimationDrawable drawableBackBg = (AnimationDrawable) getResources().getDrawable(
                                R.anim.anim_search_back_button_bg);
                        buttonSearchBgAnim.setBackgroundDrawable(drawableBackBg);
                        // Both frame animations are fetched fresh and started here; the panel
                        // slides up through animUpListener, which hides it when the slide ends.
                        drawableBackBg.start();
                        drawableBack.start();
                        AnimUtils.animationToUp(linearSearch, animUpListener);
                        Log.e("隐藏搜索");
                        keyword = "";
                        editSearchInput.setText("");
                        PublicUtils.hideSoftInputMode(GasStationActivity.this, linearSearch);
                        // removeAllViews drops the FlagOverlayView tips added by addOverlay and
                        // overlays.clear drops the markers, so stale stations do not stay on
                        // screen.
                        mapView.removeAllViews();
                        overlays.clear();
                        centerPoint =
                                mapView.getProjection().fromPixels(screenWidth / 2, screenHeight / 2);
                        RequestSender.sendNearbyGas(centerPoint.getlongLongitudeE6() / 1E6,
                                centerPoint.getlongLatitudeE6() / 1E6, (byte) 1, 1, 20, rankType, "5",
                                keyword, GasStationActivity.this, reqNearbyGasInterface);
                    } else {
                        executeSearch();
                    }
                }
            }
            // Returning false leaves the key unconsumed, so the EditText still handles it
            // normally.
            return false;
        }
    };

    /**
     * Makes the search panel visible as soon as the slide-down starts, so it is seen during the
     * animation.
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

    /**
     * Hides the panel only when the slide-up ends, so it stays visible while moving.
     */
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

    /**
     * One listener serves both toggles and tells them apart by comparing the button that changed.
     */
    CompoundButton.OnCheckedChangeListener changeCheckedListener =
            new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.equals(buttonChange)) {

                        // The list is made visible before rotating into list mode and made
                        // invisible after rotating back, so the ListView is never hidden mid-turn;
                        // leaving list mode resets rankType to 1 without reloading the adapter.
                        if (isChecked) {
                            listView.setVisibility(View.VISIBLE);
                            Transition3d.executeRotation(mapViewModeLayout, listModeLayout, true, buttonView);
                        } else {
                            rankType = 1;
                            Transition3d.executeRotation(listModeLayout, mapViewModeLayout, false, buttonView);
                            listView.setVisibility(View.INVISIBLE);
                        }
                    } else if (buttonView.equals(buttonChangeOrder)) {
                        // The adapter is first given an empty list and then the whole cached
                        // dataList with the new rankType, not the popup-filtered list; with no
                        // cache yet, page 1 is requested around centerPoint instead.
                        if (isChecked) {
                            Log.e(TAG, "这个是优惠么");
                            rankType = 2;
                            adapter.setAdapterListData(new ArrayList<GasStationBean>(), rankType);
                            if (dataList != null) {
                                adapter.setAdapterListData(dataList, rankType);
                            } else {
                                RequestSender.sendNearbyGas(centerPoint.getlongLongitudeE6() / 1E6,
                                        centerPoint.getlongLatitudeE6() / 1E6, (byte) 1, 1, 20, rankType, "5",
                                        keyword, GasStationActivity.this, reqNearbyGasInterface);
                            }
                        } else {
                            Log.e(TAG, "这个是距离么");
                            rankType = 1;
                            adapter.setAdapterListData(new ArrayList<GasStationBean>(), rankType);
                            if (dataList != null) {
                                adapter.setAdapterListData(dataList, rankType);
                            } else {
                                RequestSender.sendNearbyGas(centerPoint.getlongLongitudeE6() / 1E6,
                                        centerPoint.getlongLatitudeE6() / 1E6, (byte) 1, 1, 20, rankType, "5",
                                        keyword, GasStationActivity.this, reqNearbyGasInterface);
                            }
                        }
                    }
                }
            };

    /**
     * Handles message 1002, which onCreate posts, and message 1003, which the location button
     * sends.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1002) {
                // 1002 handles the first fix: keeps the initial overlays, centres the map, shares
                // the position through LanbeliaApplication and loads page 1. E6 over 1E6 gives
                // degrees, for example 116407662 becomes 116.407662.
                Log.e("第一次定位");
                firstLocation = true;
                overlays.add(mLocationOverlay);
                mMapController.animateTo(geo);
                centerPoint = mapView.getProjection().fromPixels(screenWidth / 2, screenHeight / 2);
                overlays.add(new MyTrafficOverlay(GasStationActivity.this, geo, R.drawable.smallcar));
                Log.e("geo: " + geo.toString());
                LanbeliaApplication.lon = geo.getLongitudeE6() / 1E6;
                LanbeliaApplication.lat = geo.getLatitudeE6() / 1E6;
                lng = LanbeliaApplication.lon;
                lat = LanbeliaApplication.lat;
                RequestSender.sendNearbyGas(lng, lat, (byte) 1, 1, 20, rankType, "5", keyword,
                        GasStationActivity.this, reqNearbyGasInterface);
            } else if (1003 == msg.what) {
                Log.e("再次定位");
                mMapController.animateTo(geo);
                overlays.add(mLocationOverlay);
                RequestSender.sendNearbyGas(lng, lat, (byte) 1, 1, 20, rankType, "5", keyword,
                        GasStationActivity.this, reqNearbyGasInterface);
            }
        }
    };

    /**
     * Index of the selected title-popup entry, 0 to 3, where 0 keeps every station; getDataList
     * filters by it in every reply callback.
     */
    int position = 0;

    /**
     * Selecting a brand clears the map and redraws from cached dataList without any new request;
     * with no cache the map is just left empty.
     */
    private TitlePopup.OnPopupTitleListener popupTitleListener = new TitlePopup.OnPopupTitleListener() {

        @Override
        public void onPopupItemClick(String titlePopupStr, int pos) {
            position = pos;
            Log.e("onPopupItemClick  titlePopupStr:" + titlePopupStr + " , pos: " + pos);
            setCustomTitleText(titlePopupStr);
            centerPoint = mapView.getProjection().fromPixels(screenWidth / 2, screenHeight / 2);

            mapView.removeAllViews();
            overlays.clear();

            // Each of the four cases runs the same filter-and-draw with the stored position; any
            // other index only clears the map.
            switch (pos) {
                case 0:
                    if (dataList != null) {
                        addOverlay(getDataList(dataList, position));
                        adapter.setAdapterListData(getDataList(dataList, position), rankType);
                    }
                    break;
                case 1:
                    if (dataList != null) {
                        addOverlay(getDataList(dataList, position));
                        adapter.setAdapterListData(getDataList(dataList, position), rankType);
                    }
                    break;
                case 2:
                    if (dataList != null) {
                        addOverlay(getDataList(dataList, position));
                        adapter.setAdapterListData(getDataList(dataList, position), rankType);
                    }
                    break;
                case 3:
                    if (dataList != null) {
                        addOverlay(getDataList(dataList, position));
                        adapter.setAdapterListData(getDataList(dataList, position), rankType);
                    }

                    break;

                default:
                    break;
            }
        }

        @Override
        public void onPopupDismiss() {
            // Turns the title arrow icon back to down once the popup closes, matching the up icon
            // set when it opens.
            iconView.setImageResource(R.drawable.down_navigation);
        }
    };

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i(TAG, "list item position: " + position);
            Intent intent = new Intent();
            // The item comes from the list's own adapter view, so the bean matches the row that
            // was tapped.
            GasStationBean bean = (GasStationBean) parent.getItemAtPosition(position);
            // 将加油站对象序列化之后,通过Intent传递到详情Activity
            intent.putExtra(INTENT_GAS, bean);
            intent.setClass(GasStationActivity.this, DetailGasStationInfoActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Callback for page-1 requests; it replaces the map markers and the list contents.
     */
    RequestInterface reqNearbyGasInterface = new RequestInterface() {

        @Override
        public void reciveMessage(String requestURL, Object result) {
            Log.e(TAG, "reciveMessage");
            // A reply is used only once geo exists, since distances are measured from it; any
            // other case just stops the refresh spinner.
            if (result != null && geo != null) {
                dataList = (ArrayList<GasStationBean>) result;
                if (dataList == null || dataList.size() == 0) {
                    if (isSearch) {
                        Toast.makeText(GasStationActivity.this, "无搜素结果", Toast.LENGTH_SHORT).show();
                        isSearch = false;
                    } else {
                        Toast.makeText(GasStationActivity.this, "周边无结果", Toast.LENGTH_SHORT).show();
                    }
                    refreshlistView.onRefreshComplete();
                } else {
                    // Every station gets its kilometre distance from geo, not from the map centre,
                    // and preNum 1 when preInfo is set, else 0.
                    for (int i = 0; i < dataList.size(); i++) {
                        GasStationBean Gs = dataList.get(i);
                        Gs.gasDistance =
                                df.format(distance(geo.getlongLatitudeE6() / 1E6,
                                        geo.getlongLongitudeE6() / 1E6, Gs.lat, Gs.lon));
                        if (Gs.preInfo != null) {
                            Gs.preNum = 1;
                        } else {
                            Gs.preNum = 0;
                        }
                    }
                    // After a drag firstLocation is false, so old views and overlays are removed
                    // before drawing; right after the first fix, the overlays added by message
                    // 1002 stay.
                    if (!firstLocation) {
                        mapView.removeAllViews();
                        overlays.clear();
                    }
                    Log.e("reqNearbyGasInterface--dataList.size() = " + dataList.size());
                    if (overlays != null && GasStationActivity.this != null
                            && centerPoint != null) {
                        // Filters by the title-popup position that is still selected, so a fresh
                        // result keeps the brand filter on the map and in the list.
                        addOverlay(getDataList(dataList, position));
                        adapter.setAdapterListData(getDataList(dataList, position), rankType);
                        refreshlistView.onRefreshComplete();
                    }
                }

            } else {
                refreshlistView.onRefreshComplete();
            }

        }

        @Override
        public ArrayList<GasStationBean> receiveData(String requestURL, String dataJSON) {
            Log.e(TAG, "receiveData: requestURL:" + requestURL + "\n dataJSON:" + dataJSON);
            ArrayList<GasStationBean> listGas = null;
            if (requestURL.equals("/lbs/api/get.php?api=get_nearby_point")) {
                try {
                    listGas = JsonParser.getNearbyGasList(dataJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, " listGas: " + listGas);
            }
            return listGas;
        }

    };

    // 下拉刷新数据请求回调函数
    RequestInterface newreqNearbyGasInterface = new RequestInterface() {

        @Override
        public void reciveMessage(String requestURL, Object result) {
            Log.e(TAG, "reciveMessage");
            if (result != null && geo != null) {
                updataList = (ArrayList<GasStationBean>) result;
                if (updataList == null || updataList.size() == 0) {
                    if (isSearch) {
                        Toast.makeText(GasStationActivity.this, "无搜素结果", Toast.LENGTH_SHORT).show();
                        isSearch = false;
                    } else {
                        Toast.makeText(GasStationActivity.this, "周边无结果", Toast.LENGTH_SHORT).show();
                    }
                    refreshlistView.onRefreshComplete();
                } else {
                    for (int i = 0; i < updataList.size(); i++) {
                        GasStationBean Gs = updataList.get(i);
                        Gs.gasDistance =
                                df.format(distance(geo.getlongLatitudeE6() / 1E6,
                                        geo.getlongLongitudeE6() / 1E6, Gs.lat, Gs.lon));
                        if (Gs.preInfo != null) {
                            Gs.preNum = 1;
                        } else {
                            Gs.preNum = 0;
                        }
                    }

                    // The current popup filter still applies, so a refresh does not show brands
                    // the user filtered out.
                    adapter.setAdapterListData(getDataList(updataList, position), rankType);
                    refreshlistView.onRefreshComplete();
                }

            } else {
                refreshlistView.onRefreshComplete();
            }

        }

        @Override
        public ArrayList<GasStationBean> receiveData(String requestURL, String dataJSON) {
            Log.e(TAG, "receiveData: requestURL:" + requestURL + "\n dataJSON:" + dataJSON);
            ArrayList<GasStationBean> listGas = null;
            if (requestURL.equals("/lbs/api/get.php?api=get_nearby_point")) {
                try {
                    listGas = JsonParser.getNearbyGasList(dataJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, " listGas: " + listGas);
            }
            return listGas;
        }

    };

    // 上拉刷新数据请求回调函数
    RequestInterface AddReqNearbyGasInterface = new RequestInterface() {

        @Override
        public void reciveMessage(String requestURL, Object result) {
            Log.e(TAG, "reciveMessage");
            if (result == null) {
                refreshlistView.onRefreshComplete();
            } else {
                addDataList = (ArrayList<GasStationBean>) result;
                if (addDataList == null || addDataList.size() == 0) {
                    if (isSearch) {
                        Toast.makeText(GasStationActivity.this, "无更多搜素结果", Toast.LENGTH_SHORT).show();
                        isSearch = false;
                    } else {
                        Toast.makeText(GasStationActivity.this, "周边无更多结果", Toast.LENGTH_SHORT).show();
                    }
                    refreshlistView.onRefreshComplete();
                } else {
                    for (int i = 0; i < addDataList.size(); i++) {
                        GasStationBean Gs = addDataList.get(i);
                        // Logs the reference latitude and longitude beside each station's own
                        // coordinates.
                        Log.e("Lat1 = " + geo.getlongLatitudeE6() / 1E6 + "Lat2 = "
                                + geo.getlongLongitudeE6() / 1E6 + "Gs.lat = " + Gs.lat + "Gs.lon = "
                                + Gs.lon);
                        Gs.gasDistance =
                                df.format(distance(geo.getlongLatitudeE6() / 1E6,
                                        geo.getlongLongitudeE6() / 1E6, Gs.lat, Gs.lon));
                        if (Gs.preInfo != null) {
                            Gs.preNum = 1;
                        } else {
                            Gs.preNum = 0;
                        }
                    }
                    Log.e("reqNearbyGasInterface--dataList.size() = " + addDataList.size());
                    // addAdapterListData appends rather than replaces, filtered by the same popup
                    // position as the first page.
                    adapter.addAdapterListData(getDataList(addDataList, position), rankType);
                    refreshlistView.onRefreshComplete();
                }
            }

        }

        @Override
        public ArrayList<GasStationBean> receiveData(String requestURL, String dataJSON) {
            Log.e(TAG, "receiveData: requestURL:" + requestURL + "\n dataJSON:" + dataJSON);
            ArrayList<GasStationBean> listGas = null;
            if (requestURL.equals("/lbs/api/get.php?api=get_nearby_point")) {
                try {
                    listGas = JsonParser.getNearbyGasList(dataJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, " listGas: " + listGas);
            }
            return listGas;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setMapMode(MAP_MODE_VECTOR);
        // setMapMode is called before super.onCreate, and the layout is inflated and set right
        // after it.
        super.onCreate(savedInstanceState);
        curView = getLayoutInflater().inflate(R.layout.layout_gas_station, null);
        setContentView(curView);

        // Pattern "0.000" keeps three decimals, so a kilometre distance reads with metre-level
        // steps.
        df = new DecimalFormat("0.000");

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        Log.e("screenWidth = " + screenWidth + ",screenHeight = " + screenHeight);

        iconView.setVisibility(View.VISIBLE);
        setCustomTitleText("加油站");
        rankType = 1;
        isTitleMenu = false;

        refreshlistView = (PullToRefreshListView) findViewById(R.id.listview_guide_question);
        listView = refreshlistView.getRefreshableView();

        mapViewModeLayout =
                (FrameLayout) findViewById(R.id.gas_station_frame_map_mode);
        listModeLayout =
                (FrameLayout) findViewById(R.id.gas_station_frame_list_mode);
        // The activity starts in map mode; the list layout appears only after buttonChange rotates
        // to it.
        listModeLayout.setVisibility(View.INVISIBLE);
        mapView = (MapView) findViewById(R.id.gas_station_mapview);

        buttonLocation =
                (Button) findViewById(R.id.gas_station_button_location);

        buttonSearch = (Button) findViewById(R.id.gas_station_button_search);
        buttonSearchBg = (Button) findViewById(R.id.gas_station_button_search_bg);
        buttonSearch1 =
                (Button) findViewById(R.id.gas_station_button_search_1);
        linearSearch = (LinearLayout) findViewById(R.id.gas_station_linear_search);
        loading =
                (LinearLayout) findViewById(R.id.relativelayout_gas_loading);
        buttonSearchBgAnim =
                (Button) findViewById(R.id.gas_station_button_search_bg_anim);
        editSearchInput = (EditText) findViewById(R.id.gas_station_edit_search);


        buttonChange = (ToggleButton) findViewById(R.id.gas_station_button_change);
        buttonChangeOrder = (ToggleButton) findViewById(R.id.gas_station_order_button_change);
        buttonLocation.setOnClickListener(this);
        buttonSearch.setOnClickListener(this);
        buttonSearch1.setOnClickListener(this);
        setTitleHomeButtonOnClickListener(this);

        buttonChangeOrder.setOnCheckedChangeListener(changeCheckedListener);
        buttonChange.setOnCheckedChangeListener(changeCheckedListener);
        // The starting zoom is zoomLevel 13; the location button restores that same level.
        mMapController = mapView.getController();
        mMapController.setZoom(zoomLevel);
        sPU = SharedPreferencesUtil.getInstance(this);
        // Seeds geo with the last stored coordinates, so the first request can go out without
        // waiting for a live location.
        geo = new GeoPoint(sPU.getLat(), sPU.getLong());
        centerPoint = mapView.getProjection().fromPixels(screenWidth / 2, screenHeight / 2);
        mLocationOverlay = new MyTrafficOverlay(this, geo, R.drawable.bmp_mylocation_point);
        // Markers are later added to and cleared from the list that mapView.getOverlays() returns
        // here.
        overlays = mapView.getOverlays();

        // sendMessage only queues message 1002, so its handler runs after onCreate returns, by
        // which time the adapter and popup below are set up.
        handler.sendMessage(Message.obtain(handler, 1002));
        titleLinearLayout.setOnClickListener(this);
        titlePopup = new TitlePopup(this, titleLinearLayout);
        // The four entries' indices 0 to 3 are the positions getDataList understands.
        titlePopup.setData(new String[] {
                "全部", "中国石化", "中国石油", "其他"
        });
        titlePopup.setOnPopupTitleListener(popupTitleListener);
        Drawable marker =
                getResources().getDrawable(R.drawable.gas_station_location_icon);
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());

        adapter = new GasStationAdapter(GasStationActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemListener);
        editSearchInput.setOnKeyListener(onkeyListener);

        // Compares press and release points; a straight-line move above 150 pixels counts as a
        // drag that moved the map. For example, from (100,100) to (220,190) is sqrt(120²+90²) =
        // 150, which does not reload.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        Log.e("ACTION_DOWN");
                        break;

                    case MotionEvent.ACTION_UP: {
                        upX = (int) event.getX();
                        upY = (int) event.getY();
                        double move =
                                Math.sqrt((downX - upX) * (downX - upX) + (downY - upY)
                                        * (downY - upY));
                        Log.e("onTouch", "move = " + move);
                        if (move > 150.0) {
                            // After a drag the next page-1 reply clears the old markers before
                            // drawing.
                            firstLocation = false;
                            Log.e("ACTION_UP2222");
                            if (geo == null) {
                                Log.e("geo==null");
                            } else {
                                centerPoint =
                                        mapView.getProjection().fromPixels(screenWidth / 2,
                                                screenHeight / 2);
                                Log.e("centerPoint.getlongLatitudeE6()"
                                        + centerPoint.getlongLatitudeE6() / 1E6);
                                Log.e("centerPoint.getlongLongitudeE6()"
                                        + centerPoint.getlongLongitudeE6() / 1E6);

                                String strGeoP =
                                        centerPoint.getlongLatitudeE6() / 1E6 + ","
                                                + centerPoint.getlongLongitudeE6() / 1E6;
                                // Reverse-geocodes the new centre as "lat,lng" so the home button
                                // shows the city there, while a page-1 request goes out for the
                                // same point.
                                new GetAdressAsyncTask().execute(strGeoP);

                                RequestSender.sendNearbyGas(centerPoint.getlongLongitudeE6() / 1E6,
                                        centerPoint.getlongLatitudeE6() / 1E6, (byte) 1, 1, 20,
                                        rankType, "5", keyword, GasStationActivity.this,
                                        reqNearbyGasInterface);
                                // Restarts paging, so the next pull-up asks for page 2 around the
                                // new centre.
                                indexPage = 2;
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so the map still pans and zooms
                // under the finger.
                return false;
            }
        });

        // 设置上拉，下拉 事件监听
        refreshlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh() {
                // 下拉--刷新

                RequestSender.sendNearbyGas(geo.getlongLongitudeE6() / 1E6, geo.getlongLatitudeE6() / 1E6,
                        (byte) 1, 1, 20, rankType, "5", keyword, GasStationActivity.this,
                        newreqNearbyGasInterface);
            }

            @Override
            public void onPullUpToRefresh() {
                // 上拉--加载更多
                if (centerPoint == null) {
                    Log.e("centerPoint == null");

                    RequestSender.sendNearbyGas(geo.getlongLongitudeE6() / 1E6, geo
                            .getlongLatitudeE6() / 1E6, (byte) 1, gpsIndexPage++, 20, rankType, "5",
                            keyword, GasStationActivity.this, AddReqNearbyGasInterface);
                } else {
                    Log.e("centerPoint != null");
                    RequestSender.sendNearbyGas(centerPoint.getlongLongitudeE6() / 1E6, centerPoint
                            .getlongLatitudeE6() / 1E6, (byte) 1, indexPage++, 20, rankType,
                            "5", keyword, GasStationActivity.this, AddReqNearbyGasInterface);
                }
            }
        });
    }

    /**
     * isSearch is set before the empty check, so an empty keyword still leaves it true until some
     * reply clears it.
     */
    private void executeSearch() {
        isSearch = true;
        PublicUtils.hideSoftInputMode(GasStationActivity.this, linearSearch);
        keyword = editSearchInput.getText().toString();

        if (!TextUtils.isEmpty(keyword)) {

            mapView.removeAllViews();
            overlays.clear();

            // Searches around the current map centre and zooms out to level 10, wider than the
            // default 13, to show more results.
            centerPoint = mapView.getProjection().fromPixels(screenWidth / 2, screenHeight / 2);
            mMapController.animateTo(centerPoint);
            mMapController.setZoom(10);
            RequestSender.sendNearbyGas(centerPoint.getlongLongitudeE6() / 1E6,
                    centerPoint.getlongLatitudeE6() / 1E6, (byte) 1, 1, 20, rankType, "5", keyword,
                    GasStationActivity.this, reqNearbyGasInterface);
            // A new search restarts paging; the next pull-up then asks for page 2.
            indexPage = 2;
        } else {

            Toast.makeText(GasStationActivity.this, "输入关键字为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own title views first; this switch then acts on this screen's
        // buttons.
        super.onClick(v);
        int curId = v.getId();
        switch (curId) {
            case R.id.gas_station_button_location:

                Log.i("定位");
                // The location button resets zoom to the default and lets message 1003 do the
                // re-centring and reload.
                mMapController.setZoom(zoomLevel);
                handler.sendMessage(Message.obtain(handler, 1003));
                break;

            // Opens the search panel: forward frame animations on the button and its background,
            // then the panel slides down.
            case R.id.gas_station_button_search:
                Log.e("搜索");
                buttonSearch.clearAnimation();
                buttonSearchBgAnim.clearAnimation();

                AnimationDrawable drawable =
                        (AnimationDrawable) getResources().getDrawable(R.anim.anim_search_button);
                buttonSearch.setBackgroundDrawable(drawable);

                AnimationDrawable drawableBg =
                        (AnimationDrawable) getResources().getDrawable(
                                R.anim.anim_search_button_bg);
                buttonSearchBgAnim.setBackgroundDrawable(drawableBg);
                drawableBg.start();
                drawable.start();

                AnimUtils.animationToDown(linearSearch, animDownListener);
                buttonSearchBg.setVisibility(View.GONE);

                break;

            // Closes the panel, clears the keyword and reloads page 1 around centerPoint; the old
            // markers are removed by the callback only when firstLocation is false.
            case R.id.gas_station_button_search_1:
                buttonSearch.clearAnimation();
                buttonSearchBgAnim.clearAnimation();
                buttonSearchBg.setVisibility(View.VISIBLE);
                AnimationDrawable drawableBack =
                        (AnimationDrawable) getResources().getDrawable(
                                R.anim.anim_search_back_button);
                buttonSearch.setBackgroundDrawable(drawableBack);
                AnimationDrawable drawableBackBg =
                        (AnimationDrawable) getResources().getDrawable(
                                R.anim.anim_search_back_button_bg);
                buttonSearchBgAnim.setBackgroundDrawable(drawableBackBg);
                drawableBackBg.start();
                drawableBack.start();

                AnimUtils.animationToUp(linearSearch, animUpListener);
                PublicUtils.hideSoftInputMode(GasStationActivity.this, linearSearch);
                Log.e("隐藏搜索");
                keyword = "";
                editSearchInput.setText("");
                RequestSender.sendNearbyGas(centerPoint.getlongLongitudeE6() / 1E6,
                        centerPoint.getlongLatitudeE6() / 1E6, (byte) 1, 1, 20, rankType, "5", keyword,
                        GasStationActivity.this, reqNearbyGasInterface);

                break;

            case R.id.button_title_home:
                Log.e("title 右侧按钮 北京按钮");
                // A new popup is built on each tap; the home button stays disabled and the
                // progress bar shown until the province list has loaded.
                leftListPopup = new LeftListPopup(this, titleLinearLayout);

                progressBar.setVisibility(View.VISIBLE);
                homeButton.setEnabled(false);

                JsonAssetsParser.getInstance().loadProvince(GasStationActivity.this,
                        new JsonAssetsParser.IAssetsDataCallback() {
                            @Override
                            public boolean callback(
                                    ArrayList<JsonAssetsParser.ProvinceBean> callbackList) {
                                proList = callbackList;

                                progressBar.setVisibility(View.GONE);
                                homeButton.setEnabled(true);

                                // The popup is filled only while its adapter is empty, so existing
                                // entries are not added twice.
                                if (leftListPopup.mPopupAdapter.getCount() == 0) {
                                    leftListPopup.setData(proList);
                                }

                                leftListPopup
                                        .setOnPopupTitleListener(new LeftListPopup.OnPopupTitleListener() {
                                            @Override
                                            public void onPopupItemClick(String titlePopupStr, int pos) {
                                                mTitlePopupStr = titlePopupStr;
                                                // The chosen city name is kept for the button text
                                                // and geocoded in the background.
                                                new CoordinateAsyncTask().execute(titlePopupStr);
                                            }

                                            @Override
                                            public void onPopupDismiss() {
                                                Log.e("onPopupDismiss");
                                            }
                                        });

                                // The same tap toggles the popup: it closes if open and opens
                                // otherwise.
                                if (leftListPopup.isShowing()) {
                                    leftListPopup.dismiss();
                                } else {
                                    leftListPopup.show();
                                }
                                return false;
                            }
                        });

                break;

            case R.id.linearlayout_title:
                Log.i(TAG, " 标题title");
                // Opening swaps the arrow to up; closing relies on onPopupDismiss to swap it back.
                if (titlePopup.isShowing()) {
                    titlePopup.dismiss();
                } else {
                    iconView.setImageResource(R.drawable.up_navigation);
                    titlePopup.show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        // The left popup is dismissed on stop, as on pause, so it is not left open when the screen
        // goes away.
        super.onStop();
        if (leftListPopup != null) {
            leftListPopup.dismiss();
        }
    }

    /**
     * 根据tab位置，获取相应的数据集合
     * 
     * @param mList
     * @param mPosition
     * @return
     */
    private ArrayList<GasStationBean> getDataList(ArrayList<GasStationBean> mList, int mPosition) {
        // Position 0 returns the very list passed in, not a copy; positions 1 to 3 filter by ntype
        // codes "10101", "10102" and "10110"; any other position returns an empty list.
        ArrayList<GasStationBean> list = new ArrayList<GasStationBean>();
        switch (mPosition) {
            case 0:
                list = mList;
                break;
            case 1:
                list = filterDataList(mList, "10101");
                break;
            case 2:
                list = filterDataList(mList, "10102");
                break;
            case 3:
                list = filterDataList(mList, "10110");
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Keeps input order; because type.equals is used, a station whose ntype is null never matches.
     * For example, ntypes [10101, 10110, 10101] with type "10101" keep the first and third.
     */
    public ArrayList<GasStationBean> filterDataList(ArrayList<GasStationBean> dataList, String type) {
        ArrayList<GasStationBean> list = new ArrayList<GasStationBean>();
        for (int i = 0; i < dataList.size(); i++) {
            if (type.equals(dataList.get(i).ntype)) {
                list.add(dataList.get(i));
            }
        }
        Log.e("filterDataList--list.size() = " + list.size());
        return list;
    }

    /**
     * 添加加油站覆盖层
     * 
     * @param beanList
     */
    private void addOverlay(ArrayList<GasStationBean> beanList) {
        overlays.add(mLocationOverlay);
        overlays.add(new MyTrafficOverlay(this, centerPoint, R.drawable.smallcar));

        Drawable marker =
                getResources().getDrawable(R.drawable.gas_station_location_icon);

        DataItemizedOverlay<FlagOverlayView> mark =
                new DataItemizedOverlay<FlagOverlayView>(marker, this) {
                    @Override
                    public void updateViewWithInfo(FlagOverlayView pop) {
                        Log.i(TAG, "top ... pop: " + pop.gasStationBean.toString());
                    }
                };
        mark.isShowAlone = true;

        if (beanList != null && beanList.size() > 0) {
            for (GasStationBean bean : beanList) {
                FlagOverlayView tipView = new FlagOverlayView(this, bean);
                Log.i(TAG, "bean:" + bean.toString());
                GeoPoint point =
                        new GeoPoint((int) (bean.lat * 1E6), (int) (bean.lon * 1E6));

                MapView.LayoutParams params =
                        new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                                MapView.LayoutParams.WRAP_CONTENT, point,
                                MapView.LayoutParams.BOTTOM_CENTER);
                // Moves the tip left by 1.2 marker widths when preInfo is set, else 1.1, and up by
                // the marker height less 10; a 40×50 marker gives x shifts of -48 or -44 and a y
                // shift of -40.
                if (bean.preInfo != null) {
                    params.x = (int) (params.x - (1.2 * marker.getIntrinsicWidth()));
                } else {
                    params.x = (int) (params.x - (1.1 * marker.getIntrinsicWidth()));

                }
                params.y =
                        params.y - marker.getIntrinsicHeight() + 10;
                OverlayItem item = new OverlayItem(point, null, null);
                item.setMarker(marker);
                // Each tip view is added to the map at its station and hidden, and registered with
                // the overlay together with its item.
                mapView.addView(tipView, params);
                tipView.setVisibility(View.GONE);
                if (item != null && tipView != null) {
                    mark.addOverlayItemAndInfos(item, tipView);
                }
            }
            // The itemized overlay is added only when it holds at least one item.
            if (mark.size() > 0) {
                overlays.add(mark);
            }
        }

    }

    /**
     * Spherical law of cosines: the central angle in degrees times 60 times 1.1515 gives statute
     * miles, times 1.609344 gives kilometres. Equal points give acos(1) = 0 km; one degree of
     * latitude on the same meridian gives about 111.19 km.
     */
    public double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist =
                Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
                        * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = rad2deg(Math.acos(dist));
        double miles = 60 * dist * 1.1515;
        return miles * 1.609344;
    }

    /* :: This function converts decimal degrees to radians : */

    static double deg2rad(double degree) {
        return (degree / 180 * Math.PI);
    }

    /* :: This function converts radians to decimal degrees : */

    static double rad2deg(double radian) {
        return (radian * 180 / Math.PI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (leftListPopup != null) {
            leftListPopup.dismiss();
        }
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "onResume: enableMyLocation");

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Geocodes a city name to coordinates through a remote CSV geocoding reply, then re-centres
     * the map there and reloads page 1.
     */
    class CoordinateAsyncTask extends AsyncTask<String, Object, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            String address = null;

            try {
                // URL-encoding in UTF-8 lets Chinese city names go into the query string; if
                // encoding failed, address stays null.
                address = URLEncoder.encode(params[0], "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // 输出模式
            String output = "csv";
            String key = "abc";
            String url =
                    String.format("http://maps.google.com/maps/geo?q=%s&output=%s&key=%s", address,
                            output, key);
            URL myURL = null;
            try {
                myURL = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            URLConnection httpsConn = null;
            try {
                httpsConn = myURL.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
            InputStreamReader insr = null;
            try {
                if (httpsConn != null) {
                    insr = new InputStreamReader(httpsConn.getInputStream(), "UTF-8");
                    BufferedReader br = new BufferedReader(insr);
                    // Only the first line of the CSV reply is read; success needs "200" in the
                    // first field and all four fields.
                    String data = br.readLine();
                    if (data != null) {
                        insr.close();
                        System.out.println(data);
                        String[] ss = data.split(",");
                        // A line with fewer than four fields, or a first field other than "200",
                        // returns null, so onPostExecute does nothing.
                        if (ss.length > 3 && "200".equals(ss[0])) {
                            // [0]200,[1]8,[2]39.903388,[3]116.407662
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
         * Runs on the UI thread with the fields from doInBackground; index 2 is read as latitude
         * and index 3 as longitude.
         */
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (result != null) {
                homeButton.setText(mTitlePopupStr);
                double latitude = Double.valueOf(result[2]);
                double longitude = Double.valueOf(result[3]);
                Log.e("LoglatStr[2] = " + result[2] + "-----LoglatStr[3] = " + result[3]);
                // This local geo hides the field, so distances in the reply callback are still
                // measured from the device position, not from the chosen city.
                GeoPoint geo = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
                mMapController.animateTo(geo);
                mapView.removeAllViews();
                overlays.clear();
                overlays.add(new MyTrafficOverlay(GasStationActivity.this, geo,
                        R.drawable.smallcar));

                // Asks for page 1 at the city with reqNearbyGasInterface, which replaces markers
                // and list as after a drag.
                RequestSender.sendNearbyGas(longitude, latitude, (byte) 1, 1, 20, rankType, "5",
                        keyword, GasStationActivity.this, reqNearbyGasInterface);

                Log.e("onPopupItemClick-----点击城市列表 = = " + mTitlePopupStr);
            }
        }
    }

    /**
     * Reverse-geocodes a "lat,lng" string to the name of its locality and writes it onto the home
     * button.
     */
    class GetAdressAsyncTask extends AsyncTask<String, Object, String> {
        /**
         * Stays null unless a component with the locality types is found; that null is what
         * doInBackground returns.
         */
        String cityLong_name;
        // Stays an empty list when the reply has no results.
        String jsonStr = "[]";

        @Override
        protected String doInBackground(String... params) {

            String uriAPI =
                    "http://maps.google.com/maps/api/geocode/json?latlng=" + params[0]
                            + "&&language=zh&&sensor=true";
            Log.e("解析城市uriAPI = " + uriAPI);
            HttpGet httpRequest = new HttpGet(uriAPI);
            HttpResponse httpResponse = null;
            try {
                httpResponse = new DefaultHttpClient().execute(httpRequest);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With no response at all the task returns an empty string, which clears the home
            // button text.
            if (httpResponse == null) {
                return "";
            }
            // A status other than 200 skips parsing and returns cityLong_name, which is still
            // null.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult;
                try {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                    JSONObject jsonObject = new JSONObject(strResult);
                    String results = jsonObject.getString("results");

                    JSONArray array = new JSONArray(results);
                    int len = array.length();

                    // Only the first result's address_components are kept; later results are
                    // ignored.
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = array.optJSONObject(i);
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
                        // Compares the types array by its JSON text, so it matches only that exact
                        // two-item order and spacing.
                        if (typs.equals("[\"locality\",\"political\"]")) {
                            cityLong_name = dobj.getString("long_name");
                            String cityShort_name = dobj.getString("short_name");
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
            return cityLong_name;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("城市的名称 = " + result);

            // The button text is set to whatever came back, so an empty or null result blanks it.
            homeButton.setText(result);
        }
    }
}
