/*
 * Compose screen for a Weibo post. The initial text comes from the extras: a fixed promotional
 * message when "type" is present, otherwise the CITYNAME extra followed by a fixed mention suffix.
 * A counter shows how many of 140 characters remain and longer text is cut back to 140. The right
 * button posts the text through shareSinaWeibo and closes the screen; listener results reach
 * handler as message 1 for errors or 2 with the server response.
 */
package com.sina.aiditu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.aiditu.R;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.utils.SharedPreferencesUtil;
import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.net.MalformedURLException;

public class ShareWeiboActivity extends Activity {
	private EditText editText;
	private TextView fontCount;
	private Button left;
	private Button right;
	private String informa;
	private SharedPreferencesUtil spUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spUtil = SharedPreferencesUtil.getInstance(this);
		setContentView(R.layout.view_shareweibo);
		Bundle bundle = getIntent().getExtras();
		// With no extras informa stays null; setText(null) then leaves the field empty and the
		// counter shows 140.
		if(null != bundle){
			if(null != bundle.getString("type")){
				informa = "我在使用#爱车地图#客户端查加油站找停车场，还有停车工具可以用，再也不用担心找不到车啦~快来试试把！";
			}else {
				informa = bundle.getString("CITYNAME")+"@报路况  ";
			}
		}
		
		initView();
		initData();
		setListener();
	}
	
	private void initView(){
		left = (Button)findViewById(R.id.imageview_title_nomal_left);
		right = (Button)findViewById(R.id.imageview_title_nomal_right);
		editText = (EditText)findViewById(R.id.edittext_share_weibo);
		fontCount = (TextView)findViewById(R.id.textview_share_weibo_font_num);
	}
	
	private void initData(){
		editText.setText(informa);
		int length = editText.getEditableText().length();
		// E.g. a 30-character initial text gives a remaining count of 110.
		fontCount.setText("还可以输入" + (140 - length) + "个字");
	}
	
	private void setListener(){
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null file path selects the text-only update path.
				shareSinaWeibo(null);
				finish();
			}
		});
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int length = editText.getEditableText().length();
				fontCount.setText("还可以输入" + (140 - length) + "个字");
				// Pasting up to 150 characters first shows -10, then the delete of positions 140
				// to 150 fires this method again, which rewrites the counter to 0.
				if (length > 140) {
					editText.getEditableText().delete(140, length);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	public void shareSinaWeibo(final String filePath) {
		final Weibo weibo = Weibo.getInstance();
		// Uses the token and secret through the getters matching the setters ShareBindingActivity
		// calls after binding.
		weibo.setAccessToken(new AccessToken(spUtil.getSinaToken(),spUtil.getSinaSecret()));
		// The request is built off the main thread; any exception thrown while building it is
		// reported as message 1.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					String con = editText.getText().toString();
					if(null != filePath){
						upload(weibo, "YOUR_APP_KEY", filePath, con);
					}else {
						update(weibo, "YOUR_APP_KEY", con);
					}
				}catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	/**
	 * Adds the picture path as the pic parameter and posts to statuses/upload.json; the outcome
	 * arrives through listener, not through the return value.
	 */
	private String upload(Weibo weibo, String source, String file, String status) throws WeiboException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("pic", file);
		bundle.add("status", status);
		String rlt = "";
			String url = Weibo.SERVER + "statuses/upload.json";
			AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
			weiboRunner.request(ShareWeiboActivity.this, url, bundle,"POST", listener);
		return rlt;
	}
	
	/**
	 * Same as upload without a picture, posting to statuses/update.json.
	 */
	private String update(Weibo weibo, String source, String status)
			throws MalformedURLException, IOException, WeiboException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", status);
		String rlt = "";
			String url = Weibo.SERVER + "statuses/update.json";
			AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
			weiboRunner.request(ShareWeiboActivity.this, url, bundle,"POST", listener);
		return rlt;
	}
	
	/**
	 * Failures of either kind are logged and become message 1; a completed request becomes message
	 * 2 carrying the response text.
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
		public void onComplete(String response) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = response;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Created on the activity's thread, so its toasts run on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ShareWeiboActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Message 1, sent for every failure, shows this toast.
				Toast.makeText(ShareWeiboActivity.this, "不能重复分享", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ShareWeiboActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				Log.e("weibo_userinfo=" + msg.obj.toString());
				break;
			}
		}
	};

}
