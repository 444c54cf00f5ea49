/*
 * Shows one traffic report passed in by the caller, with the poster's nick, relative time,
 * message, avatar and optional photo, and lets a logged-in user vote it up or down. On open it
 * asks the server for the report's up and down counts. The reqTrafficScore callback matches each
 * reply by its request path, copies the counts into the shared trafficInfoBean and writes them
 * onto the two vote buttons. A vote disables both buttons and posts a score; a success reply
 * triggers a fresh count request, and that reply re-enables the buttons.
 */
package com.sina.aiditu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.aiditu.CustomTitleMapActivity;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.TrafficInfoBean;
import com.sina.aiditu.network.AsyncImageLoader;
import com.sina.aiditu.network2.JsonParser;
import com.sina.aiditu.network2.RequestInterface;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.utils.DimensionPixelUtil;
import com.sina.aiditu.utils.SharedPreferencesUtil;
import com.sina.aiditu.utils.TimeTools;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailTrafficActivity extends CustomTitleMapActivity implements
		View.OnClickListener {

	protected static final String TAG = "DetailTrafficActivity";

	/**
	 * Report shown on this screen, taken from the "intent_traffic" extra; each count reply
	 * overwrites its upNum and downNum.
	 */
	TrafficInfoBean trafficInfoBean;
	// 实时路况人名
	TextView textViewNick;
	// 实时路况时间
	TextView textViewCreateTime;
	// 实时路况内容
	TextView textViewMessage;
	// 实时路况用户头像
	ImageView imageViewUser;
	// 顶路况Button
	Button buttonUp;

	/**
	 * Vote-down button; like buttonUp, its label is a count and it is disabled while a vote is
	 * pending.
	 */
	Button buttonDown;
	// 实时路况照片
	ImageView imageViewTraffic;
	// 实时路况照片背景
	RelativeLayout imag;
	// 用于获取图片URL
	String userImageUrl = "http://tp4.sinaimg.cn/id/50/1";

	private SharedPreferencesUtil sPU;

	/**
	 * Current account id, read from preferences on open and again before each vote. "0" is treated
	 * as not logged in, and the value is part of the score path that the callback compares.
	 */
	private String uid;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_detail_traffic);

		setCustomTitleText("路况详情");
		titileTextView.setPadding(15, 0, 0, 0);
		// Sizes the title's back button to 49.5 by 39 dp, converted to pixels for this screen's
		// density.
		int width = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 49.5f, this);
		int height = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 39, this);
		RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(width, height);
		filterButton.setLayoutParams(paramsLeft);
		filterButton.setBackgroundResource(R.drawable.button_back_xml);

		// 右边效果
		setTitleHomeButtonVisibility(true);
		titileTextView.setPadding(5, 0, 0, 0);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setText("");
		// The right-hand home button becomes an icon-only 25 by 22 dp button, centred vertically
		// at the right edge with a 10 dp margin, and onClick handles it.
		width = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 25, this);
		height = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 22, this);
		RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(width, height);
		paramsRight.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int rightMargin = (int) DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 10, this);
		paramsRight.rightMargin = rightMargin;
		homeButton.setLayoutParams(paramsRight);
		homeButton.setBackgroundResource(R.drawable.bmp_publish);
		homeButton.setOnClickListener(this);

		sPU = SharedPreferencesUtil.getInstance(this);

		uid = sPU.getSinaUid();

		// 获取数据
		trafficInfoBean = (TrafficInfoBean) getIntent().getSerializableExtra(
				"intent_traffic");

		// The caller must supply a TrafficInfoBean under "intent_traffic"; without one, this first
		// use of the bean throws. The avatar URL is built from the poster's uid.
		userImageUrl = "http://tp4.sinaimg.cn/" + trafficInfoBean.uid
				+ "/50/1";

		com.sina.aiditu.utils.Log.e("userImageUrl = " + userImageUrl);

		textViewNick = (TextView) findViewById(R.id.detail_traffic_text_nick);
		textViewNick.setText(trafficInfoBean.nick);

		textViewCreateTime = (TextView) findViewById(R.id.detail_traffic_text_time);

		imag = (RelativeLayout) findViewById(R.id.ralativelayout_imag);

		String time = TimeTools
				.getTimeString(this, trafficInfoBean.createtime);
		textViewCreateTime.setText(time);

		textViewMessage = (TextView) findViewById(R.id.detail_traffic_text_message);
		textViewMessage.setText(trafficInfoBean.message);

		imageViewUser = (ImageView) findViewById(R.id.item_pre_user_image);

		buttonUp = (Button) findViewById(R.id.detail_traffic_button_up);

		buttonDown = (Button) findViewById(R.id.detail_traffic_button_down);

		buttonUp.setOnClickListener(this);

		buttonDown.setOnClickListener(this);

		imageViewTraffic = (ImageView) findViewById(R.id.detail_traffic_image_traffic);

		// A non-null return is a bitmap ready now and is set at once; otherwise the avatar is
		// filled in when the loader calls imageLoaded.
		Bitmap cacheUserBitmap = AsyncImageLoader.loadDrawable(userImageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						imageViewUser.setImageBitmap(bitmap);
					}
				});
		if (cacheUserBitmap != null) {
			imageViewUser.setImageBitmap(cacheUserBitmap);
		}

		// The photo frame is hidden when the report's image URL is null or empty. Otherwise it is
		// made visible as soon as a bitmap is set, either from the immediate return or from the
		// callback.
		if (trafficInfoBean.img != null && !"".equals(trafficInfoBean.img)) {
			com.sina.aiditu.utils.Log.e("trafficInfoBean.img = " + trafficInfoBean.img);
			Bitmap cacheBitmap = AsyncImageLoader.loadDrawable(
					trafficInfoBean.img, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							imag.setVisibility(View.VISIBLE);
							imageViewTraffic.setImageBitmap(bitmap);
						}
					});
			if (cacheBitmap != null) {
				imag.setVisibility(View.VISIBLE);
				imageViewTraffic.setImageBitmap(cacheBitmap);
			}
		} else {
			imag.setVisibility(View.GONE);
		}

		// Fetches the current vote counts. reqTrafficScore is a field initialised along with the
		// object, so it is already set here.
		RequestSender.sendTrafficScore(trafficInfoBean.id, uid, this,
				reqTrafficScore);
	}

	/**
	 * Home opens ReportTrafficActivity. Up and down post a score of "1" or "0" only when logged
	 * in, disabling both buttons so a second vote cannot go out before the reply. super.onClick
	 * runs for every click, so the parent class also sees it.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.button_title_home:
			intent = new Intent(this, ReportTrafficActivity.class);
			startActivity(intent);
			break;
		case R.id.detail_traffic_button_up:
			// Re-read because the user may have logged in since the screen opened.
			uid = sPU.getSinaUid();
			if (uid.equals("0")) {
				Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
			} else {
				buttonUp.setEnabled(false);
				buttonDown.setEnabled(false);
				RequestSender.sendTrafficScorePost(trafficInfoBean.id, uid,
						"1", this, reqTrafficScore);
			}
			Log.e(TAG, "顶路况了 +1");

			break;
		case R.id.detail_traffic_button_down:
			uid = sPU.getSinaUid();

			if (uid.equals("0")) {
				Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
			} else {
				buttonUp.setEnabled(false);
				buttonDown.setEnabled(false);
				RequestSender.sendTrafficScorePost(trafficInfoBean.id, uid,
						"0", this, reqTrafficScore);
			}

			Log.e(TAG, "踩路况了 -1");
			break;
		}
		super.onClick(v);
	}

	/**
	 * Replies are matched by exact path string. The score path includes the uid the request was
	 * sent with.
	 */
	RequestInterface reqTrafficScore = new RequestInterface() {

		// On a count reply, both buttons are re-enabled and show the bean's counts, with a missing
		// or empty count shown as "0"; for example, upNum "3" and downNum "" give labels 3 and 0.
		// On a post reply, "succ" requests fresh counts and confirms the vote, and "fails" tells
		// the user a repeat vote is not allowed.
		@Override
		public void reciveMessage(String requestURL, Object object) {
			if (requestURL.equals("/lbs/api/get.php?api=get_traffic_score&uid="
					+ uid)) {
				buttonUp.setEnabled(true);
				buttonDown.setEnabled(true);
				if (TextUtils.isEmpty(trafficInfoBean.upNum)
						& TextUtils.isEmpty(trafficInfoBean.downNum)) {
					buttonUp.setText("0");
					buttonDown.setText("0");
				} else {
					if (TextUtils.isEmpty(trafficInfoBean.upNum)) {
						buttonUp.setText("0");
					} else {
						buttonUp.setText(trafficInfoBean.upNum);
					}
					if (TextUtils.isEmpty(trafficInfoBean.downNum)) {
						buttonDown.setText("0");
					} else {
						buttonDown.setText(trafficInfoBean.downNum);
					}
				}

			} else if (requestURL
					.equals("/lbs/api/post.php?api=post_traffic_score")) {

				if (object.equals("succ")) {
					RequestSender.sendTrafficScore(trafficInfoBean.id, uid,
							DetailTrafficActivity.this, reqTrafficScore);
					Toast.makeText(DetailTrafficActivity.this, "顶踩成功",
							Toast.LENGTH_SHORT).show();
				} else if (object.equals("fails")) {

					Toast.makeText(DetailTrafficActivity.this, "不能重复顶踩",
							Toast.LENGTH_SHORT).show();
				}

			}
		}

		// Turns each raw reply into the object that reciveMessage checks: the updated bean for a
		// count reply, and "succ" or "fails" for a post reply. A count reply that fails to parse
		// leaves the earlier counts in the bean. A post reply that is not JSON or lacks "result"
		// leaves result empty and so yields "fails", as does any other path.
		@Override
		public Object receiveData(String requestURL, String json) {
			Object object;
			if (requestURL.equals("/lbs/api/get.php?api=get_traffic_score&uid="
					+ uid)) {
				try {
					TrafficInfoBean tib = JsonParser.getTrafficScore(json);
					trafficInfoBean.upNum = tib.upNum;
					trafficInfoBean.downNum = tib.downNum;
				} catch (JSONException e) {
					e.printStackTrace();
				}

				object = trafficInfoBean;
			} else if (requestURL
					.equals("/lbs/api/post.php?api=post_traffic_score")) {
				String result = "";
				try {
					JSONObject jObject = new JSONObject(json);
					result = jObject.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result.equals("succ")) {

					object = "succ";

				} else {

					object = "fails";

					Log.e(TAG, "顶踩路况了 ");

				}

			} else {

				object = "fails";
			}

			return object;
		}
	};

}
