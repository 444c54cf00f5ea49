/*
 * Shows a pull-to-refresh list of offers for one gas station or one parking place, chosen by the
 * "intent_flags" extra ("1" for gas, "2" for park). onResume loads page 1 through
 * reqGasScoreInterface, which replaces the adapter's data. Pulling up asks for later pages through
 * AddReqPreInfoInterface, which appends to that data. indexPage is shared by both paths: onResume
 * resets it to 2, and each pull-up sends it and then increments it. The right-hand title button
 * opens PublishInfoActivity with the same bean and a type tag under "TYPEBEAN".
 */
package com.sina.aiditu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sina.aiditu.CustomTitleActivity;
import com.sina.aiditu.R;
import com.sina.aiditu.adapter.PreInfoAdapter;
import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.bean.ParkBean;
import com.sina.aiditu.bean.PreInfoBean;
import com.sina.aiditu.network2.JsonParser;
import com.sina.aiditu.network2.RequestInterface;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.utils.DimensionPixelUtil;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.view.pulltorefresh.PullToRefreshBase;
import com.sina.aiditu.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PreInfoActivity extends CustomTitleActivity implements View.OnClickListener {

	protected static final String TAG = "PreInfoActivity";
	/**
	 * Intent extras read in onCreate; onResume, the pull-up listener and onClick all read
	 * "intent_flags" and " intent_gas" from it.
	 */
	Bundle bundle;
	/**
	 * Filled in onResume only when the flag is "1"; otherwise it stays null.
	 */
	GasStationBean gasStationBean;
	/**
	 * Filled in onResume only when the flag is "2"; otherwise it stays null.
	 */
	ParkBean parkBean;
	ListView listView;
	ArrayList<PreInfoBean> listData;
	PreInfoAdapter preInfoAdapter;
	private PullToRefreshListView refreshlistView;

	/**
	 * Next page for pull-up, because page 1 comes from onResume. Trace: a resume sets 2, the first
	 * pull-up sends 2 and leaves 3, and the second sends 3.
	 */
	int indexPage = 2;
	/**
	 * Holds the last page handed to the adapter by AddReqPreInfoInterface.
	 */
	ArrayList<PreInfoBean> addDataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pre_info);
		
		// The pull-to-refresh view wraps a ListView, so the adapter goes on the inner list rather
		// than the wrapper.
		refreshlistView = (PullToRefreshListView) findViewById(R.id.listview_guide_question_preInfor);
		listView = refreshlistView.getRefreshableView();
		preInfoAdapter = new PreInfoAdapter(this);
		listView.setAdapter(preInfoAdapter);
			
		setCustomTitleText("优惠信息");
		titileTextView.setPadding(15, 0, 0, 0);

		// 回退按钮
		int width = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP,49.5f, PreInfoActivity.this);
		int height = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 39.0f, PreInfoActivity.this);
		// The back button is 49.5 x 39 dp converted to pixels, centred vertically, with a left
		// margin of 0 dp.
		RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(width, height);
		paramsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
		int leftMargin = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 0.0f, PreInfoActivity.this);
		paramsLeft.leftMargin = leftMargin;
		filterButton.setLayoutParams(paramsLeft);
		filterButton.setBackgroundResource(R.drawable.button_back_xml);

		// 右上角的发布按钮, 布局修改
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setText("");

		width = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 25, PreInfoActivity.this);
		height = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 22, PreInfoActivity.this);
		// The publish button is 25 x 22 dp, centred vertically and aligned to the right edge with
		// a 10 dp margin.
		RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(width, height);
		paramsRight.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int rightMargin = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f, PreInfoActivity.this);
		paramsRight.rightMargin = rightMargin;
		homeButton.setLayoutParams(paramsRight);
		homeButton.setBackgroundResource(R.drawable.bmp_publish);

		// Clicks are handled in onClick below, which also passes them on to super.onClick.
		homeButton.setOnClickListener(this);

		bundle = getIntent().getExtras();
		
		// Only pull-up is handled; pulling down does nothing.
		refreshlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh() {}

			@Override
			public void onPullUpToRefresh() {
				// The post-increment sends the current page and then advances the counter, so an
				// empty or unparsable page still moves it on.
				if ("1".equals(bundle.get("intent_flags"))) {
					RequestSender.sendGasPre(gasStationBean.id,  indexPage++,  PreInfoActivity.this,  AddReqPreInfoInterface);
				} else if ("2".equals(bundle.get("intent_flags"))) {
					RequestSender.sendGasPre(parkBean.id, indexPage++, PreInfoActivity.this,  AddReqPreInfoInterface);
				}
			}
		});
	}

	/**
	 * receiveData turns the raw JSON into a result object, chosen by request URL. reciveMessage
	 * then acts on that object.
	 */
	RequestInterface reqGasScoreInterface = new RequestInterface() {
		@Override
		public Object receiveData(String requestURL, String dataJSON) {
			Log.e(TAG, "requestURL:" + requestURL);
			Log.e(TAG, "dataJSON:" + dataJSON);
			Object resultObj = null;
			if (requestURL.equals("http://supports.auto.example/lbs/api/post.php?api=post_score")) {
				try {
					JSONObject jsonObj = new JSONObject(dataJSON);
					// A score response carries a "result" string; optString gives an empty string
					// when the key is absent.
					resultObj = jsonObj.optString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (requestURL.equals("/lbs/api/get.php?api=get_pre_by_id")) {
				try {
					// If parsing throws, resultObj stays null, and that null is what reciveMessage
					// receives.
					resultObj = JsonParser.getPreInfoList(dataJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return resultObj;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void reciveMessage(String requestURL, Object result) {
			if (requestURL.equals("http://supports.auto.example/lbs/api/post.php?api=post_score")) {
				// Only the exact string "succ" counts as success; null or any other value shows
				// the failure toast.
				if ("succ".equals(result)) {
					Toast.makeText(PreInfoActivity.this, "评分成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PreInfoActivity.this, "评分失败", Toast.LENGTH_SHORT).show();
				}
			} else if (requestURL.equals("/lbs/api/get.php?api=get_pre_by_id")) {
				// The first page goes through setAdapterListData; later pages go through
				// addAdapterListData in AddReqPreInfoInterface.
				preInfoAdapter.setAdapterListData((ArrayList<PreInfoBean>) result);
			}
		}
	};

	@Override
	public void onClick(View arg0) {
		int curId = arg0.getId();
		switch (curId) {
		case R.id.button_title_home:
			// The bean and its type tag are passed under the same keys that PublishInfoActivity
			// reads back.
			if ("1".equals(bundle.get("intent_flags"))) {
				Intent intent = new Intent();
				intent.putExtra(" intent_gas", gasStationBean);
				intent.putExtra("TYPEBEAN", "gasStationBean");
				intent.setClass(this, PublishInfoActivity.class);
				startActivity(intent);
			} else if ("2".equals(bundle.get("intent_flags"))) {
				Intent intent = new Intent();
				intent.putExtra(" intent_gas", parkBean);
				intent.putExtra("TYPEBEAN", "parkBean");
				intent.setClass(this, PublishInfoActivity.class);
				startActivity(intent);
			}
		}
		// Runs for every click, including the publish button, so the base title buttons keep their
		// own handling.
		super.onClick(arg0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again each time the activity returns to the front, so the first page is reloaded
		// after publishing, and pulling up starts again at page 2.
		if (bundle != null) {
			indexPage = 2;
			if ("1".equals(bundle.get("intent_flags"))) {
				gasStationBean = (GasStationBean) bundle.get(" intent_gas");
				// Page 1 goes to reqGasScoreInterface, so the list is replaced rather than
				// appended after returning from publishing.
				RequestSender.sendGasPre(gasStationBean.id, 1, PreInfoActivity.this,  reqGasScoreInterface);
			} else if ("2".equals(bundle.get("intent_flags"))) {
				parkBean = (ParkBean) bundle.get(" intent_gas");
				RequestSender.sendGasPre(parkBean.id, 1, PreInfoActivity.this,  reqGasScoreInterface);
			}
		}
	}// onResume
	
	/**
	 * Handles each pull-up page: it appends the results and ends the refresh state.
	 */
	RequestInterface AddReqPreInfoInterface = new RequestInterface() {
		@SuppressWarnings("unchecked")
		@Override
		public void reciveMessage(String requestURL, Object result) {
			Log.e(TAG , "reciveMessage");
			addDataList = (ArrayList<PreInfoBean>) result;
			// A null result (parse failure) and an empty list both show "no more results", but
			// only a non-null list reaches the adapter.
			if (addDataList == null || addDataList.size() == 0) {
				Toast.makeText(PreInfoActivity.this, "无更多搜素结果", Toast.LENGTH_SHORT).show();
			}
			if (addDataList != null) {
				Log.e("reqNearbyGasInterface--dataList.size() = " + addDataList.size());
				preInfoAdapter.addAdapterListData(addDataList);
			}
			// Runs on every response, so the pull-up indicator returns to idle even when nothing
			// was added.
			refreshlistView.onRefreshComplete();
		}

		@Override
		public ArrayList<PreInfoBean> receiveData(String requestURL, String dataJSON) {

			// Stays null if parsing throws, which reciveMessage treats the same as an empty page.
			ArrayList<PreInfoBean> listPreInfo = null;
			try {
				listPreInfo = JsonParser
						.getPreInfoList(dataJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return listPreInfo;
		}
	};
	
}
