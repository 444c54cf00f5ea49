/*
 * Shows an alert dialog with a custom layout: a fixed icon, a message and an optional progress
 * bar. setMessage and showProgressbar only store their values. onCreate applies them once, when
 * the dialog builds its content, so they take effect only if called before the dialog is first
 * shown.
 */
package com.lanbelia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.aiditu.R;

public class StyleProgressDialog extends AlertDialog {
	private Context context;
	// 自定义的气泡显示内容
	private TextView progress_ttext;
	private ImageView progress_image;
	private ProgressBar progress_bar;
	private CharSequence msgText;
	private boolean showbar;

	public StyleProgressDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public StyleProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public StyleProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.customtoast);
		progress_image = (ImageView) findViewById(R.id.tvImageToast);
		progress_image.setImageResource(R.drawable.icon_yes);
		progress_ttext = (TextView) findViewById(R.id.tvTextToast);
		progress_bar = (ProgressBar) findViewById(R.id.toastp_progress);
		// GONE rather than INVISIBLE lets the layout take back the bar's space.
		if (showbar) {
			progress_bar.setVisibility(View.VISIBLE);
		} else {
			progress_bar.setVisibility(View.GONE);
		}
		progress_ttext.setText(msgText);
	}


	@Override
	public void setMessage(CharSequence message) {
		// Replaces the built-in message handling so the text reaches the custom layout's text view
		// in onCreate.
		msgText = message;
	}

	public void showProgressbar(boolean show) {
		showbar = show;
	}

}
