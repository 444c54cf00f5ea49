package com.sina.aiditu.network2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sina.aiditu.bean.BaseBean;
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
		return getDataList(json, GasStationBean.class);
	}

	public static ArrayList<ParkBean> getNearbyParkList(String json) throws JSONException {
		return getDataList(json, ParkBean.class);
	}

	public static ArrayList<TrafficInfoBean> getNearbyTrafficList(String json) throws JSONException {
		return getDataList(json, TrafficInfoBean.class);
	}

	public static ArrayList<PreInfoBean> getPreInfoList(String json) throws JSONException {
		return getDataList(json, PreInfoBean.class);
	}

	/**
	 * One new beanClass per item of "data", filled by its parseJSON (which returns the bean).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends BaseBean<T>> ArrayList<T> getDataList(String json, Class<T> beanClass)
			throws JSONException {
		JSONArray data = new JSONObject(json).getJSONArray("data");
		ArrayList<T> list = new ArrayList<T>();
		try {
			for (int i = 0; i < data.length(); i++) {
				list.add((T) beanClass.newInstance().parseJSON(data.getJSONObject(i)));
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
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
