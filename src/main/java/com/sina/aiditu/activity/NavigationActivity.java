/*
 * Shows a vector map centred on the saved location and draws a route from there to a gas station
 * or parking lot passed in the intent. onCreate fills startPoint and endPoint and posts a message.
 * The handler then computes routes between them and adds the first as a RouteOverlay, registering
 * this activity for its route messages. When the user finishes dragging the route, onDragEnd
 * copies the overlay's new ends back into startPoint and endPoint, and SearchRoute replaces the
 * overlay with a newly computed one.
 */
package com.sina.aiditu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.core.SydeDexException;
import com.sydedex.mapapi.map.MapController;
import com.sydedex.mapapi.map.MapView;
import com.sydedex.mapapi.map.Overlay;
import com.sydedex.mapapi.map.RouteMessageHandler;
import com.sydedex.mapapi.map.RouteOverlay;
import com.sydedex.mapapi.route.Route;
import com.sina.aiditu.CustomTitleMapActivity;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.bean.ParkBean;
import com.sina.aiditu.utils.DimensionPixelUtil;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.utils.SharedPreferencesUtil;

import java.util.List;

public class NavigationActivity extends CustomTitleMapActivity implements
        RouteMessageHandler {
    public static Double geoLat;
    public static Double geoLng;
    private SharedPreferencesUtil sPU;
    GeoPoint startPoint;
    GeoPoint endPoint;
    MapView mapView;
    LinearLayout pathLinear;

    private GasStationBean gasStationBean;
    private ParkBean parkBean;
    private MapController mMapController;
    /**
     * Created with the activity, so it is bound to the main looper and handleMessage runs there;
     * the message's what value is not read, and any message starts a route calculation.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Route.FromAndTo fromAndTo = new Route.FromAndTo(startPoint, endPoint);
            Log.e("fromAndTo = " + fromAndTo);
            Log.e("startPoint = " + startPoint);
            Log.e("endPoint = " + endPoint);
            List<Route> route = null;
            try {
                route = Route.calculateRoute(NavigationActivity.this, fromAndTo, 10);
            } catch (SydeDexException e) {
                e.printStackTrace();
            }
            // route stays null when calculateRoute throws, and an empty list draws nothing, so
            // routeOverlay is assigned only when at least one route came back; only the first
            // route is drawn.
            if (route != null && route.size() > 0) {
                routeOverlay = new RouteOverlay(NavigationActivity.this, route.get(0));
                routeOverlay.registerRouteMessage(NavigationActivity.this);
                routeOverlay.addToMap(mapView);

            }
        }
    };
    boolean isTitleMenu;
    RouteOverlay routeOverlay;
    List<Overlay> overlays;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setMapMode(MAP_MODE_VECTOR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_navigation_view);
        sPU = SharedPreferencesUtil.getInstance(this);

        // 隐藏左侧按钮
        iconView.setVisibility(View.GONE);
        // 设置标题
        setCustomTitleText("导航");
        // 隐藏右侧按钮
        homeButton.setVisibility(View.INVISIBLE);
        isTitleMenu = false;
        mapView = (MapView) findViewById(R.id.navigation_mapview);
        // 获取地图控制器
        mMapController = mapView.getController();
        // 调整左侧返回按钮
        int width = (int) DimensionPixelUtil.getDimensionPixelSize(
                TypedValue.COMPLEX_UNIT_DIP, 49.5F, NavigationActivity.this);
        int height = (int) DimensionPixelUtil.getDimensionPixelSize(
                TypedValue.COMPLEX_UNIT_DIP, 39F, NavigationActivity.this);
        RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(width, height);
        paramsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
        int leftMargin = (int) DimensionPixelUtil.getDimensionPixelSize(
                TypedValue.COMPLEX_UNIT_DIP, 0F, NavigationActivity.this);
        paramsLeft.leftMargin = leftMargin;
        filterButton.setLayoutParams(paramsLeft);
        filterButton.setBackgroundResource(R.drawable.button_back_xml);

        Intent intent = getIntent();
        // TYPEBEAN selects which bean type is stored under the " intent_gas" extra; with any other
        // value endPoint stays null. Bean coordinates in degrees are scaled by 1E6 and truncated
        // to integer microdegrees, so a latitude of 39.9151234 becomes 39915123.
        if ("gasStationBean".equals(intent.getStringExtra("TYPEBEAN"))) {
            gasStationBean = (GasStationBean) intent.getSerializableExtra(" intent_gas");
            endPoint = new GeoPoint((int) (gasStationBean.lat * 1E6),
                    (int) (gasStationBean.lon * 1E6));
        } else if ("parkBean".equals(intent.getStringExtra("TYPEBEAN"))) {
            parkBean = (ParkBean) intent.getSerializableExtra(" intent_gas");
            endPoint = new GeoPoint((int) (parkBean.parkLat * 1E6),
                    (int) (parkBean.parkLon * 1E6));
        }

        startPoint = new GeoPoint(sPU.getLat(), sPU.getLong());
        mMapController.animateTo(startPoint);
        // Queues the route calculation instead of running it here, so it runs after onCreate
        // returns, with startPoint and endPoint already set.
        handler.sendEmptyMessage(1);
    }

    /**
     * Clears the map's child views and the current overlay before drawing, so only the newest
     * route stays on the map; the calculation and drawing then repeat the handler's steps.
     */
    private void SearchRoute(GeoPoint sPoint, GeoPoint ePoint) {
        mapView.removeAllViews();
        routeOverlay.removeFromMap(mapView);
        Route.FromAndTo fromAndTo = new Route.FromAndTo(sPoint, ePoint);
        List<Route> route = null;
        try {
            route = Route.calculateRoute(NavigationActivity.this, fromAndTo, 10);
        } catch (SydeDexException e) {
            e.printStackTrace();
        }
        if (route != null && route.size() > 0) {
            routeOverlay = new RouteOverlay(NavigationActivity.this, route.get(0));
            routeOverlay.registerRouteMessage(NavigationActivity.this);
            routeOverlay.addToMap(mapView);

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    @Override
    public void onDrag(MapView mapview, RouteOverlay routeOverlay, int segidx, GeoPoint geoPoint) {
    }

    @Override
    public void onDragBegin(MapView mapview, RouteOverlay routeOverlay, int segidx, GeoPoint geoPoint) {
    }

    @Override
    public void onDragEnd(MapView mapview, RouteOverlay routeOverlay, int segidx, GeoPoint geoPoint) {
        // The overlay passed in holds the positions after the drag; storing them in the fields
        // keeps them in step with what is drawn for the next recalculation.
        startPoint = routeOverlay.getStartPos();
        endPoint = routeOverlay.getEndPos();
        SearchRoute(startPoint, endPoint);
    }

    @Override
    public boolean onRouteEvent(MapView mapview, RouteOverlay routeOverlay, int event,
            int param) {
        return false;
    }
}
