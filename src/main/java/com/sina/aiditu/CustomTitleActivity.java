/*
 * Installs a custom window title bar for every activity that extends this class. onCreate applies
 * the title theme and requests the custom-title feature. Each setContentView overload then calls
 * requestTitleFeatures, which loads the title layout, fills the protected view fields and sends
 * taps on the options area, the options button and the back image to onClick, which finishes the
 * activity. The setters and resize helpers read those fields, so a subclass must call
 * setContentView before using them.
 */
package com.sina.aiditu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.aiditu.utils.DimensionPixelUtil;

public class CustomTitleActivity extends Activity implements OnClickListener{
	protected Window window;
	public static final String TAG="CustomTitleActivity";
	protected TextView titileTextView;
	protected Button filterButton;
	protected Button homeButton;
	protected RelativeLayout titleBarRelativeLayout;
	protected RelativeLayout filterLinearLayout;
	protected LinearLayout titleLinearLayout;
	protected ImageView iconView;
	protected ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.CustomTitleTheme);
		window = getWindow();
		// The custom-title feature is requested here, before any content is set, because
		// requestTitleFeatures later calls setFeatureInt for it.
		window.requestFeature(Window.FEATURE_CUSTOM_TITLE);		
	}
	
	/**
	 * Runs after every setContentView so the title views can be found. A second setContentView
	 * repeats the lookups and resets the title text to its default string.
	 */
	private void requestTitleFeatures(){
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.vw_custom_title);
		filterLinearLayout = (RelativeLayout)findViewById(R.id.button_title_options_linear);
		filterLinearLayout.setOnClickListener(this);
		titleBarRelativeLayout = (RelativeLayout)findViewById(R.id.relative_layout_title_bar);
		filterButton = (Button)findViewById(R.id.button_title_options);
		filterButton.setOnClickListener(this);
		titileTextView = (TextView)findViewById(R.id.text_view_title_text);
		homeButton = (Button)findViewById(R.id.button_title_home);
		titleLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_title);
		iconView = (ImageView) findViewById(R.id.img_view_title_icon);
		back = (ImageView) findViewById(R.id.button_title_image);
		back.setOnClickListener(this);
		// INVISIBLE keeps the icon's space in the layout, unlike GONE.
		iconView.setVisibility(View.INVISIBLE);
		setCustomTitleText("首页");
	}
	public void setBgClolor(int color){
		titleBarRelativeLayout.setBackgroundColor(color);
	}
	public void setFilterButtonName(CharSequence text) {
		filterButton.setText(text);
	}
	
	public void setFilterButtonName(int resid) {
		filterButton.setText(resid);
	}
	public void setFilterButtonBackDrawable(int resid){
		filterButton.setBackgroundResource(resid);
	}
	
	public void setHomeButtonName(CharSequence text){
		homeButton.setText(text);
	}
	public void setHomeButtonName(int resid){
		homeButton.setText(resid);
	}
	
	
	/**
	 * Shows or hides the options button of the title bar.
	 * 
	 * @param visable true shows the button, false makes it INVISIBLE.
	 */
	protected void setTitleOptionsButtonVisibility(boolean visable){
		// Showing the button also rebinds its listener to this activity, which replaces any
		// listener set earlier through setTitleFilterButtonOnClickListener. Set a custom listener
		// after this call.
		if( visable ){
			filterButton.setVisibility(View.VISIBLE);
			setTitleFilterButtonOnClickListener(this);
		} else {
			filterButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/*
	 * 给主页上的选项按钮绑定事件；
	 * 
	 */
	protected void setTitleFilterButtonOnClickListener(OnClickListener l){
		filterButton.setOnClickListener(l);
	}
	
	/**
	 * Only the visible branch gives the home button a listener, since requestTitleFeatures sets
	 * none. onClick here has no case for its id, so a tap does nothing unless a subclass overrides
	 * onClick.
	 */
	protected void setTitleHomeButtonVisibility(boolean visable){
		if( visable ){
			homeButton.setVisibility(View.VISIBLE);
			setTitleHomeButtonOnClickListener(this);
		} else {
			homeButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setTitleHomeButtonOnClickListener(OnClickListener l){
		homeButton.setOnClickListener(l);
	}
	
	protected void setCustomTitleText(CharSequence text) {
		titileTextView.setText(text);
		
	}
	
	protected void setTitleBarBackground(Drawable drawable){
		titleBarRelativeLayout.setBackgroundDrawable(drawable);
	}
	
	protected void setTitleBarBackground(int resid){
		titleBarRelativeLayout.setBackgroundResource(resid);
	}
	
	/**
	 * true only clears the fullscreen flag; false requests the no-title feature and adds the
	 * fullscreen flag.
	 */
	protected void setTitleBarVisibility(boolean isVisible){
		if(isVisible)
			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public LinearLayout getTitleLinearLayout() {
		return titleLinearLayout;
	}

	public void setTitleLinearLayout(LinearLayout titleLinearLayout) {
		this.titleLinearLayout = titleLinearLayout;
	}

	public ImageView getIconView() {
		return iconView;
	}

	public void setIconView(ImageView iconView) {
		this.iconView = iconView;
	}
	
	/**
	 * Each overload sets the content first and then builds the title, so that the title views can
	 * be looked up.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		requestTitleFeatures();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		requestTitleFeatures();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		requestTitleFeatures();
	}

	/**
	 * Every branch compares the clicked view's id and finishes the activity. The three resource
	 * ids differ, so at most one branch runs per click.
	 */
	public void onClick(View v){
		int id=v.getId();
		if(v.getId()==R.id.button_title_options_linear)
			finish();
		if(v.getId()==R.id.button_title_image){
			finish();
		}
		if(v.getId()==R.id.button_title_options){
			Log.i(TAG,"onClick");
			finish();
		}
	}
	/**
	 * Resizes the options button to 49.5 by 39 dp, centred vertically with a zero left margin, and
	 * gives it the back drawable. The new LayoutParams replace any rules the button had from its
	 * XML. The (int) casts drop any fraction.
	 */
	public void setTitleLeftBackSize(){
		int width = (int)DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 49.5f, this);
		int height = (int)DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 39f, this);
		RelativeLayout.LayoutParams paramsLeft =	new  RelativeLayout.LayoutParams(width,height);
		paramsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
		int leftMargin = (int)DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 0f, this);
		paramsLeft.leftMargin = leftMargin;
		filterButton.setLayoutParams(paramsLeft);
		filterButton.setBackgroundResource(R.drawable.button_back_xml);
	}
	/**
	 * Follows the same steps as setTitleLeftBackSize, with a 27 by 24 dp size, a 10 dp left margin
	 * and the navibar drawable.
	 */
	public void setTitleLeftHomeSize(){
		int width = (int)DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 27f, this);
		int height = (int)DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 24f, this);
		RelativeLayout.LayoutParams paramsLeft =	new  RelativeLayout.LayoutParams(width,height);
		paramsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
		int leftMargin = (int)DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 10f, this);
		paramsLeft.leftMargin = leftMargin;
		filterButton.setLayoutParams(paramsLeft);
		filterButton.setBackgroundResource(R.drawable.navibar_leftbutton);
	}
}
