/*
 * Feedback screen: the title's right button is relabelled as a send button, and pressing it
 * submits both text fields through RequestSender.sendRepay when the upper field holds non-blank
 * text, or shows an empty-content toast otherwise. The reqRepay callback handles the reply:
 * receiveData parses JSON from the feedback endpoint with JsonParser.parseRepay, and reciveMessage
 * thanks the user and closes the screen when the result is "succ".
 */
package com.sina.aiditu.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.sina.aiditu.CustomTitleActivity;
import com.sina.aiditu.R;
import com.sina.aiditu.network2.JsonParser;
import com.sina.aiditu.network2.RequestInterface;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.utils.Log;

import org.json.JSONException;

public class RepayActivity extends CustomTitleActivity {
	/**文本框输入法*/
	private InputMethodManager inputMethodManager = null;
	private EditText editTextUp;
	private EditText editTextDown;
	
	/**
	 * Reads the fields only at click time, so initView must have run before setListener attaches
	 * this handler in onCreate.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_title_home:
				if (editTextUp.getText().toString().trim() != null &&
						!"".equals(editTextUp.getText().toString().trim())) {
					// The lower field's text is passed first and the upper field's second; only
					// the upper one is checked, so the lower may be empty.
					RequestSender.sendRepay(editTextDown.getText().toString(), editTextUp.getText().toString(), RepayActivity.this, reqRepay);
				} else {
					Toast.makeText(RepayActivity.this, "发亏信息内容不能为空！", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_setting_repay);
		
		setCustomTitleText("反馈");
		filterButton.setBackgroundResource(R.drawable.button_back_xml);
		homeButton.setText("发表");
		setTitleLeftBackSize();
		
		initView();
		initData();
		setListener();
	}
	
	private void initView() {
		editTextUp = (EditText) findViewById(R.id.more_repay_editText1);
		editTextDown = (EditText) findViewById(R.id.more_repay_editText2);
	}
	
	private void initData() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void setListener() {
		homeButton.setOnClickListener(onClick);
	}
	
	RequestInterface reqRepay = new RequestInterface() {
		@Override
		public void reciveMessage(String requestURL, Object result) {
			Log.e("result11111111 = " + result);
			// Any other result leaves the screen and its text in place, so the user can press send
			// again.
			if (result.equals("succ")) {
				Toast.makeText(RepayActivity.this, "感谢您的建议，我们会在第一时间处理!", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		public String receiveData(String requestURL, String dataJSON) {
			String result = null;
			Log.e("dataJSON2222222 = " + dataJSON);
			// Replies from any other URL, or a reply that throws JSONException, leave result null.
			if(requestURL.equals("http://photo.auto.portal.example/interface/iphone/bug_rep.php")) {
				try {
					result = JsonParser.parseRepay(dataJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.e("result2222222 = " + result);
			return result;
		}
	};

	

}
