/*
 * Shows one gas station passed in the intent: its name, address, phone, a score drawn on one of
 * two rating bars, and the first of its reviews. onResume requests the reviews, and the rating
 * dialog posts a score. Both replies, and the score refresh after a successful post, come back
 * through reqGasScoreInterface, which parses each reply by its request URL and then updates the
 * views. Posting needs a bound Sina account; while the stored token is "0", the dialog's confirm
 * button starts an OAuth request-token task instead. Row clicks open navigation, the review list,
 * the publish screen or a phone dialog, and pass the station along.
 */
package com.sina.aiditu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.aiditu.CustomTitleMapActivity;
import com.sina.aiditu.LanbeliaApplication;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.bean.PreInfoBean;
import com.sina.aiditu.network.ItotemAsyncTask;
import com.sina.aiditu.network2.JsonParser;
import com.sina.aiditu.network2.RequestInterface;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.utils.DimensionPixelUtil;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.utils.PublicUtils;
import com.sina.aiditu.utils.SharedPreferencesUtil;

import java.util.ArrayList;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailGasStationInfoActivity extends CustomTitleMapActivity {

	protected static final String TAG = "DetailGasStationInfoActivity";

	LinearLayout gasButtonLinear;
	LinearLayout linearPhone;
	LinearLayout linearMap;
	LinearLayout linearPre;
	LinearLayout linearPublish;
	LinearLayout linearName;

	/**
	 * Null when the intent lacks the extra; then the detail views stay unbound, and onResume and
	 * onClick skip their station work.
	 */
	GasStationBean gasStationBean;

	TextView textViewParkName;
	TextView textViewParkAdd;
	TextView textViewPhone;
	TextView textViewPreCount;
	TextView textViewNick;
	TextView textViewContent;
	TextView textViewTime;
	RatingBar rating;

	/**
	 * Shown in place of rating for low scores; the code always makes exactly one of the two
	 * visible.
	 */
	RatingBar ratingBlack;

	/**
	 * ratingBarPost1 is the low-rating twin of ratingBarPost inside the score dialog; the
	 * listeners set in onCreate keep only one of them visible.
	 */
	RatingBar ratingBarPost;
	RatingBar ratingBarPost1;

	/**
	 * Inflated once in onCreate and reused by the cached dialog, so the stars a user picked are
	 * still there when the dialog reopens.
	 */
	View ratingDialogLinear;

	/**
	 * Built lazily by dialogRatingBarShow and then reused, whereas alertPhone is rebuilt on every
	 * phone click.
	 */
	AlertDialog alert;

	AlertDialog alertPhone;

	private SharedPreferencesUtil spUtil;
	/**
	 * Read again from preferences just before each score post, because binding can finish after
	 * onCreate.
	 */
	String uid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_detail_gas_station_info);
		gasButtonLinear = (LinearLayout) findViewById(R.id.detail_gas_button_linear);
		linearPhone = (LinearLayout) findViewById(R.id.detail_gas_phone_linear);
		linearMap = (LinearLayout) findViewById(R.id.detail_gas_map_linear);
		linearPre = (LinearLayout) findViewById(R.id.detail_gas_pre_linear);
		linearPublish = (LinearLayout) findViewById(R.id.detail_gas_publish_linear);
		linearName = (LinearLayout) findViewById(R.id.detail_gas_name_linear);
		spUtil = SharedPreferencesUtil.getInstance(this);
		uid = spUtil.getSinaUid();
		// The key begins with a space, and every intent this screen builds passes the station on
		// under the same key.
		gasStationBean = (GasStationBean) getIntent().getSerializableExtra(
				" intent_gas");
		if (gasStationBean != null) {
			textViewParkName = (TextView) findViewById(R.id.detail_gas_text_name);
			textViewParkAdd = (TextView) findViewById(R.id.detail_gas_text_add);
			textViewPhone = (TextView) findViewById(R.id.detail_gas_text_phone);
			textViewPreCount = (TextView) findViewById(R.id.detail_gas_pre_count_text);

			textViewNick = (TextView) findViewById(R.id.detail_gas_nick_text);
			textViewContent = (TextView) findViewById(R.id.detail_gas_content_text);
			textViewTime = (TextView) findViewById(R.id.detail_gas_time_text);
			rating = (RatingBar) findViewById(R.id.detail_gas_ratingbar_rating);
			ratingBlack = (RatingBar) findViewById(R.id.detail_gas_ratingbar_black_rating);
			textViewParkName.setText(gasStationBean.name);

			if (TextUtils.isEmpty(gasStationBean.address)) {
				textViewParkAdd.setText("暂无详细地址");
			} else {
				textViewParkAdd.setText(gasStationBean.address);
			}

			// low scores are shown with the dark rating bar
			if (gasStationBean.pre_score <= 2) {
				ratingBlack.setVisibility(View.VISIBLE);
				rating.setVisibility(View.GONE);
				ratingBlack.setRating(gasStationBean.pre_score / 2);
			} else {
				ratingBlack.setVisibility(View.GONE);
				rating.setVisibility(View.VISIBLE);
				rating.setRating(gasStationBean.pre_score / 2);

			}
			// A station without a phone number hides the phone row entirely.
			if (TextUtils.isEmpty(gasStationBean.telphone)) {
				linearPhone.setVisibility(View.GONE);
			} else {
				linearPhone.setVisibility(View.VISIBLE);
				textViewPhone.setText(gasStationBean.telphone);
			}
		}
		setCustomTitleText("加油站信息");
		titileTextView.setPadding(10, 0, 0, 0);
		gasButtonLinear.setOnClickListener(this);
		linearPhone.setOnClickListener(this);
		linearMap.setOnClickListener(this);
		linearPre.setOnClickListener(this);
		linearPublish.setOnClickListener(this);
		linearName.setOnClickListener(this);
		// The back button is sized 49.5 by 39 dp, has no left margin and is centred vertically in
		// the title bar.
		int width = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 49.5f, DetailGasStationInfoActivity.this);
		int height = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 39.0f, DetailGasStationInfoActivity.this);
		RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(width, height);
		paramsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
		int leftMargin = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 0.0f, DetailGasStationInfoActivity.this);
		paramsLeft.leftMargin = leftMargin;
		filterButton.setLayoutParams(paramsLeft);
		filterButton.setBackgroundResource(R.drawable.button_back_xml);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setText("");
		// The title's home button is reused as the score button. It is 25 by 22 dp, aligned right
		// 10 dp from the edge, has its text cleared, and sends its clicks to onClick, which opens
		// the rating dialog.
		width = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 25.0f, DetailGasStationInfoActivity.this);
		height = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 22.0f, DetailGasStationInfoActivity.this);
		RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(width, height);
		paramsRight.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int rightMargin = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 10.0f, DetailGasStationInfoActivity.this);
		paramsRight.rightMargin = rightMargin;
		homeButton.setLayoutParams(paramsRight);
		homeButton.setBackgroundResource(R.drawable.button_score_xml);
		homeButton.setOnClickListener(this);
		ratingDialogLinear = LayoutInflater.from(this).inflate(
				R.layout.dialog_rating_bar_view, null);
		ratingBarPost = (RatingBar) ratingDialogLinear
				.findViewById(R.id.dialog_ratingbar);
		ratingBarPost1 = (RatingBar) ratingDialogLinear
				.findViewById(R.id.dialog_ratingbar1);
		// the two dialog bars swap depending on whether the rating is low or not
		ratingBarPost
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						Log.e("rating = " + rating);
						// Dragging to 1 star or less hides this bar and shows the dark twin with
						// the same value, so 0.5 stays 0.5 on the dark bar.
						if (rating <= 1) {
							ratingBarPost.setVisibility(View.GONE);
							ratingBarPost1.setVisibility(View.VISIBLE);
							ratingBarPost1.setRating(rating);
						}
					}
				});

		ratingBarPost1
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						Log.e("rating = " + rating);
						// Going above 1 star switches back; for example, dragging the dark bar to
						// 2 shows 2 stars on the normal bar. Setting the rating on the other bar
						// runs that bar's listener too, but its check then fails, so the swap does
						// not loop.
						if (rating > 1) {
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
		// Runs on every return to this screen, so the review section is reloaded each time.
		if (gasStationBean != null) {
			RequestSender.sendGasPre(gasStationBean.id, 1, this, reqGasScoreInterface);
		}
	}

	/**
	 * Serves all three requests of this screen. receiveData parses the raw JSON according to the
	 * request URL, and reciveMessage casts its result to the type receiveData returns for that
	 * URL. Any other URL, or a JSON error, yields null.
	 */
	RequestInterface reqGasScoreInterface = new RequestInterface() {

		@Override
		public Object receiveData(String requestURL, String dataJSON) {
			Log.e("requestURL:" + requestURL);
			Log.e("dataJSON:" + dataJSON);
			if (requestURL
					.equals("http://lbs-api.example/lbs/api/post.php?api=post_score")) {

				try {
					JSONObject jsonObj = new JSONObject(dataJSON);
					// The post reply is reduced to its "result" string; reciveMessage treats
					// "succ" as success, and anything else, null included, as an already-rated
					// reply.
					return jsonObj.optString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (requestURL
					.equals("/lbs/api/get.php?api=get_pre_by_id")) {

				try {
					return JsonParser
							.getPreInfoList(dataJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			
			else if(requestURL.equals("http://lbs-api.example/lbs/api/get.php?api=get_point_score")){
				try {
					return JsonParser.getSoreInfoList(dataJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void reciveMessage(String requestURL, Object result) {
			if (requestURL
					.equals("http://lbs-api.example/lbs/api/post.php?api=post_score")) {
				if ("succ".equals(result)) {
					Toast.makeText(DetailGasStationInfoActivity.this, "评分成功",
							Toast.LENGTH_SHORT).show();
					// After a successful post the station's score is fetched again, so the bars
					// show the updated value.
					RequestSender.getGasScore(gasStationBean.id, DetailGasStationInfoActivity.this, reqGasScoreInterface);
				} else {
					Toast.makeText(DetailGasStationInfoActivity.this,
							"你已经评论过了！", Toast.LENGTH_SHORT).show();
				}
			} else if (requestURL.equals("/lbs/api/get.php?api=get_pre_by_id")) {

				ArrayList<PreInfoBean> list = (ArrayList<PreInfoBean>) result;
				// Only the first review is shown, while the count text shows the total. An empty
				// list, or none from an unreadable reply, leaves the review section as laid out.
				if (list != null && list.size() > 0) {
					linearPre.setVisibility(View.VISIBLE);
					Log.e("linearPre3");
					textViewPreCount.setText("（共" + list.size() + "条）");

					textViewNick.setText(list.get(0).nick);
					textViewContent.setText(list.get(0).message);
					// createTime is parsed as a long number before PublicUtils formats it.
					String createTime = PublicUtils
							.convertForTimeMillis((Long.parseLong(list.get(0).createTime)));
					textViewTime.setText(createTime);
				}

			}

		else if (requestURL.equals("http://lbs-api.example/lbs/api/get.php?api=get_point_score")) {

			String mScore = (String) result ;
			// An integer on the 10-point scale. For example, 7 gives 3.5 stars on the normal bar,
			// and 2 gives 1 star on the dark bar. A missing or non-numeric score changes nothing.
			int scor;
			try {
				scor = Integer.valueOf(mScore);
			} catch (NumberFormatException e) {
				return;
			}
			if (scor <= 2) {
				ratingBlack.setVisibility(View.VISIBLE);
				rating.setVisibility(View.GONE);
				ratingBlack.setRating(scor / 2.0f);
			} else {
				ratingBlack.setVisibility(View.GONE);
				rating.setVisibility(View.VISIBLE);
				rating.setRating(scor / 2.0f);

			}
		}
		}

		};

		/**
		 * The name row and the title score button both open the rating dialog. The map row and the
		 * button row both open NavigationActivity with identical extras.
		 */
		@Override
		public void onClick(View v) {
			int curId = v.getId();
			Intent intent = null;
			// Without a station no row or score button acts; the title's own buttons still do.
			switch (gasStationBean == null ? View.NO_ID : curId) {
			case R.id.detail_gas_name_linear:
				dialogRatingBarShow();
				break;
			case R.id.detail_gas_phone_linear:
				if (TextUtils.isEmpty(gasStationBean.telphone)) {
					Toast.makeText(this, "没有统计到电话", Toast.LENGTH_SHORT).show();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("拨打加油站电话?");
				builder.setMessage(gasStationBean.telphone);
				builder.setPositiveButton("拨打",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
																	 int which) {
								// ACTION_CALL starts the call straight away, so this dialog is the
								// only step where the user confirms it.
								Uri uri = Uri.parse("tel:" + gasStationBean.telphone);
								Intent it = new Intent(Intent.ACTION_CALL, uri);
								startActivity(it);
								alertPhone.dismiss();

							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
																	 int which) {
								alertPhone.dismiss();

							}
						});
				alertPhone = builder.create();
				alertPhone.show();
				break;
			case R.id.detail_gas_map_linear:
				intent = new Intent();
				intent.putExtra(" intent_gas", gasStationBean);
				intent.putExtra("TYPEBEAN", "gasStationBean");
				intent.setClass(DetailGasStationInfoActivity.this, NavigationActivity.class);
				startActivity(intent);
				break;
			case R.id.detail_gas_pre_linear:
				intent = new Intent();
				intent.putExtra(" intent_gas", gasStationBean);
				intent.putExtra("intent_flags", "1");
				intent.setClass(DetailGasStationInfoActivity.this, PreInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.detail_gas_button_linear:
				intent = new Intent();
				intent.putExtra(" intent_gas", gasStationBean);
				intent.putExtra("TYPEBEAN", "gasStationBean");
				intent.setClass(DetailGasStationInfoActivity.this, NavigationActivity.class);
				startActivity(intent);
				break;
			case R.id.detail_gas_publish_linear:
				intent = new Intent();
				intent.putExtra(" intent_gas", gasStationBean);
				intent.putExtra("TYPEBEAN", "gasStationBean");
				intent.setClass(DetailGasStationInfoActivity.this, PublishInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.button_title_home:
				dialogRatingBarShow();
				break;
			default:
				break;
			}
			// Every click reaches the base class afterwards, whichever case ran, so the base class
			// also sees the clicks on the title buttons.
			super.onClick(v);
		}

		/**
		 * Builds the score dialog on first use and shows the cached one after that. Confirm either
		 * starts binding, when the stored token is "0", or posts the score and dismisses the
		 * dialog.
		 */
		private void dialogRatingBarShow() {

			if (alert == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("总体评价");
				builder.setView(ratingDialogLinear);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
							                    int which) {

								if (spUtil.getSinaToken().equals("0")) {
									new OAuthSinaTask(DetailGasStationInfoActivity.this)
											.execute("sinaaiditu://sina");
								} else {

									uid = spUtil.getSinaUid();
									// the server score is on a 10-point scale, read from the bar shown
									String score = (int) ((ratingBarPost1.getVisibility() == View.VISIBLE
											? ratingBarPost1 : ratingBarPost).getRating() * 2) + "";
									// For example, 3.5 stars on the normal bar posts "7", and 0.5
									// stars on the dark bar posts "1".
									Log.e("uid:" + uid + ", id:"
											+ gasStationBean.id
											+ ",score:" + score);
									RequestSender.sendGasScore(uid,
											gasStationBean.id,
											score, DetailGasStationInfoActivity.this,
											reqGasScoreInterface);
									alert.dismiss();
								}
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
							                    int which) {
								alert.dismiss();
							}
						});
				alert = builder.create();
			}
			alert.show();
		}

		/**
		 * Fetches an OAuth request token for this activity, with the passed scheme URL as the
		 * callback. The authorization URL then opens ShareBindingActivity with request code 0.
		 */
		private class OAuthSinaTask extends
				ItotemAsyncTask<String, String, String> {
			private String sina_exception = null;

			public OAuthSinaTask(Activity context) {
				super(context, null, true, true, true);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				// Stays null when an OAuth exception is caught; the exception's message goes to
				// sina_exception instead, and onPostExecute then shows only a toast.
				String authUrl = null;
				try {
					authUrl = LanbeliaApplication.getSinaOAuthProvider()
							.retrieveRequestToken(
									LanbeliaApplication.getSinaOAuthConsumer(),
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
				return authUrl;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (sina_exception != null) {
					Toast.makeText(DetailGasStationInfoActivity.this,
							sina_exception, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(DetailGasStationInfoActivity.this,
							ShareBindingActivity.class);
					intent.setData(Uri.parse(result));
					startActivityForResult(intent, 0);
				}
			}

		}
	}
