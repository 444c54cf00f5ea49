/*
 * Lets the user write a text post about a gas station or a parking place, send it to the server,
 * and optionally mirror it to Weibo. onCreate reads the bean and its type tag from the intent,
 * then loads the user's avatar in the background. Pressing publish checks the text; if the stored
 * token is "0", it runs the OAuth request-token task, whose URL opens ShareBindingActivity, and
 * onActivityResult saves the binding state. Otherwise the post goes through reqPublishInterface,
 * and if sync is on, shareSinaWeibo posts the same text on a worker thread. Results from that
 * thread come back through handler. The content field carries the text from onClick to that
 * thread.
 */
package com.sina.aiditu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanbelia.view.MyToast;
import com.sina.aiditu.CustomTitleActivity;
import com.sina.aiditu.LanbeliaApplication;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.bean.ParkBean;
import com.sina.aiditu.network.ItotemAsyncTask;
import com.sina.aiditu.network2.RequestInterface;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.utils.PublicUtils;
import com.sina.aiditu.utils.SharedPreferencesUtil;
import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishInfoActivity extends CustomTitleActivity {

	protected static final String TAG = "DetailGasStationInfoActivity";

	EditText editPublishInput;
	GasStationBean gasStationBean;
	ParkBean parkBean;
	Button toggleSyncWeibo;
	/**
	 * When true, sync is off. The sync row and box toggle it, publishing mirrors to Weibo only
	 * when it is false, and a successful binding sets it to false.
	 */
	boolean isChick = true;
	/**
	 * Read from preferences just before a publish request is sent.
	 */
	String uid;
	private SharedPreferencesUtil spUtil;
	ImageView imageUserHead;
	/**
	 * Either "gasStationBean" or "parkBean"; it picks which bean's id is sent. Any other value
	 * means no publish request is made.
	 */
	private String type;
	LinearLayout box;

	LinearLayout linearSyncWeibo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_publish);
		spUtil = SharedPreferencesUtil.getInstance(this);
		linearSyncWeibo = (LinearLayout) findViewById(R.id.public_sync_weibo_linear);
		box = (LinearLayout) findViewById(R.id.public_sync_weibo_linear_box);
		editPublishInput = (EditText) findViewById(R.id.publish_input_edit);
		imageUserHead = (ImageView) findViewById(R.id.publish_user_head_image);
		toggleSyncWeibo = (Button) findViewById(R.id.publish_sync_toggle);
		setTitleLeftBackSize();
		Intent intent = getIntent();
		type = intent.getStringExtra("TYPEBEAN");
		// Only the bean that matches the type tag is read; the other stays null.
		if ("gasStationBean".equals(type)) {
			gasStationBean = (GasStationBean) intent
					.getSerializableExtra(" intent_gas");
		} else if ("parkBean".equals(type)) {
			parkBean = (ParkBean) intent.getSerializableExtra(" intent_gas");
		}

		setCustomTitleText("发布信息");
		setHomeButtonName("发布");
		linearSyncWeibo.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		box.setOnClickListener(this);
		// The avatar is fetched only when a non-empty uid is stored; otherwise the app icon is
		// shown.
		if (spUtil.getSinaUid() != null && !"".equals(spUtil.getSinaUid())) {
			new DownloadImageTask()
					.execute("http://tp4.sinaimg.cn/"
							+ spUtil.getSinaUid() + "/50/1");
		} else {
			imageUserHead.setImageResource(R.drawable.icon);
		}
		// The title back controls all end in finish() inside onClick.
		filterButton.setOnClickListener(this);
		filterLinearLayout.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * Fetches the avatar off the UI thread. onPostExecute sets whatever drawable came back, which
	 * may be null.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {

		@Override
		protected Drawable doInBackground(String... urls) {
			return loadImageFromNetwork(urls[0]);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			imageUserHead.setImageDrawable(result);
		}
	}

	private Drawable loadImageFromNetwork(String imageUrl) {
		Drawable drawable = null;
		// try-with-resources closes the stream. An IOException is swallowed, leaving drawable
		// null; "image.gif" is only the source name given to the drawable.
		try (InputStream in = new URL(imageUrl).openStream()) {
			drawable = Drawable.createFromStream(in, "image.gif");
		} catch (IOException e) {

		}
		if (drawable == null) {
			Log.e("test", "null drawable");
		} else {
			Log.e("test", "not null drawable");
		}

		return drawable;
	}

	@Override
	public void onClick(View arg0) {
		int curId = arg0.getId();
		switch (curId) {
		case R.id.public_sync_weibo_linear:
		// The row and the box toggle the same flag and swap the check image: the tapped image
		// means sync is on.
		case R.id.public_sync_weibo_linear_box:
			Log.e("是否同步到微博:" + isChick);
			if (isChick) {
				toggleSyncWeibo.setBackgroundResource(R.drawable.report_check_tapped);
				isChick = false;
			} else {
				toggleSyncWeibo.setBackgroundResource(R.drawable.report_check_bg);
				isChick = true;
			}
			break;
		case R.id.button_title_home:
			// onActivityResult writes "0" to the token on cancel, so "0" is treated here as not
			// bound.
			String token = spUtil.getSinaToken();
			// Stored in a field because the thread started by shareSinaWeibo reads it later.
			content = editPublishInput.getText().toString();
			// Trimming means text that is only whitespace is rejected.
			if (TextUtils.isEmpty(content.trim())) {
				Toast.makeText(this, "您没有输入发布内容", Toast.LENGTH_SHORT).show();
				return;
			}
			if (token.equals("0")) {
				// Returns without sending, so nothing is published until publish is pressed again
				// after binding.
				new OAuthSinaTask(this).execute("sinaaiditu://sina");
				return;
			} else {
				uid = spUtil.getSinaUid();
				if ("gasStationBean".equals(type)) {
					RequestSender.sendPublish(uid, gasStationBean.id, content,
							this, reqPublishInterface);
				} else if ("parkBean".equals(type)) {
					RequestSender.sendPublish(uid, parkBean.id, content, this,
							reqPublishInterface);
				}
			}
			// Sync starts straight after the publish request is sent, without waiting for its
			// result. It passes a null path, so only text is posted.
			if (!isChick) {
				Log.e("微博被选中：" + isChick);
				shareSinaWeibo(null);
			}
			break;
		case R.id.button_title_options_linear:
			finish();
			break;
		case R.id.button_title_options:
			finish();
			break;
		case R.id.button_title_image:
			finish();
			break;
		default:
			break;
		}
		if (arg0.getId() == R.id.button_title_options_linear) {
			finish();
		}
		if (arg0.getId() == R.id.button_title_image) {
			finish();
		}

		if (arg0.getId() == R.id.button_title_options) {
			Log.i("DetailGasStationInfoActivity", "onClick");
			finish();
		}
	}

	/**
	 * receiveData extracts the "result" string for the publish URL; for any other URL it returns
	 * null.
	 */
	RequestInterface reqPublishInterface = new RequestInterface() {
		@Override
		public Object receiveData(String requestURL, String dataJSON) {

			Log.e(TAG, "requestURL:" + requestURL);
			Log.e(TAG, "dataJSON:" + dataJSON);
			Object resultObj = null;
			if (requestURL.equals("/lbs/api/post.php?api=post_pre")) {
				try {
					JSONObject jsonObj = new JSONObject(dataJSON);
					resultObj = jsonObj.optString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (requestURL.equals("/lbs/api/get.php?api=get_pre_by_id")) {

			}
			return resultObj;
		}

		@Override
		public void reciveMessage(String requestURL, Object result) {
			if (requestURL.equals("/lbs/api/post.php?api=post_pre")) {
				// Only "succ" is success: the input is cleared and the screen closes. On failure
				// the text stays so the user can press publish again.
				if ("succ".equals(result)) {
					MyToast.showToast(PublishInfoActivity.this, "发布成功",
							Toast.LENGTH_SHORT);
					editPublishInput.setText("");
					finish();
				} else {
					MyToast.showToast(PublishInfoActivity.this, "发布失败",
							Toast.LENGTH_SHORT);
				}
			} else if (requestURL.equals("/lbs/api/get.php?api=get_pre_by_id")) {
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK means binding finished: IsBangDing is stored as "0" and sync is switched on.
		if (resultCode == RESULT_OK) {
			spUtil.setIsBangDing("0");
			toggleSyncWeibo
					.setBackgroundResource(R.drawable.report_check_tapped);
			isChick = false;
		}
		// On cancel, token, secret, uid and name are reset to "0" and IsBangDing to "1", so the
		// next publish press starts OAuth again.
		if (resultCode == RESULT_CANCELED) {
			spUtil.setSinaToken("0");
			spUtil.setSinaSecret("0");
			spUtil.setSinaUid("0");
			spUtil.setSinaName("0");
			spUtil.setIsBangDing("1");
		}

	}

	/**
	 * Created on the UI thread, so toasts requested from the worker thread and the Weibo listener
	 * are shown on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				Toast.makeText(PublishInfoActivity.this, "分享成功",
						Toast.LENGTH_SHORT).show();
				break;

			// Sent on listener errors and on any exception in the share thread.
			case 1:
				// 重复分享的提示
				Toast.makeText(PublishInfoActivity.this, "不能重复分享",
						Toast.LENGTH_SHORT).show();
				break;

			// Sent on success, with the raw response string in obj.
			case 2:
				Toast.makeText(PublishInfoActivity.this, "分享成功",
						Toast.LENGTH_SHORT).show();
				Log.e("weibo_userinfo=" + msg.obj.toString());
				break;
			}
		}
	};
	/**
	 * Both IO errors and Weibo errors post message 1; success posts message 2 carrying the
	 * response.
	 */
	AsyncWeiboRunner.RequestListener listener = new AsyncWeiboRunner.RequestListener() {

		@Override
		public void onIOException(IOException e) {
			Log.e("weiboIo=" + e.getMessage());
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onError(WeiboException e) {
			Log.e("weiboError=" + e.getMessage());
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onComplete(String s) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = s;
			handler.sendMessage(msg);
		}
	};

	/**
	 * The access token is built from the stored token and secret and set on the shared Weibo
	 * instance before the thread starts. A null filePath selects a text-only update; otherwise the
	 * file is uploaded as the picture.
	 */
	public void shareSinaWeibo(final String filePath) {

		final Weibo weibo = Weibo.getInstance();
		AccessToken token = new AccessToken(spUtil.getSinaToken(),
				spUtil.getSinaSecret());
		weibo.setAccessToken(token);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The posted status is the field content with a fixed mention suffix appended.
					String con = content + "@sample_account  ";
					if (filePath != null)
					// 发送带图片的微博
					{
						upload(weibo, "YOUR_WEIBO_APP_KEY", filePath, con);
					} else
					// 发送不带图片的微博
					{
						update(weibo, "YOUR_WEIBO_APP_KEY", con);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}

			}
		}).start();

	}

	/**
	 * Returns an empty string at once, because AsyncWeiboRunner reports the outcome through
	 * listener, not through the return value.
	 */
	private String upload(Weibo weibo, String source, String file,
			String status) throws WeiboException {

		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("pic", file);
		bundle.add("status", status);
		String rlt = "";
		String url = Weibo.SERVER + "statuses/upload.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(this, url, bundle, "POST", listener);
		return rlt;
	}

	/**
	 * Same as upload but without the "pic" parameter; the outcome also arrives through listener.
	 */
	private String update(Weibo weibo, String source, String status)
			throws MalformedURLException, IOException, WeiboException {

		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", status);
		String rlt = "";
		String url = Weibo.SERVER + "statuses/update.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(this, url, bundle, "POST", listener);
		return rlt;
	}

	String content;
	/**
	 * On Enter key-down it hides the soft keyboard. It returns false so the key event still
	 * continues to other handlers.
	 */
	View.OnKeyListener onkeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& KeyEvent.KEYCODE_ENTER == keyCode) {

				Log.e("keyCode :点击软键盘确认键----- " + keyCode);
				PublicUtils.hideSoftInputMode(PublishInfoActivity.this,
						getCurrentFocus());
			}
			return false;
		} // onKey
	};
	AlertDialog alert;

	/**
	 * Requests an OAuth request token in the background, using params[0] as the callback. The
	 * authorization URL it gets back opens ShareBindingActivity.
	 */
	private class OAuthSinaTask extends ItotemAsyncTask<String, String, String> {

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
			// Each OAuth exception stores its message and leaves authUrl null; onPostExecute
			// checks sina_exception rather than the URL.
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
			// On error the exception message is shown. Otherwise the input is checked again
			// (without trimming) and ShareBindingActivity starts with request code 0; its result
			// arrives in onActivityResult.
			if (sina_exception != null) {
				Toast.makeText(PublishInfoActivity.this, sina_exception, Toast.LENGTH_SHORT).show();
			} else {
				uid = spUtil.getSinaUid();
				String content = editPublishInput.getText().toString();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(PublishInfoActivity.this, "您没有输入发布内容",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(PublishInfoActivity.this,
							ShareBindingActivity.class);
					intent.setData(Uri.parse(result));
					startActivityForResult(intent, 0);
				}

			}
		}
	}
}
