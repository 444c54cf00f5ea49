package com.lanbelia.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.aiditu.R;

/**
 * A toast drawn in the customtoast layout.
 */
public class MyToast {

	public static void showToast(Context context, String text, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.customtoast, null);
		// Callers show success and failure alike, so no icon.
		view.findViewById(R.id.tvImageToast).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tvTextToast)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
