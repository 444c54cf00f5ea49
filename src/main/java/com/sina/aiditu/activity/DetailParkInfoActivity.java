/*
 * Shows one parking lot passed in the launching intent and lets the user call it, navigate to it,
 * read or publish reviews and rate it. onCreate fills the header from the ParkBean, restyles the
 * two title buttons and prepares the rating dialog's content. Each onResume asks for reviews, and
 * the single reqGasScoreInterface object both parses and displays replies for reviews, score
 * submission and the refreshed score. Submitting a rating sends it directly when a token is
 * stored; otherwise it first runs OAuthSinaTask, which opens the authorization page, and sends no
 * score.
 */
package com.sina.aiditu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbelia.view.StyleAlertDialog;
import com.sina.aiditu.CustomTitleActivity;
import com.sina.aiditu.LanbeliaApplication;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.ParkBean;
import com.sina.aiditu.bean.PreInfoBean;
import com.sina.aiditu.network.ItotemAsyncTask;
import com.sina.aiditu.network2.JsonParser;
import com.sina.aiditu.network2.RequestInterface;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.utils.DimensionPixelUtil;
import com.sina.aiditu.utils.PublicUtils;
import com.sina.aiditu.utils.SharedPreferencesUtil;

import java.util.ArrayList;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailParkInfoActivity extends CustomTitleActivity implements View.OnClickListener {

	protected static final String TAG = "DetailGasStationInfoActivity";

	/**
	 * Set once in onCreate from the intent; when the extra is absent it stays null, the detail
	 * fields stay unfilled and most click branches return early.
	 */
	ParkBean parkBean;
	AlertDialog alert;//显示拨打电话等信息的弹出框
	AlertDialog ratingAlert;//评分弹出框
	
	TextView textViewParkName;
	TextView myCar;
	TextView textViewParkAdd;
	TextView textViewPhone;
	TextView textViewPreCount;
	TextView textViewNick;
	TextView textViewContent;
	TextView textViewTime;
	
	/**
	 * Only one of these two dialog bars is visible at a time; the second takes over when the
	 * choice is one star or less.
	 */
	RatingBar ratingBarPost;
	RatingBar ratingBarPost1;
	/**
	 * Shown in place of rating when the ten-point score is 2 or less, so low scores appear on a
	 * different bar.
	 */
	RatingBar ratingBlack;
	RatingBar rating;			//点评的评分
	
	View ratingDialogLinear;	//评分窗口
	LinearLayout linearMap;
	LinearLayout linearPhone;
	LinearLayout linearPre;
	LinearLayout linearPublish;
	LinearLayout linearName;
	LinearLayout gasButtonLinear;
	
	/**
	 * Read again at submit time, so a uid stored after this screen opened is the one sent.
	 */
	private String uid;
	
	private SharedPreferencesUtil spUtil;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_detail_gas_station_info);
		
		gasButtonLinear = (LinearLayout) findViewById(R.id.detail_gas_button_linear);
		myCar = (TextView) findViewById(R.id.button_daohang);
		linearPhone = (LinearLayout) findViewById(R.id.detail_gas_phone_linear);
		linearMap = (LinearLayout) findViewById(R.id.detail_gas_map_linear);
		linearPre = (LinearLayout) findViewById(R.id.detail_gas_pre_linear);
		linearPublish = (LinearLayout) findViewById(R.id.detail_gas_publish_linear);
		linearName = (LinearLayout) findViewById(R.id.detail_gas_name_linear);
		spUtil = SharedPreferencesUtil.getInstance(DetailParkInfoActivity.this);
		uid = spUtil.getSinaUid();
		
		
		// Extra keys are matched exactly, including the leading space.
		parkBean = (ParkBean)getIntent().getSerializableExtra(" intent_park");
		
		if(parkBean != null) {
			textViewParkName = (TextView) findViewById(R.id.detail_gas_text_name);
			textViewParkAdd = (TextView) findViewById(R.id.detail_gas_text_add);
			textViewPhone = (TextView) findViewById(R.id.detail_gas_text_phone);
			textViewPreCount = (TextView) findViewById(R.id.detail_gas_pre_count_text);
			textViewNick = (TextView) findViewById(R.id.detail_gas_nick_text);
			textViewContent = (TextView) findViewById(R.id.detail_gas_content_text);
			textViewTime = (TextView) findViewById(R.id.detail_gas_time_text);
			rating = (RatingBar) findViewById(R.id.detail_gas_ratingbar_rating);
			ratingBlack = (RatingBar) findViewById(R.id.detail_gas_ratingbar_black_rating);
			
			textViewParkName.setText(parkBean.parkName);
			myCar.setText("导航");
			if (TextUtils.isEmpty(parkBean.parkAdd)) {
				textViewParkAdd.setText("暂无详细地址");
			} else {
				textViewParkAdd.setText(parkBean.parkAdd);
			}
			
			// The score is on a ten-point scale and is halved into stars, e.g. 8 becomes 4 stars
			// on the normal bar and 2 becomes 1 star on the dark bar.
			if(parkBean.pre_score <= 2){
				ratingBlack.setVisibility(View.VISIBLE);
				rating.setVisibility(View.GONE);
				ratingBlack.setRating(parkBean.pre_score / 2);
			}else{
				ratingBlack.setVisibility(View.GONE);
				rating.setVisibility(View.VISIBLE);
				rating.setRating(parkBean.pre_score / 2);
			}
			
			// With no number the whole phone row is hidden, so it cannot be tapped.
			if(TextUtils.isEmpty(parkBean.telphone)){
				linearPhone.setVisibility(View.GONE);
			}else{
				linearPhone.setVisibility(View.VISIBLE);
				textViewPhone.setText(parkBean.telphone);
			}
		}
		
		setCustomTitleText("停车场信息");
		titileTextView.setPadding(15, 0, 0, 0);
		
		gasButtonLinear.setOnClickListener(this);
		
		linearPhone.setOnClickListener(this);
		linearMap.setOnClickListener(this);
		linearPre.setOnClickListener(this);
		linearPublish.setOnClickListener(this);
		linearName.setOnClickListener(this);
		
		// The left title button becomes a 49.5 by 39 dp back button, vertically centred with no
		// left margin.
		int left_width = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 49.5f, DetailParkInfoActivity.this);
		int left_height = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 39f, DetailParkInfoActivity.this);
		RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(left_width, left_height);
		paramsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
		int leftLayoutMarginLeft = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 0, DetailParkInfoActivity.this);
		paramsLeft.leftMargin = leftLayoutMarginLeft;
		filterButton.setLayoutParams(paramsLeft);
		filterButton.setBackgroundResource(R.drawable.button_back_xml);
		
		// The home button is repurposed as the rating button: text cleared, 25 by 22 dp, aligned
		// right with a 10 dp margin, and wired to this class's onClick.
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setText("");
		/*********** 点评工具 ***********/
		int width = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 25f, DetailParkInfoActivity.this);
		int height = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 22f, DetailParkInfoActivity.this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int rightLayoutMarginRight = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 10f, DetailParkInfoActivity.this);
		params.rightMargin = rightLayoutMarginRight;
		homeButton.setLayoutParams(params);
		homeButton.setBackgroundResource(R.drawable.button_score_xml);
		homeButton.setOnClickListener(this);
		
		// Inflated once with no parent and handed to the rating dialog when it is first built, so
		// the bars keep their last value between openings.
		ratingDialogLinear = LayoutInflater.from(DetailParkInfoActivity.this).inflate(R.layout.dialog_rating_bar_view, null);
		ratingBarPost = (RatingBar) ratingDialogLinear.findViewById(R.id.dialog_ratingbar);
		ratingBarPost1 = (RatingBar) ratingDialogLinear.findViewById(R.id.dialog_ratingbar1);
		
		// Tapping down to one star or less swaps to the second bar with the same value, e.g.
		// choosing the first star gives 1.0 on the second bar; the submit code reads whichever bar
		// is visible.
		ratingBarPost.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if(rating <= 1){
					ratingBarPost.setVisibility(View.GONE);
					ratingBarPost1.setVisibility(View.VISIBLE);
					ratingBarPost1.setRating(rating);
				}
			}
		});
		
		// The reverse swap: above one star the first bar returns, carrying the new value.
		ratingBarPost1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if(rating > 1){
					ratingBarPost1.setVisibility(View.GONE);
					ratingBarPost.setVisibility(View.VISIBLE);
					ratingBarPost.setRating(rating);
				}
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the review row reloads after returning from the review list or
		// the publish screen.
		RequestSender.sendGasPre(parkBean.id, 1, DetailParkInfoActivity.this, reqGasScoreInterface);
	}
	@Override
	public void onClick(View v) {
		// Branches that return early skip the super.onClick call at the end.
		int curId = v.getId();
		
		switch (curId) {
		// The title rating button and the name row open the same rating dialog.
		case R.id.button_title_home:
		case R.id.detail_gas_name_linear:
			dialogRatingBarShow();
			break;
		case R.id.detail_gas_phone_linear:
			if(parkBean != null){
				if(TextUtils.isEmpty(parkBean.telphone)){
					Toast.makeText(this, "没有统计到电话", Toast.LENGTH_SHORT).show();
					return;
				}else{				
					// A new dialog is built on each tap and kept in alert so its button handlers
					// can dismiss it.
					AlertDialog.Builder builder = new AlertDialog.Builder(DetailParkInfoActivity.this);
					builder.setTitle("是否拨打加油站电话" + parkBean.telphone);
					builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("tel:"+parkBean.telphone);
							// ACTION_CALL places the call directly, without the dialer's
							// confirmation, and needs the CALL_PHONE permission.
							Intent it = new Intent(Intent.ACTION_CALL, uri);
							startActivity(it);
							alert.dismiss();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alert.dismiss();
						}
					});
					alert =builder.create();
					alert.show();
				}
			}else{
				return;
			}
			break;
		// The map row and the bottom button start navigation with the same two extras.
		case R.id.detail_gas_map_linear:
			if(parkBean != null){			
				Intent intent = new Intent();
				intent.putExtra(" intent_gas",parkBean);
				intent.putExtra("TYPEBEAN","parkBean");
				intent.setClass(DetailParkInfoActivity.this, NavigationActivity.class);
				startActivity(intent);
			}else{
				return;
			}
			break;
		// Opens the full review list, passing the bean and an "intent_flags" value of "2".
		case R.id.detail_gas_pre_linear:
			if(parkBean != null){			
				Intent intent = new Intent();
				intent.putExtra(" intent_gas",parkBean);
				intent.putExtra("intent_flags","2");
				intent.setClass(DetailParkInfoActivity.this, PreInfoActivity.class);
				startActivity(intent);
			}else{
				return;
			}
			break;
		case R.id.detail_gas_button_linear:
			Intent intent = new Intent();
			intent.putExtra(" intent_gas",parkBean);
			intent.putExtra("TYPEBEAN","parkBean");
			intent.setClass(DetailParkInfoActivity.this, NavigationActivity.class);
			startActivity(intent);
			break;
		case R.id.detail_gas_publish_linear:
			Intent intent1 = new Intent();
			intent1.putExtra(" intent_gas",parkBean);
			intent1.putExtra("TYPEBEAN","parkBean");
			intent1.setClass(DetailParkInfoActivity.this, PublishInfoActivity.class);
			startActivity(intent1);
			break;

		default:
			break;
		}
		// Every click that gets here, including title buttons this switch ignores, is also passed
		// to the base class.
		super.onClick(v);
	}
	/**
	 * 显示提交评分对话框
	 */
	private void dialogRatingBarShow(){
		// Built on first use and cached; later calls only show it again.
		if(ratingAlert == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(DetailParkInfoActivity.this);
			builder.setTitle("总体评价");
			builder.setView(ratingDialogLinear);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(parkBean != null){			
						// A stored token of "0" counts as not authorized: the OAuth task starts
						// instead of a submission, and the user must confirm again afterwards.
						if(spUtil.getSinaToken().equals("0")){
							//授权
							new OAuthSinaTask(DetailParkInfoActivity.this).execute("sinaaiditu://sina");
						}else{	
							uid = spUtil.getSinaUid();
							// This converts stars back to the ten-point scale, truncating toward
							// zero. For example, 3.5 stars is sent as "7".
							// The shown bar holds the choice: the dark one at one star or less.
							String score = (int)((ratingBarPost1.getVisibility() == View.VISIBLE ? ratingBarPost1
									: ratingBarPost).getRating() * 2)  + "";
							RequestSender.sendGasScore(uid, parkBean.id, score, DetailParkInfoActivity.this, reqGasScoreInterface);
							ratingAlert.dismiss();
						}
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ratingAlert.dismiss();
				}
			});
			ratingAlert =builder.create();
		}
		ratingAlert.show();
	}
	/**
	 * 弹出对话框
	 */
	private void dialogStyleShow(){
		final StyleAlertDialog weiboDialog = new StyleAlertDialog(DetailParkInfoActivity.this, R.style.MyDialog);
		weiboDialog.setIcon(null);
		weiboDialog.setTitleMsg("总体评价");
		weiboDialog.setPositiveButton("确认",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weiboDialog.dismiss();
			}
		});
		weiboDialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weiboDialog.dismiss();
			}
		});
		weiboDialog.show();
		weiboDialog.setRatingBar();
	}
	
	
	
	
	/**
	 * One listener serves three requests, told apart by exact URL strings; receiveData turns the
	 * raw reply into the object that the matching branch of reciveMessage casts.
	 */
	RequestInterface reqGasScoreInterface = new RequestInterface() {
		@Override
		public void reciveMessage(String requestURL, Object result) {
			if(requestURL.equals("http://lbs-api.example/lbs/api/post.php?api=post_score")){
				// A null result from a failed parse also falls to the "already rated" toast; on
				// success the aggregate score is fetched again so the header bars show it.
				if ("succ".equals(result)) {
					Toast.makeText(DetailParkInfoActivity.this, "评分成功", Toast.LENGTH_SHORT).show();
					RequestSender.getGasScore(parkBean.id, DetailParkInfoActivity.this, reqGasScoreInterface);
				} else {
					Toast.makeText(DetailParkInfoActivity.this, "你已经评论过了！", Toast.LENGTH_SHORT).show();
				}
			}else if(requestURL.equals("/lbs/api/get.php?api=get_pre_by_id")){
				// Unchecked cast; it holds because receiveData returns the parsed review list for
				// this URL.
				ArrayList<PreInfoBean> list = (ArrayList<PreInfoBean>)result;
				// Only the first entry is displayed, while the count covers the whole list. An
				// empty list, or none from an unreadable reply, leaves the review row as it was.
				if(list != null && list.size() > 0){
					linearPre.setVisibility(View.VISIBLE);
					textViewPreCount.setText("（共"+list.size()+"条）");
					textViewNick.setText(list.get(0).nick);
					textViewContent.setText(list.get(0).message);
					// createTime is read as a millisecond count before formatting.
					String createTime = PublicUtils.convertForTimeMillis(Long.parseLong(list.get(0).createTime));
					textViewTime.setText(createTime);
				}
			}else if(requestURL.equals("http://lbs-api.example/lbs/api/get.php?api=get_point_score")){
				String score = (String)result;
				// A missing or non-numeric score leaves the bars as they were. The value uses the
				// same ten-point mapping as in onCreate.
				int scor;
				try {
					scor = Integer.valueOf(score);
				} catch (NumberFormatException e) {
					return;
				}
				// Example: "7" shows 3.5 stars on the normal bar and "2" shows 1.0 on the dark
				// bar; the float cast keeps half stars.
				if(scor <= 2){
					ratingBlack.setVisibility(View.VISIBLE);
					rating.setVisibility(View.GONE);
					ratingBlack.setRating((float)scor / 2);
				}else{
					ratingBlack.setVisibility(View.GONE);
					rating.setVisibility(View.VISIBLE);
					rating.setRating((float)scor / 2);
				}
			}
		}

		@Override
		public Object receiveData(String requestURL, String dataJSON) {
			Log.e(TAG, "requestURL:" + requestURL);
			Log.e(TAG, "dataJSON:" + dataJSON);
			// optString gives an empty string when "result" is missing, which reciveMessage treats
			// as a failure.
			if(requestURL.equals("http://lbs-api.example/lbs/api/post.php?api=post_score")){
				try {
					JSONObject jsonObject = new JSONObject(dataJSON);
					return jsonObject.optString("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else if(requestURL.equals("/lbs/api/get.php?api=get_pre_by_id")){
				try {
					return JsonParser.getPreInfoList(dataJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(requestURL.equals("http://lbs-api.example/lbs/api/get.php?api=get_point_score")){
				try {
					return JsonParser.getSoreInfoList(dataJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached for an unrecognised URL or any parse error, so reciveMessage then receives
			// null.
			return null;
		}
	};

	/**
	 * Gets a request token through the signpost OAuth provider in the background and opens the
	 * returned authorization URL in ShareBindingActivity.
	 */
	private class OAuthSinaTask extends ItotemAsyncTask<String, String, String> {
		/**
		 * Written in the background by any caught OAuth failure and read on the UI thread in
		 * onPostExecute; null means the token request succeeded.
		 */
		private String sina_exception = null;
		public OAuthSinaTask(Activity activity) {
			super(activity, null, true, true, true);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String authUrl = null;
			try {
				// params[0] is the callback URI; retrieveRequestToken returns the URL the user
				// must visit to authorize.
				authUrl = LanbeliaApplication.getSinaOAuthProvider().retrieveRequestToken(LanbeliaApplication.getSinaOAuthConsumer(), params[0]);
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
			return authUrl;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failure shows its message and opens nothing.
			if(sina_exception != null){
				Toast.makeText(DetailParkInfoActivity.this, sina_exception, Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(DetailParkInfoActivity.this, ShareBindingActivity.class);
				intent.setData(Uri.parse(result));
				// Started for a result with request code 0, passing the authorization URL as the
				// intent data.
				startActivityForResult(intent, 0);
			}
		}
	}
}
