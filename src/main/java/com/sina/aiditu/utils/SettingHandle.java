/*
 * Builds intents for system settings screens and for inserting a contact, and shows toasts and a
 * no-network dialog. The toast methods share one cached Toast, so a new message replaces the one
 * on screen instead of queuing behind it.
 */
package com.sina.aiditu.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Contacts;
import android.provider.Settings;
import android.widget.Toast;

public class SettingHandle {
	private static Toast mToast = null;
	/**
	 * It is static so the dialog's click handler can call it without an instance.
	 */
	public static Intent openNetworkSettingActivity(){
		 return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	}
	public Intent openPositionAndSecurity()
	{
		return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}
	public Intent saveContact(String name, String number, String address)
	{
		 // The extras are keyed "name", "phone" and "postal". The caller must start the returned
		 // intent itself.
		 Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
		 intent.putExtra("name", name);
		 intent.putExtra("phone", number);
		 intent.putExtra("postal", address);
		 
		 return intent;
	}
	public static void showToast(final Context ctx, int stringid) {
		// The first call creates the toast from the given context. Later calls reuse it and ignore
		// their own context, cancelling the visible toast before showing it again with the new
		// text.
		if (mToast != null) {
			mToast.cancel();
		} else {
			mToast = Toast.makeText(ctx, stringid, Toast.LENGTH_LONG);
		}
		// The duration is forced to short even though makeText was given LENGTH_LONG.
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setText(stringid);
		mToast.show();
	}
	public static void showToast(final Context ctx, String strText) {
		if (mToast != null) {
			mToast.cancel();
		} else {
			mToast = Toast.makeText(ctx, strText, Toast.LENGTH_LONG);
		}
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setText(strText);
		mToast.show();
	}
	
	public static void showDialog(final Activity activity) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("没有可用网络");
		builder.setMessage("没有可用网络，请开启GPRS或WIFI");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Confirming opens the wireless settings from the activity passed in. The dialog
				// has only this one button.
				activity.startActivity(SettingHandle.openNetworkSettingActivity());
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
}
