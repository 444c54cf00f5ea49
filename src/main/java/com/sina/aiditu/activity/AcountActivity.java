/*
 * Lets the user bind or unbind a Sina account, and shows the binding state on a single button.
 * Binding runs an OAuth request-token task, opens ShareBindingActivity with the authorization URL,
 * and records the outcome in onActivityResult. Unbinding at once resets the stored token, secret,
 * uid and name to "0". The stored token decides which way a click goes, while the IsBangDing flag
 * ("1" unbound, "0" bound) only picks the button image when the screen opens.
 */
package com.sina.aiditu.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sina.aiditu.CustomTitleActivity;
import com.sina.aiditu.LanbeliaApplication;
import com.sina.aiditu.R;
import com.sina.aiditu.network.ItotemAsyncTask;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.utils.SharedPreferencesUtil;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

public class AcountActivity extends CustomTitleActivity {
	private Button bangDing;
	private SharedPreferencesUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_account);
		setTitleHomeButtonVisibility(false);
		setCustomTitleText("账户设置");
		this.filterButton.setBackgroundResource(R.drawable.button_back_xml);
		spUtil = SharedPreferencesUtil.getInstance(this);
		setTitleLeftBackSize();
		initView();
		initData();
		setListener();
	}

	private void initView() {
		bangDing = (Button) findViewById(R.id.layout_more_acount_imageview2);
	}

	/**
	 * The flag is read only here; later changes set the background directly, alongside the stored
	 * flag.
	 */
	private void initData() {
		if ("1".equals(spUtil.getIsBangDing())) {
			bangDing.setBackgroundResource(R.drawable.button_bangding);
		} else {
			bangDing.setBackgroundResource(R.drawable.button_bangding_cancle);
		}
	}

	private void setListener() {
		bangDing.setOnClickListener(onClick);
	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_more_acount_imageview2:
				// "0" token means not bound yet: start OAuth, otherwise unbind
				if (spUtil.getSinaToken().equals("0")) {
					new OAuthSinaTask(AcountActivity.this).execute("sinaaiditu://sina");
				} else {
					bangDing.setBackgroundResource(R.drawable.button_bangding);
					spUtil.setSinaToken("0");
					spUtil.setSinaSecret("0");
					spUtil.setSinaUid("0");
					spUtil.setSinaName("0");
					// Keeps the flag in step with the cleared token, so initData shows the bind
					// image the next time the screen opens.
					spUtil.setIsBangDing("1");
					Toast.makeText(AcountActivity.this, "成功解除绑定", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Handles the return from ShareBindingActivity; the request code is not checked. OK marks the
	 * account bound. Cancel clears every stored Sina field back to "0", the same reset as
	 * unbinding, so a half-finished binding leaves no token behind. Any other result code changes
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			bangDing.setBackgroundResource(R.drawable.button_bangding_cancle);
			spUtil.setIsBangDing("0");
			Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
		}

		if (resultCode == RESULT_CANCELED) {
			bangDing.setBackgroundResource(R.drawable.button_bangding);
			spUtil.setSinaToken("0");
			spUtil.setSinaSecret("0");
			spUtil.setSinaUid("0");
			spUtil.setSinaName("0");
			spUtil.setIsBangDing("1");
			Toast.makeText(this, "绑定失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches an OAuth request token off the UI thread, with the passed scheme URL as the
	 * callback, and hands the resulting authorization URL to ShareBindingActivity.
	 */
	private class OAuthSinaTask extends ItotemAsyncTask<String, String, String> {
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
			// Stays null when any of the four caught OAuth exceptions occurs; that exception's
			// message is kept for onPostExecute instead.
			String authUrl = null;
			try {
				// The application-wide signpost provider gets a request token for the shared
				// consumer and returns the URL where the user authorizes it.
				authUrl = LanbeliaApplication.getSinaOAuthProvider().retrieveRequestToken(LanbeliaApplication.getSinaOAuthConsumer(),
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
			// A caught exception only shows its message, and nothing is opened.
			if (sina_exception != null) {
				Toast.makeText(AcountActivity.this, sina_exception, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(AcountActivity.this, ShareBindingActivity.class);
				intent.setData(Uri.parse(result));
				Log.e("跳转页面");
				// Request code 0; the outcome arrives in onActivityResult above.
				startActivityForResult(intent, 0);
			}
		}

	}
}
