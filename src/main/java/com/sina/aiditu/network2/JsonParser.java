package com.sina.aiditu.network2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.bean.ParkBean;
import com.sina.aiditu.bean.PreInfoBean;
import com.sina.aiditu.bean.SinaUserInfo;
import com.sina.aiditu.bean.TrafficInfoBean;

/**
 * Reads the servers' JSON replies. Lists are the "data" array of {"result":"succ","data":[...]},
 * each item read by its bean's own parseJSON.
 */
public class JsonParser {

	public static ArrayList<GasStationBean> getNearbyGasList(String json) throws JSONException {
		JSONArray data = new JSONObject(json).getJSONArray("data");
		ArrayList<GasStationBean> list = new ArrayList<GasStationBean>();
		for (int i = 0; i < data.length(); i++) {
			list.add(new GasStationBean().parseJSON(data.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<ParkBean> getNearbyParkList(String json) throws JSONException {
		JSONArray data = new JSONObject(json).getJSONArray("data");
		ArrayList<ParkBean> list = new ArrayList<ParkBean>();
		for (int i = 0; i < data.length(); i++) {
			list.add(new ParkBean().parseJSON(data.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<TrafficInfoBean> getNearbyTrafficList(String json) throws JSONException {
		JSONArray data = new JSONObject(json).getJSONArray("data");
		ArrayList<TrafficInfoBean> list = new ArrayList<TrafficInfoBean>();
		for (int i = 0; i < data.length(); i++) {
			list.add(new TrafficInfoBean().parseJSON(data.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<PreInfoBean> getPreInfoList(String json) throws JSONException {
		JSONArray data = new JSONObject(json).getJSONArray("data");
		ArrayList<PreInfoBean> list = new ArrayList<PreInfoBean>();
		for (int i = 0; i < data.length(); i++) {
			list.add(new PreInfoBean().parseJSON(data.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * @return the point's average score "0".."10"
	 */
	public static String getSoreInfoList(String json) throws JSONException {
		return new JSONObject(json).getString("score");
	}

	/**
	 * @return a bean holding only upNum and downNum
	 */
	public static TrafficInfoBean getTrafficScore(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		TrafficInfoBean bean = new TrafficInfoBean();
		bean.upNum = obj.getString("upNum");
		bean.downNum = obj.getString("downNum");
		return bean;
	}

	/**
	 * @return the "result" value, "succ" when the post was taken
	 */
	public static String parseRepay(String json) throws JSONException {
		return new JSONObject(json).getString("result");
	}

	/**
	 * Reads the user of a Weibo verify_credentials reply; id may be a number or a string.
	 */
	public static SinaUserInfo parseSinaUserInfo(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		SinaUserInfo info = new SinaUserInfo();
		info.id = obj.getString("id");
		info.screen_name = obj.getString("screen_name");
		info.name = obj.getString("name");
		return info;
	}
}
