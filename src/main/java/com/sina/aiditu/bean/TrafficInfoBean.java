/*
 * Holds one traffic report parsed from JSON, and offers a static builder of fixed sample reports.
 * Parsing uses the opt getters, so it never throws, and any field absent from the JSON gets a
 * default value.
 */
package com.sina.aiditu.bean;

import java.util.ArrayList;

import org.json.JSONObject;

public class TrafficInfoBean extends BaseBean<TrafficInfoBean> {

	public TrafficInfoBean() {
	}

	// 路况信息id
	public String id;
	// 用户id
	public String uid;
	// 路况信息
	public String message;
	// 图片
	public String img;
	// 状态
	public String level;
	// 路况信息所在点的坐标
	public double lon, lat;
	// 路况信息生成时间
	public String createtime = "";
	// 路况信息用户昵称
	public String nick;
	// 好评计数
	public String upNum;
	// 差评计数
	public String downNum;

	@Override
	public String toString() {
		return "TrafficInfoBean [id=" + id + ", uid=" + uid + ", message="
				+ message + ", img=" + img + ", level=" + level + ", lat="
				+ lat + ", lon=" + lon + ", createtime=" + createtime
				+ ", nick=" + nick + ", upNum=" + upNum + ", downNum="
				+ downNum + "]";
	}

	@Override
	public String toJSON() {
		return null;
	}

	@Override
	public TrafficInfoBean parseJSON(JSONObject jsonObj) {
		// optString returns an empty string when the key is missing, so these fields are never
		// null after parsing.
		id = jsonObj.optString("id");
		uid = jsonObj.optString("uid");
		message = jsonObj.optString("message");
		img = jsonObj.optString("img");
		level = jsonObj.optString("level");
		// Coordinates come from x and y. optDouble yields NaN when the key is missing or not
		// numeric.
		lon = jsonObj.optDouble("x");
		lat = jsonObj.optDouble("y");
		// createtime starts as an empty string and is overwritten here. upNum and downNum are
		// never read and stay null.
		createtime = jsonObj.optString("createtime");
		nick = jsonObj.optString("nick");
		return this;
	}

	/**
	 * Returns 12 reports from three passes of four. Only lat, lon and createtime are set on each;
	 * the string fields stay null.
	 */
	public static ArrayList<TrafficInfoBean> getTestData() {
		ArrayList<TrafficInfoBean> data = new ArrayList<TrafficInfoBean>();
		for (int i = 0; i < 3; i++) {
			TrafficInfoBean trafficInfoBean = new TrafficInfoBean();
			trafficInfoBean.lat = 39.902200;
			trafficInfoBean.lon = 116.392200;
			trafficInfoBean.createtime = "10分钟前";
			data.add(trafficInfoBean);

			TrafficInfoBean trafficInfoBean1 = new TrafficInfoBean();
			trafficInfoBean1.lat = 39.607723;
			trafficInfoBean1.lon = 116.397741;
			trafficInfoBean1.createtime = "2012-5-1 12:30";
			data.add(trafficInfoBean1);

			TrafficInfoBean trafficInfoBean2 = new TrafficInfoBean();
			trafficInfoBean2.lat = 39.917723;
			trafficInfoBean2.lon = 116.655200;
			trafficInfoBean2.createtime = "28分钟前";
			data.add(trafficInfoBean2);

			TrafficInfoBean trafficInfoBean3 = new TrafficInfoBean();
			trafficInfoBean3.lat = 39.757723;
			trafficInfoBean3.lon = 116.555200;
			trafficInfoBean3.createtime = "3小时前";
			data.add(trafficInfoBean3);
		}
		return data;
	}
}
