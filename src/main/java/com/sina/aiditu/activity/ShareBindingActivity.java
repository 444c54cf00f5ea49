/*
 * Transparent screen that opens the authorization page given as the intent's data URI in a WebView
 * and completes account binding when the page redirects to a URL containing "sinaaiditu". The
 * first such redirect starts RetrieveAccessTokenTask, which trades the URL's oauth_verifier for an
 * access token using OAuth 1.0a, saves token and secret through SharedPreferencesUtil, and
 * requests account/verify_credentials.json with AsyncWeiboRunner. requestListener posts the
 * outcome to handler as message 0 for failure or 1 with the response; handler saves the user
 * details, and in both cases clears session cookies and finishes.
 */
package com.sina.aiditu.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sina.aiditu.LanbeliaApplication;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.SinaUserInfo;
import com.sina.aiditu.network.ItotemAsyncTask;
import com.sina.aiditu.network2.JsonParser;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.utils.SharedPreferencesUtil;
import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONException;

public class ShareBindingActivity extends Activity {
	private WebView webView;
	private ImageView close;
	private RelativeLayout proLayout;
	private ProgressBar bar;
	private SharedPreferencesUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView so the transparent theme applies to the layout inflated
		// next.
		setTheme(R.style.activity_transparent);
		spUtil = SharedPreferencesUtil.getInstance(this);
		setContentView(R.layout.view_share_bingding);
		
		initView();
		initData();
		setListener();
	}
	
	private void initView(){
		webView = (WebView)findViewById(R.id.webview_share_to_sina);
		close = (ImageView)findViewById(R.id.imageview_share_to_sina);
		proLayout = (RelativeLayout)findViewById(R.id.realtivelayout_share_to_sina_progress);
		bar = (ProgressBar)findViewById(R.id.progressbar_share_to_sina);
	}
	
	private void initData(){
		webView.setFocusable(true);
		webView.requestFocus();
		// Clears the cache, including disk files, so the authorization page is fetched fresh each
		// time.
		webView.clearCache(true);
		webView.setInitialScale(1);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient(){
			// Counts callback redirects already handled; only the first starts the token exchange,
			// so a repeated callback never runs a second one.
			private int index = 0;
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// E.g. the first URL containing "sinaaiditu" with an oauth_verifier query goes to
				// the task; any later URL, including a second callback, is loaded in the WebView
				// instead.
				if (index == 0 && url.contains("sinaaiditu")) {
					index++;
					Log.e("weburl==" + url);
					proLayout.setVisibility(View.VISIBLE);
					bar.setVisibility(View.VISIBLE);
					// 调用来取得Access Token
					new RetrieveAccessTokenTask(ShareBindingActivity.this).execute(Uri.parse(url));
				} else {
					webView.loadUrl(url);
					proLayout.setVisibility(View.VISIBLE);
					bar.setVisibility(View.VISIBLE);
				}
				// Returning true stops the WebView from navigating by itself, which is why
				// ordinary links are loaded explicitly with loadUrl above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				proLayout.setVisibility(View.VISIBLE);
				bar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				proLayout.setVisibility(View.INVISIBLE);
				bar.setVisibility(View.INVISIBLE);
				// The default handler cancels the load, so pages with certificate errors are not
				// shown.
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				proLayout.setVisibility(View.INVISIBLE);
				bar.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}
			
		});
		
		// Without a data URI there is no page to open, so the screen closes at once.
		Uri uri=getIntent().getData();
		if(null != uri){
			webView.loadUrl(uri.toString());
		}else{
			finish();
		}
	}

	private void setListener(){
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result code 1 differs from RESULT_OK, so the caller can tell a user-closed
				// screen from a completed binding.
				setResult(1);
				finish();
			}
		});
	}
	
	private class RetrieveAccessTokenTask extends ItotemAsyncTask<Uri, String, String> {
		/**
		 * Set on the background thread when an OAuth step fails and read in onPostExecute; a null
		 * value means the exchange succeeded.
		 */
		private String exception = null;
		
		public RetrieveAccessTokenTask(Activity activity) {
			super(activity, null, true, true, false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Uri... params) {
			String authUrl = null;
			try {
				authUrl = params[0].toString();
				// 取得oauth_verifier
				String oauth_verifier = params[0].getQueryParameter("oauth_verifier");
				// 启用OAuth 1.0a
				LanbeliaApplication.getSinaOAuthProvider().setOAuth10a(true);
				// After the exchange the consumer holds the access token and secret, which are
				// read back below to persist them and configure the Weibo singleton.
				LanbeliaApplication.getSinaOAuthProvider().retrieveAccessToken(LanbeliaApplication.getSinaOAuthConsumer(), oauth_verifier);
				spUtil.setSinaToken(LanbeliaApplication.getSinaOAuthConsumer().getToken());
				spUtil.setSinaSecret(LanbeliaApplication.getSinaOAuthConsumer().getTokenSecret());
				
				Weibo weibo = Weibo.getInstance();
				weibo.setAccessToken(new AccessToken(LanbeliaApplication.getSinaOAuthConsumer().getToken(), LanbeliaApplication.getSinaOAuthConsumer().getTokenSecret()));
				WeiboParameters bundle = new WeiboParameters();
				bundle.add("source", "");
				String url = Weibo.SERVER + "account/verify_credentials.json";
				AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
				weiboRunner.request(ShareBindingActivity.this, url, bundle, "GET", requestListener);
			} catch (OAuthMessageSignerException e) {
				exception = e.getMessage();
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				exception = e.getMessage();
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				exception = e.getMessage();
				e.printStackTrace();
			} catch (OAuthNotAuthorizedException e) {
				exception = e.getMessage();
				e.printStackTrace();
			} 
			// The callback URL is returned even after a failure; onPostExecute checks exception
			// first, so result is only logged when no OAuth error occurred.
			return authUrl;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (exception != null) {
				// 提示错误信息; the screen closes without RESULT_OK, so the caller can bind again.
				Toast.makeText(ShareBindingActivity.this, exception, Toast.LENGTH_SHORT).show();
				finish();
			} else if (result != null){
				Log.e("bindingresult=" + result);
			}
		}
	}
	
	AsyncWeiboRunner.RequestListener requestListener = new AsyncWeiboRunner.RequestListener() {

		@Override
		public void onIOException(IOException e) {
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onError(WeiboException e) {
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onComplete(String response) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = response;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Created with no looper argument, so it handles messages on the thread that created the
	 * activity, the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			proLayout.setVisibility(View.INVISIBLE);
			bar.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case 0:
				Toast.makeText(ShareBindingActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Log.e("weibo_userinfo=" + msg.obj.toString());
				try {
					SinaUserInfo sinaUserInfo = JsonParser.parseSinaUserInfo(msg.obj.toString());
					spUtil.setSinaUid(sinaUserInfo.id);
					spUtil.setSinaName(sinaUserInfo.screen_name);
					// Stores the string "0" as the binding flag alongside the user id and screen
					// name.
					spUtil.setIsBangDing("0");
					Log.e("绑定成功");
					// Only this branch sets RESULT_OK; a failed request or parse leaves the
					// default canceled result.
					ShareBindingActivity.this.setResult(RESULT_OK);
				} catch (JSONException e) {
					Toast.makeText(ShareBindingActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Runs after either message: session cookies are dropped so the next binding starts a
			// fresh web login, then the screen closes.
			CookieSyncManager.createInstance(ShareBindingActivity.this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
			ShareBindingActivity.this.finish();
		}
	};
}
