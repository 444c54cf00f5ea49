/*
 * Wraps the private "userInfo" preference file in a singleton. getInstance must be called first,
 * because it opens the file and one shared Editor into static fields that every instance method
 * uses. Each setter puts a value on that shared editor, commits at once and returns commit's
 * success flag. Most values are strings with a fixed default for when nothing has been saved;
 * latitude and longitude are ints.
 */
package com.sina.aiditu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 类 SharedPreferencesUtil 的主要作用是用来保存所有的配置信息，使用单例模式实现（保证全局唯一）
 */
public class SharedPreferencesUtil {
	private final static String SETTING_INFO = "userInfo";
	
	private final static String HELP1="help1";
	private final static String HELP2="help2";
	private final static String HELP3="help3";
	private final static String HELP4="help4";
	private final static String HELP5="help5";
	//版本号状态
	private final static String VERSONSTATE="versonstate";
	//图片显示方式状态
	private final static String PHOTO_STATE="photo_state";
	//字体大小状态
	private final static String FONT_SIZE="fontSize";
	//纬度
	private final static String GEO_LAT="geo_lat";
	//经度
	private final static String GEO_LONG="geo_long";
	//居住地
	private final static String ADDRESS="Address";
	//品牌档期信息是否已添加到档期本地数据库中
	private final static String ISBRANDADDDB="isbrandadddb";
	//是否绑定过新浪账号
	private final static String ISBANGDING="isbangding";
	
	/** 微博token */
	public final static String SHARE_SINA_TOKEN = "SHARE_SINA_TOKEN";
	/** 微博secret */
	public final static String SHARE_SINA_TOKEN_SECRET = "SHARE_SINA_TOKEN_SECRET";
	/** 新浪微博用户id */
	public final static String SINA_UID = "SINA_UID";
	/** 新浪微博显示的用户名称 */
	public final static String SINA_UNAME = "SINA_UNAME";


	/**
	 * This is replaced on every getInstance call, even though the file is opened only once.
	 */
	private static Context mContext;

	//配置信息的读取
	private static SharedPreferences saveInfo;
	//基本信息的修改
	private static SharedPreferences.Editor saveEditor;


	/**
	 * Created eagerly at class load, so every getInstance call returns this same object.
	 */
	private static SharedPreferencesUtil spUtil = new SharedPreferencesUtil();

	public static SharedPreferencesUtil getInstance(Context context) {
		mContext = context;
		// Opens the file once per process. Calls with a null context before that leave both fields
		// null.
		if (saveInfo == null && mContext != null) {
			saveInfo = mContext.getSharedPreferences(SETTING_INFO,
					Context.MODE_PRIVATE);
			saveEditor = saveInfo.edit();
		}
		return spUtil;
	}

	private SharedPreferencesUtil() {
	}

	public void clearn() {
	}

	/**
	 * 检查所取的key是否存在
	 * @param key
	 * @return
	 */
	public boolean isContainKey(String key) {
		return saveInfo.contains(key);
	}

	public String getString(String key) {
		// Returns the empty string when the key is missing.
		return saveInfo.getString(key, "");
	}

	public String getString(String key, String defaultValue) {
		return saveInfo.getString(key, defaultValue);
	}

	public HashMap<String, String> getAll() {
		return (HashMap<String, String>) saveInfo.getAll();
	}

	public boolean setString(String key, String value) {
		if(saveInfo.contains(key)){
			saveEditor.remove(key);
		}
		saveEditor.putString(key, value);
		// The editor is shared, so this commit also writes anything else still pending on it.
		return saveEditor.commit();
	}

	public boolean clearItem(String key){
		saveEditor.remove(key);
		return saveEditor.commit();
	}
	public boolean setHelp1(String value){
		saveEditor.putString(HELP1,value);
		return saveEditor.commit();
	}
	public boolean setHelp2(String value){
		saveEditor.putString(HELP2,value);
		return saveEditor.commit();
	}
	public boolean setHelp3(String value){
		saveEditor.putString(HELP3,value);
		return saveEditor.commit();
	}
	public boolean setHelp4(String value){
		saveEditor.putString(HELP4,value);
		return saveEditor.commit();
	}
	public boolean setHelp5(String value){
		saveEditor.putString(HELP5,value);
		return saveEditor.commit();
	}
	public String getHelp1(){
		// All five help flags read as "true" until they are set.
		return saveInfo.getString(HELP1, "true");
	}
	public String getHelp2(){
		return saveInfo.getString(HELP2, "true");
	}
	public String getHelp3(){
		return saveInfo.getString(HELP3, "true");
	}
	public String getHelp4(){
		return saveInfo.getString(HELP4, "true");
	}
	public String getHelp5(){
		return saveInfo.getString(HELP5, "true");
	}
	
