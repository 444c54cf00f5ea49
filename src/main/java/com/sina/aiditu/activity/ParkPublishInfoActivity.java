/*
 * Lets the user write a text post about the ParkBean passed in the intent and publish it to the
 * server, optionally posting the same text to Sina Weibo. The title's home button, labelled 发布,
 * publishes. The sync row either starts Sina OAuth when no token is stored or toggles isChick.
 * OAuthSinaTask fetches an authorisation URL and opens ShareBindingActivity, and onActivityResult
 * stores the outcome in preferences. The server reply passes through reqPublishInterface, which
 * reduces it to its "result" string and finishes the activity on "succ".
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanbelia.view.MyToast;
import com.sina.aiditu.CustomTitleActivity;
import com.sina.aiditu.LanbeliaApplication;
import com.sina.aiditu.R;
import com.sina.aiditu.bean.ParkBean;
import com.sina.aiditu.network.ItotemAsyncTask;
import com.sina.aiditu.network2.RequestInterface;
import com.sina.aiditu.network2.RequestSender;
import com.sina.aiditu.utils.DimensionPixelUtil;
import com.sina.aiditu.utils.SharedPreferencesUtil;
import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.net.MalformedURLException;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkPublishInfoActivity extends CustomTitleActivity {
    protected static final String TAG = "DetailGasStationInfoActivity";
    private SharedPreferencesUtil spUtil;

    EditText editPublishInput;

    ImageView imageUserHead;

    Button toggleSyncWeibo;

    AlertDialog alert;

    /**
     * True when the post should also go to Weibo; the sync row flips it and a successful binding
     * sets it, and toggleSyncWeibo's background is changed along with it each time.
     */
    boolean isChick;

    LinearLayout linearSyncWeibo;

    ParkBean mParkBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_publish);
        spUtil = SharedPreferencesUtil.getInstance(this);
        linearSyncWeibo = (LinearLayout)findViewById(R.id.public_sync_weibo_linear);
        editPublishInput = (EditText)findViewById(R.id.publish_input_edit);
        imageUserHead = (ImageView)findViewById(R.id.publish_user_head_image);
        toggleSyncWeibo = (Button)findViewById(R.id.publish_sync_toggle);
        // Read under the " intent_gas" key, leading space included, so the sender must use the
        // same string.
        mParkBean = (ParkBean)getIntent().getSerializableExtra(" intent_gas");
        setCustomTitleText("发布信息");
        linearSyncWeibo.setOnClickListener(this);
        // Gives the title's left button a size of 49.5 by 39 dip, centred vertically, with a 10
        // dip left margin and the back background.
        int width = (int) DimensionPixelUtil.getDimensionPixelSize(
                TypedValue.COMPLEX_UNIT_DIP, 49.5F, ParkPublishInfoActivity.this);
        int height = (int) DimensionPixelUtil.getDimensionPixelSize(
                TypedValue.COMPLEX_UNIT_DIP, 39F, ParkPublishInfoActivity.this);
        RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(width, height);
        paramsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
        int leftMargin = (int) DimensionPixelUtil.getDimensionPixelSize(
                TypedValue.COMPLEX_UNIT_DIP, 10F, ParkPublishInfoActivity.this);
        paramsLeft.leftMargin = leftMargin;
        filterButton.setLayoutParams(paramsLeft);
        filterButton.setBackgroundResource(R.drawable.button_back_xml);
        setHomeButtonName("发布");
        homeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int curId = v.getId();
        switch (curId) {
            case R.id.button_title_home:
                // uid stays empty when the bean carries no preInfo; the bean's id is sent either
                // way.
                String uid = "";
                if (mParkBean.preInfo != null) {
                    uid = mParkBean.preInfo.uid;
                }
                String content = editPublishInput.getText().toString();
                // An empty post returns before anything is sent and before super.onClick runs.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "您没有输入发布内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The Weibo post runs on its own thread and starts before the server publish; its
                // outcome does not affect the publish or its toast.
                if (isChick) {
                    shareSinaWeibo();
                }
                RequestSender.sendPublish(uid, mParkBean.id, content, this,
                        reqPublishInterface);
                break;

            case R.id.public_sync_weibo_linear:
                // "0" is the token onActivityResult stores on cancel, so it stands for no bound
                // account; in that case the tap starts authorisation instead of toggling, with the
                // callback URL passed to the task as params[0].
                if (spUtil.getSinaToken().equals("0")) {
                    new OAuthSinaTask(this)
                            .execute(new String[] {
                                    "sinaaiditu://sina"
                            });
                } else {
                    if (isChick) {
                        toggleSyncWeibo.setBackgroundResource(R.drawable.report_check_bg);
                        isChick = false;
                    } else {
                        toggleSyncWeibo.setBackgroundResource(R.drawable.report_check_tapped);
                        isChick = true;
                    }
                }
                break;

            default:
                break;
        }
        // Runs for every view after the switch, so the base class still handles the title bar;
        // only the empty-post return skips it.
        super.onClick(v);
    }

    public void shareSinaWeibo() {
        // The token and secret are set on the shared Weibo instance, and the text is read, before
        // the thread starts. Any failure inside the thread is only printed.
        final Weibo weibo = Weibo.getInstance();
        weibo.setAccessToken(new AccessToken(spUtil.getSinaToken(), spUtil
                .getSinaSecret()));
        final String con  = editPublishInput.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendWeibo(weibo, "YOUR_WEIBO_APP_KEY",
                            con);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends source and status as POST parameters to statuses/update.json under Weibo.SERVER
     * through an AsyncWeiboRunner; the returned string is rlt as initialised, not the server's
     * response.
     */
    private String sendWeibo(Weibo weibo, String source, String status)
            throws MalformedURLException, IOException, WeiboException {
        WeiboParameters bundle = new WeiboParameters();
        bundle.add("source", source);
        bundle.add("status", status);
        String rlt = "";
        String url = Weibo.SERVER + "statuses/update.json";
        AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
        weiboRunner.request(this, url, bundle, "POST", null);
        return rlt;
    }

    /**
     * The dialog is built once and cached in alert, so later calls show the same instance; each
     * button only dismisses it.
     */
    private void dialogRatingBarShow() {
        if (alert == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("总体评价");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String uid = "";
                    if (mParkBean.preInfo != null) {
                        uid = mParkBean.preInfo.uid;
                    }
                    alert.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                }
            });
            alert = builder.create();
        }
        alert.show();
    }

    RequestInterface reqPublishInterface = new RequestInterface() {

        @Override
        public Object receiveData(String requestURL, String dataJSON) {
            Log.e(TAG, "requestURL:" + requestURL);
            Log.e(TAG, "dataJSON:" + dataJSON);
            // For post_pre, optString yields an empty string when "result" is missing, and a body
            // that is not JSON returns null; any other URL also returns null.
            if (requestURL.equals("/lbs/api/post.php?api=post_pre")) {
                try {
                    return new JSONObject(dataJSON).optString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestURL.equals("/lbs/api/get.php?api=get_pre_by_id")) {

            }
            return null;
        }

        //接收数据
        @SuppressWarnings("unchecked")
        @Override
        public void reciveMessage(final String requestURL, final Object result) {

            if (requestURL.equals("/lbs/api/post.php?api=post_pre")) {
                // "succ".equals is null-safe, so null or any other result shows the failure toast;
                // on success the input is cleared and the activity closes.
                if ("succ".equals(result)) {
                    MyToast.showToast(ParkPublishInfoActivity.this, "发布成功", Toast.LENGTH_SHORT);
                    editPublishInput.setText("");
                    finish();
                } else
                    MyToast.showToast(ParkPublishInfoActivity.this, "发布失败", Toast.LENGTH_SHORT);
            } else if (requestURL.equals("/lbs/api/get.php?api=get_pre_by_id")) {
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK marks the account bound and turns syncing on, with the box checked.
        if (resultCode == RESULT_OK) {
            spUtil.setIsBangDing("0");
            toggleSyncWeibo.setBackgroundResource(R.drawable.report_check_tapped);
            isChick = true;
        }
        // With the token reset to "0", the next tap on the sync row starts OAuth again; the
        // checkbox and isChick are left as they were.
        if (resultCode == RESULT_CANCELED) {
            spUtil.setSinaToken("0");
            spUtil.setSinaSecret("0");
            spUtil.setSinaUid("0");
            spUtil.setSinaName("0");
            spUtil.setIsBangDing("1");
        }

    }

    /**
     * Runs OAuth request-token retrieval off the UI thread, then opens the binding screen with the
     * returned URL.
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
            try {
                // Uses the application's shared provider and consumer with params[0] as the
                // callback and returns the URL to send the user to; any of the four OAuth
                // exceptions leaves authUrl null and records its message.
                authUrl = LanbeliaApplication.getSinaOAuthProvider().retrieveRequestToken(
                        LanbeliaApplication.getSinaOAuthConsumer(), params[0]
                        );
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
            // A recorded message is shown as a toast and nothing is opened; otherwise the URL
            // becomes the intent data, and request code 0 routes ShareBindingActivity's result to
            // onActivityResult.
            if (sina_exception != null) {
                Toast.makeText(ParkPublishInfoActivity.this, sina_exception, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(ParkPublishInfoActivity.this,
                        ShareBindingActivity.class);
                intent.setData(Uri.parse(result));
                startActivityForResult(intent, 0);
            }

        }

    }

}
