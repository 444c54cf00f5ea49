/*
 * Builds a three-row panel for recommending the app by microblog share, SMS or email, and routes
 * each row's click through onClick. The rows are inflated straight into the given parent. The
 * microblog row first checks the stored token. With none, an OAuthSinaTask fetches a request token
 * in the background and then opens ShareBindingActivity with the authorization URL; with one, it
 * opens ShareWeiboActivity directly. The SMS and email rows hand prefilled text to whatever app
 * handles the intent, and the context must be an Activity because both the task and its result
 * handling cast it.
 */
package com.sina.aiditu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.aiditu.LanbeliaApplication;
import com.sina.aiditu.R;
import com.sina.aiditu.activity.ShareBindingActivity;
import com.sina.aiditu.activity.ShareWeiboActivity;
import com.sina.aiditu.network.ItotemAsyncTask;
import com.sina.aiditu.utils.DimensionPixelUtil;
import com.sina.aiditu.utils.Log;
import com.sina.aiditu.utils.SharedPreferencesUtil;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

public class MoreRecommendFriendsView extends LinearLayout implements
		View.OnClickListener {

	private static final String TAG = "MoreRecommendFriendsView";

	private ViewGroup parent;
	private Context context;
	private ImageButton massg;
	private ImageButton email;

	private SharedPreferencesUtil spUtil;

	/**
	 * Only this constructor builds the rows; context and parent must be set before initView runs,
	 * because it reads both.
	 */
	public MoreRecommendFriendsView(Context context, ViewGroup parent) {
		super(context);
		this.context = context;
		this.parent = parent;
		spUtil = SharedPreferencesUtil.getInstance(context);
		initView();
	}

	/**
	 * XML inflation leaves context, parent and spUtil unset and adds no rows, so this view would
	 * stay empty.
	 */
	public MoreRecommendFriendsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initView() {
	    
		// With attachToRoot true, inflate adds the layout to parent and returns parent itself, so
		// the lookups below search the whole parent rather than this view.
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.layout_more_recommend_friends, parent, true);
		
		// The row ids come from a settings layout but carry the three share channels here, and
		// onClick switches on the same three ids, so renaming one means changing both places.
		View fristView = rootView.findViewById(R.id.more_recommend_friends_frist);

		fristView.findViewById(R.id.linearlayout_setting_account)
				.setOnClickListener(this);
		TextView text1 = (TextView) fristView.findViewById(R.id.account_text);
		text1.setText("新浪微博推荐");
		fristView.findViewById(R.id.linearlayout_setting_flow_remind)
				.setOnClickListener(this);
		massg = (ImageButton) fristView.findViewById(R.id.bits_image);
		// Sizes are given in dp and converted to pixels through DimensionPixelUtil; the int cast
		// truncates, so a result of 43.75 becomes 43.
		int width = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 17.5f,context);
		int height = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 25f,context);
		// Fresh params replace the icon's XML size and margins outright instead of adjusting them.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, height);
		int leftMargin = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 12f,context);
		int topMargin = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 5f,context);
		params1.leftMargin = leftMargin;
		params1.topMargin = topMargin;
		massg.setLayoutParams(params1);
		massg.setBackgroundResource(R.drawable.massage_recommend);
		TextView text2 = (TextView) fristView.findViewById(R.id.bits_text);
		text2.setText("短信推荐");
		

		fristView.findViewById(R.id.linearlayout_setting_clear_cache)
				.setOnClickListener(this);
		email = (ImageButton) fristView.findViewById(R.id.cache_image);
		int width1 = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 20f,context);
		int height1 = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 13.5f,context);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width1, height1);
		int leftMargin1 = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 10f,context);
		int topMargin1 = (int) DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 12f,context);
		params2.leftMargin = leftMargin1;
		params2.topMargin = topMargin1;
		email.setLayoutParams(params2);
		email.setBackgroundResource(R.drawable.email_recommend);
		TextView text3 = (TextView) fristView.findViewById(R.id.chche_text);
		text3.setText("Email推荐");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_setting_account:
			Log.e("微博推荐");
			// A stored token of "0" is treated as not yet bound, so the OAuth task runs first with
			// the callback URI as its only argument.
			if (spUtil.getSinaToken().equals("0")) {
				Log.e("0000000000000");
				// The cast requires an Activity context; any other context throws
				// ClassCastException here.
				new OAuthSinaTask((Activity) context)
						.execute(new String[] { "sinaaiditu://sina" });
			} else {
				Log.e("111111111111111");
				Intent intent = new Intent();
				intent.putExtra("type", "tuijian");
				intent.setClass(context, ShareWeiboActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.linearlayout_setting_flow_remind:
			// A smsto: URI with no number leaves the recipient for the user to pick, while
			// sms_body prefills the message.
			Uri smsToUri = Uri.parse("smsto:");
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);
			mIntent.putExtra("sms_body", "我在使用#爱车地图#客户端查加油站找停车场，还有停车工具可以用，再也不用担心找不到车啦~快来试试把！");
			// setFlags replaces every flag rather than adding one; this one drops the messaging
			// screen from the task when the task is reset.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			context.startActivity(mIntent);
			break;
		case R.id.linearlayout_setting_clear_cache:
			// ACTION_SEND with text/plain lets any text-sharing app match, and the chooser asks
			// the user every time instead of using a default app.
			Intent i = new Intent(Intent.ACTION_SEND);    
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{"test@mail.example"});  
			i.putExtra(Intent.EXTRA_SUBJECT, "subject goes here");         
			i.putExtra(Intent.EXTRA_TEXT, "我在使用#爱车地图#客户端查加油站找停车场，还有停车工具可以用，再也不用担心找不到车啦~快来试试把！");      
			context.startActivity(Intent.createChooser(i, "Select email application."));
			break;
		}
		
	}

	// Requests a Sina OAuth request token, then opens the authorization page.
	private class OAuthSinaTask extends
			ItotemAsyncTask<String, String, String> {

		/**
		 * Holds the message of any OAuth exception caught in doInBackground; onPostExecute reads
		 * it on the main thread to choose between a toast and the authorization screen.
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
			// Stays null if any of the four caught OAuth exceptions is thrown.
			String authUrl = null;
			try {
				// signpost's retrieveRequestToken signs the request with the shared consumer,
				// passes params[0] as the callback URL and returns the authorization URL; the
				// consumer keeps the request token for the later access-token step.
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

			// A non-null message means the token request failed, so only a toast is shown and no
			// screen opens.
			if (sina_exception != null) {
				Toast.makeText(MoreRecommendFriendsView.this.context, sina_exception, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(MoreRecommendFriendsView.this.context,
						ShareBindingActivity.class);

				// The authorization URL becomes the intent's data, and request code 0 is what the
				// host Activity's onActivityResult sees when ShareBindingActivity finishes.
				intent.setData(Uri.parse(result));
				((Activity) MoreRecommendFriendsView.this.context).startActivityForResult(intent, 0);
			}

		}
	}
}