	public boolean setVerson(String value){
		saveEditor.putString(VERSONSTATE,value);
		return saveEditor.commit();
	}
	public String getVerson(){
		// Returns "1.0.1" until a version string has been saved.
		return saveInfo.getString(VERSONSTATE, "1.0.1");
	}
	public boolean setPhotoState(String value){
		saveEditor.putString(PHOTO_STATE,value);
		return saveEditor.commit();
	}
	public String getPhotoState(){
		return saveInfo.getString(PHOTO_STATE, "false");
	}
	
	public boolean setFontSize(String value){
		saveEditor.putString(FONT_SIZE,value);
		return saveEditor.commit();
	}
	public String getFontSize(){
		// Returns the string "中" when no size has been saved.
		return saveInfo.getString(FONT_SIZE, "中");
	}
	
	//设置当前纬度值
	public boolean setLat(int value){
		// Stored as a plain int with no scaling here; the getter returns 0 when nothing has been
		// saved.
		saveEditor.putInt(GEO_LAT,value);
		return saveEditor.commit();
	}
	
	//获取当前纬度值
	public int getLat(){
		return saveInfo.getInt(GEO_LAT, 0);
	}
	
	//设置当前经度值
	public boolean setLong(int value){
		saveEditor.putInt(GEO_LONG,value);
		return saveEditor.commit();
	}
	
	//获取当前经度值
	public int getLong(){
		return saveInfo.getInt(GEO_LONG, 0);
	}
	//设置居住地
	public boolean setAddress(String value){
		saveEditor.putString(ADDRESS,value);
		return saveEditor.commit();
	}
	
	//获取居住地
	public String getAddress(){
		// Returns "北京" when no address has been saved.
		return saveInfo.getString(ADDRESS, "北京");
	}
	
	//品牌档期信息是否已添加到档期本地数据库中
	public boolean setIsBrandAddDB(String value){
		saveEditor.putString(ISBRANDADDDB,value);
		return saveEditor.commit();
	}
	//品牌档期信息是否已添加到档期本地数据库中
	public String getIsIsBrandAddDB(){
		// Returns "0" until the flag is set.
		return saveInfo.getString(ISBRANDADDDB, "0");
	}
	
	//设置是否绑定过新浪账号
	public boolean setIsBangDing(String value){
		saveEditor.putString(ISBANGDING,value);
		return saveEditor.commit();
	}
	
	//获取是否绑定过新浪账号
	public String getIsBangDing(){
		// Defaults to "1", unlike the "0" default of the flag above.
		return saveInfo.getString(ISBANGDING, "1");
	}

	// 保存sina token
	public boolean setSinaToken(String token) {
		saveEditor.putString(SHARE_SINA_TOKEN, token);
		return saveEditor.commit();
	}

	// 获取sina token
	public String getSinaToken() {
		// The token, secret, uid and name all default to "0", so a missing value reads as "0"
		// rather than null.
		return saveInfo.getString(SHARE_SINA_TOKEN, "0");
	}

	// 保存sina secret
	public boolean setSinaSecret(String secret) {
		saveEditor.putString(SHARE_SINA_TOKEN_SECRET, secret);
		return saveEditor.commit();
	}

	// 获取sina secret
	public String getSinaSecret() {
		return saveInfo.getString(SHARE_SINA_TOKEN_SECRET, "0");
	}

	// 保存sina uid
	public boolean setSinaUid(String uid) {
		saveEditor.putString(SINA_UID, uid);
		return saveEditor.commit();
	}

	// 获取sina uid
	public String getSinaUid() {
		return saveInfo.getString(SINA_UID, "0");
	}

	// 保存sina username
	public boolean setSinaName(String uname) {
		saveEditor.putString(SINA_UNAME, uname);
		return saveEditor.commit();
	}

	// 获取sina username
	public String getSinaName() {
		return saveInfo.getString(SINA_UNAME, "0");
	}
}
