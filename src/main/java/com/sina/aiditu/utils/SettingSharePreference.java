/*
 * Stores settings in two private preference files: ServerSetting holds a date string and integer
 * counters, and MESSAGE holds checkbox and shown flags saved as the strings "true" or "false". The
 * getters lazily open both files on first use, but the setters write through the cached handles
 * directly. So a getter or initSharedPreferences must run before any setter in the process. The
 * update methods for traffic add to the stored total, while the reset methods overwrite it.
 */
package com.sina.aiditu.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingSharePreference
{
	
	private static final String SERVER_SETTING = "ServerSetting";
	private static final String MESSAGE_SETTING = "MESSAGE";
	private static final String SHOW = "show";
	private static final String PICTURECHECKBOX = "picturecheckbox";
	private static final String UPDATECHECKBOX = "updatecheckbox";
	private static final String SETDATE = "setdate";
	private static final String GPRS = "gprs";
	private static final String WIFI = "wifi";
	private static final String LIMITCHECKBOX = "limitcheckbox";
	private static final String LIMIT = "limit";
	private static final String LIMITDATE = "limitdate";
	
	private static SharedPreferences prefs = null;
	private static SharedPreferences message = null;
	
	/**
	 * Opens both files only while prefs is still null. Both are assigned together, so checking
	 * prefs alone covers message as well.
	 */
	private static void intSharedPreferences(Context context)
	{
		if(prefs == null){
			prefs = context.getSharedPreferences(SERVER_SETTING, Context.MODE_PRIVATE);
			message = context.getSharedPreferences(MESSAGE_SETTING, Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * Reopens both files unconditionally, even if they are already cached.
	 */
	public static void initSharedPreferences(Context context)
	{
		prefs = context.getSharedPreferences(SERVER_SETTING, Context.MODE_PRIVATE);
		message = context.getSharedPreferences(MESSAGE_SETTING, Context.MODE_PRIVATE);
	}
	
	public static String getSetDate(Context context)
	{
		intSharedPreferences(context);
		// Returns the string "40" when no date has been saved.
		return prefs.getString(SETDATE, "40");
	}
	
	public static int getGPRS(Context context)
	{
		intSharedPreferences(context);
		return prefs.getInt(GPRS, 0);
	}
	
	public static int getWIFI(Context context)
	{
		intSharedPreferences(context);
		return prefs.getInt(WIFI, 0);
	}
	
	public static int getLIMIT(Context context)
	{
		intSharedPreferences(context);
		return prefs.getInt(LIMIT, 0);
	}
	
	public static int getLIMITDATE(Context context)
	{
		intSharedPreferences(context);
		return prefs.getInt(LIMITDATE, 0);
	}
	
	public static void updateSetDate(Context context, String setDate)
	{
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(SETDATE,setDate);
		ed.commit();
	}
	
	/**
	 * Behaves the same as updateSetDate: both overwrite the stored date string.
	 */
	public static void resetSetDate(Context context, String setDate)
	{
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(SETDATE,setDate);
		ed.commit();
	}
	
	public static void updateGPRS(Context context, int gprsbytes)
	{
		// The new value is added to the stored total: with 1200 stored and gprsbytes 300, the
		// stored value becomes 1500.
		int temp = getGPRS(context);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(GPRS, temp + gprsbytes);
		ed.commit();
	}
	
	public static void resetGPRS(Context context, int gprsbytes)
	{
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(GPRS, gprsbytes);
		ed.commit();
	}
	
	public static void updateWIFI(Context context, int wifebytes)
	{
		// Adds to the wifi total the same way updateGPRS does; resetWIFI below replaces the total
		// instead.
		int temp = getWIFI(context);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(WIFI, temp + wifebytes);
		ed.commit();
	}
	public static void resetWIFI(Context context, int wifebytes)
	{
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(WIFI, wifebytes);
		ed.commit();
	}
	public static void updateLIMIT(Context context, int limit)
	{
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(LIMIT, limit);
		ed.commit();
	}
	
	public static void updateLIMITDATE(Context context, int limitdate)
	{
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(LIMITDATE, limitdate);
		ed.commit();
	}
	
	public static void setHasShow(Context context, boolean yes)
	{
		SharedPreferences.Editor ed = message.edit();
		// Concatenating with "" stores the boolean as "true" or "false", and the string getters
		// return that text unchanged.
		ed.putString(SHOW, yes + "");
		ed.commit();
	}
	
	public static String getHasShow(Context context)
	{
		intSharedPreferences(context);
		return message.getString(SHOW, "false");
	}
	
	public static void setPictureCheckBox(Context context, boolean yes)
	{
		SharedPreferences.Editor ed = message.edit();
		ed.putString(PICTURECHECKBOX, yes + "");
		ed.commit();
	}
	
	public static String getPictureCheckBox(Context context)
	{
		intSharedPreferences(context);
		return message.getString(PICTURECHECKBOX, "false");
	}
	
	public static void setUpdateCheckBox(Context context, boolean yes)
	{
		SharedPreferences.Editor ed = message.edit();
		ed.putString(UPDATECHECKBOX, yes + "");
		ed.commit();
	}
	
	public static String getUpdateCheckBox(Context context)
	{
		intSharedPreferences(context);
		// The update checkbox defaults to "true", while the other flags in this file default to
		// "false".
		return message.getString(UPDATECHECKBOX, "true");
	}
	
	public static void setLimitCheckBox(Context context, boolean yes)
	{
		SharedPreferences.Editor ed = message.edit();
		ed.putString(LIMITCHECKBOX, yes + "");
		ed.commit();
	}
	
	public static String getLimitCheckBox(Context context)
	{
		intSharedPreferences(context);
		return message.getString(LIMITCHECKBOX, "false");
	}
	
}
