package com.lanbelia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sina.aiditu.R;

/**
 * An AlertDialog in the dialog layout: a title, an optional rating bar and two buttons. The title
 * and buttons only store their values until onCreate applies them, so set them before show.
 * setRatingBar needs the layout, so call it after show.
 */
public class StyleAlertDialog extends AlertDialog {

	private String titleMsg;
	private String positiveText;
	private String negativeText;
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;

	public StyleAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		((TextView) findViewById(R.id.dialog_title_msg)).setText(titleMsg);
		Button ok = (Button) findViewById(R.id.dialog_button_ok);
		ok.setText(positiveText);
		ok.setOnClickListener(positiveListener);
		Button cancel = (Button) findViewById(R.id.dialog_button_cancel);
		cancel.setText(negativeText);
		cancel.setOnClickListener(negativeListener);
	}

	public void setTitleMsg(String titleMsg) {
		this.titleMsg = titleMsg;
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
	}

	/**
	 * Shows the rating bar under the title.
	 */
	public void setRatingBar() {
		findViewById(R.id.dialog_ratingbar_rating).setVisibility(View.VISIBLE);
	}
}
