/*
 * Holds process-wide mutable static values: screen size, device id, phone number and version.
 */
package com.sina.aiditu.utils;

public class StaticInfo {

	/**
	 * 25 × 1024 × 1024 = 26,214,400 bytes.
	 */
	public final static int HEAP_SIZE = 1024*1024*25;

	//屏幕宽度与高度
	public static int SCREEN_W = 0;

	public static int SCREEN_H = 0;

	public static String MOBILE = "0";

	public static String MOBILE_DEFAULT = "0";

	//手机设备号
	public static String IMEI = "";
	
	//手机号码
	public static String MOBILE_NO = "";

	//版本号
	public static String VERSION_NAME = "";


}
