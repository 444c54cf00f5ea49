/*
 * Holds one preview record parsed from JSON, and offers a static builder of fixed sample entries.
 */
package com.sina.aiditu.bean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PreInfoBean extends BaseBean<PreInfoBean> {

	public PreInfoBean() {
	}

	// 预览Id
	public String id;
	// 车辆信息id
	public String lbs_id;
	// 预览用户id
	public String uid;
	// 预览信息
	public String message;
	// 预览生成时间
	public String createTime;
	// 预览状态
	public String status;
	/**
	 * Neither username nor urlUserImg is filled by parseJSON; only direct assignment sets them.
	 */
	public String username;
	// 预览用户
	public String nick;
	public String urlUserImg;

	@Override
	public String toJSON() {
		return null;
	}

	@Override
	public PreInfoBean parseJSON(JSONObject jsonObject) {
		try {
			id = jsonObject.getString("id");
			lbs_id = jsonObject.getString("lbs_id");
			uid = jsonObject.getString("uid");
			message = jsonObject.getString("message");
			createTime = jsonObject.getString("createtime");
			status = jsonObject.getString("status");
			nick = jsonObject.getString("nick");
		} catch (JSONException e) {
			// A missing key stops parsing at that field. Later fields stay null, and the bean is
			// still returned.
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Builds 12 entries from three passes of four beans each. Only username, createTime and
	 * message are set on each entry; id, uid, status, nick and the rest stay null.
	 */
	public static ArrayList<PreInfoBean> getTestData() {
		ArrayList<PreInfoBean> data = new ArrayList<PreInfoBean>();
		for (int i = 0; i < 3; i++) {
			PreInfoBean preInfoBean = new PreInfoBean();
			preInfoBean.username = "中沙";
			preInfoBean.createTime = "2012-4-32 25:62";
			preInfoBean.message = "现在168元就能买到价值200元的北苑加油站的加油服务。";
			data.add(preInfoBean);
			PreInfoBean preInfoBean1 = new PreInfoBean();
			preInfoBean1.username = "白沙";
			preInfoBean1.createTime = "2012-4-32 25:62";
			preInfoBean1.message = "现在168元就能买到价值200元的北苑加油站的加油服务。";
			data.add(preInfoBean1);
			PreInfoBean preInfoBean2 = new PreInfoBean();
			preInfoBean2.username = "黑沙";
			preInfoBean2.createTime = "2012-5-2 25:62";
			preInfoBean2.message = "看车展去，有啥子优惠的。";
			data.add(preInfoBean2);
			PreInfoBean preInfoBean3 = new PreInfoBean();
			preInfoBean3.username = "阿弥陀佛";
			preInfoBean3.createTime = "2012-12-21 12:12";
			preInfoBean3.message = "世界末日了，你还想要啥优惠呀。";
			data.add(preInfoBean3);
		}
		return data;
	}
}
