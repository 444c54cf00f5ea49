/*
 * Lists parking lots near the location stored in preferences and returns the chosen one to the
 * calling activity. onCreate builds geo, initView creates the adapter, and initData attaches it,
 * sends the nearby-point request and sets the click listener. The reply passes through
 * reqNearbyGasInterface: receiveData parses the JSON into ParkBean objects, and reciveMessage
 * hides the loading view and fills the adapter.
 */
package com.sina.aiditu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.mapapi.core.GeoPoint;
import com.sina.aiditu.CustomTitleActivity;
import com.sina.aiditu.R;
import com.sina.aiditu.adapter.StopCarNearParkAdapter;
import com.sina.aiditu.bean.ParkBean;
import com.sina.aiditu.network2.JsonParser;
import com.sina.aiditu.network2.RequestInterface;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.utils.SharedPreferencesUtil;

import java.util.ArrayList;

import org.json.JSONException;

public class NearPark extends CustomTitleActivity {

    private SharedPreferencesUtil sPU;

    private ArrayList<ParkBean> dataList;

    private ListView mListView;
    private LinearLayout loading;
    private StopCarNearParkAdapter adapter;
    private GeoPoint geo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_nearpark);
        setTitleHomeButtonVisibility(false);
        setTitleLeftBackSize();
        sPU = SharedPreferencesUtil.getInstance(this);
        geo = new GeoPoint(sPU.getLat(), sPU.getLong());
        Log.e("geo3 = " + geo);
        initView();
        initData();
    }

    private void initData() {
        // Attached before any data arrives, so the list is empty until reciveMessage calls
        // setAdapterListData.
        mListView.setAdapter(adapter);
        if (geo != null) {
            // The stored coordinates are integer microdegrees, divided by 1E6 to get degrees and
            // passed longitude first, then latitude; 116397000 becomes 116.397.
            RequestSender.sendNearbyGas(
                    geo.getlongLongitudeE6() / 1E6,
                    geo.getlongLatitudeE6() / 1E6,
                    (byte) 2, 1, 15, (byte) 1, "5", "", this,
                    reqNearbyGasInterface);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> aView, View arg1, int position,
                    long arg3) {
                // The name comes from the tapped row's TextView, while the bean comes from the
                // adapter at the same position.
                TextView text = (TextView)arg1.findViewById(R.id.textView_stopcar_nearpark);
                Intent intent = new Intent();
                intent.putExtra("naerParkName", text.getText());
                intent.putExtra("naerParkBean", adapter.getItem(position));
                Log.e("text.getText() = " + text.getText());
                // The caller recognises this reply by result code 12 and reads the extras
                // "naerParkName" and "naerParkBean".
                setResult(12, intent);
                finish();
            }
        });
    }

    private void initView() {
        setCustomTitleText("附近停车场");
        mListView = (ListView)findViewById(R.id.listview_nearpark);
        loading = (LinearLayout)findViewById(R.id.relativelayout_loading);
        adapter = new StopCarNearParkAdapter(this);
    }
    RequestInterface reqNearbyGasInterface = new RequestInterface() {

        //接收数据
        @SuppressWarnings("unchecked")
        @Override
        public void reciveMessage(final String requestURL, final Object result) {
            // result is whatever receiveData returned. A non-matching URL or a parse failure
            // therefore arrives here as null and takes the empty branch; the loading view goes
            // either way.
            dataList = (ArrayList<ParkBean>)result;
            loading.setVisibility(View.GONE);
            if (result == null || dataList == null || dataList.size() == 0) {
                Toast.makeText(NearPark.this, "周边无结果", Toast.LENGTH_SHORT).show();
                return;
            }
            adapter.setAdapterListData(dataList);
        }

        @Override
        public ArrayList<ParkBean> receiveData(final String requestURL, final String dataJSON) {
            ArrayList<ParkBean> listGas = null;
            if (requestURL.equals("/lbs/api/get.php?api=get_nearby_point")) {
                try {
                    // getNearbyParkList turns the reply JSON into ParkBean items; the list
                    // returned here is what reciveMessage casts back to ArrayList<ParkBean>.
                    listGas = JsonParser.getNearbyParkList(dataJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return listGas;
        }
    };
}
