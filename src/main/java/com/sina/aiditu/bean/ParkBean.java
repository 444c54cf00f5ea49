/*
 * Holds one parking lot read from a JSON object, plus an optional nested preview record. parseJSON
 * copies the lot fields first. If pre_info is present and not JSON null, it creates an inner
 * PreInfo, assigns it to preInfo, and then calls that object's parseJSON. The inner method fills
 * the fields through the outer preInfo reference, so the assignment must come before the call.
 */
package com.sina.aiditu.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkBean extends BaseBean<ParkBean> {

	public ParkBean() {
	}

	public PreInfo preInfo;

	public String id;
	// 停车场名称
	public String parkName;
	public String name_py;
	public String ctype;
	public String ntype;
	public String parkAdd;// 停车场地址
	public String telphone;
	// 停车场与用户的距离
	public String parkDistance;
	// 停车场的坐标（经纬度）
	public double parkLon;// 经度
	public double parkLat;// 纬度、
	public String pre_count;
	public float pre_score;
	public String code;
	// 是否预览过
	public boolean isPre;
	/**
	 * parkDistance, isPre, preNum, parkRating, isOverground, isPark and code are never set by
	 * parseJSON and stay at their defaults.
	 */
	public int preNum;
	// 评分
	public float parkRating;
	// 是否为室外停车场和是否支持停车
	public boolean isOverground, isPark;

	@Override
	public String toString() {
		return "ParkBean [parkName=" + parkName + ", parkDistance="
				+ parkDistance + ", parkLat=" + parkLat + ", parkLon="
				+ parkLon + ", isPre=" + isPre + ", parkAdd=" + parkAdd
				+ ", parkRating=" + parkRating + ", isOverground="
				+ isOverground + ", isPark=" + isPark + ", telphone="
				+ telphone + ", preInfo=" + preInfo + ", id=" + id + "]";
	}

	@Override
	public String toJSON() {
		return null;
	}

	@Override
	public ParkBean parseJSON(JSONObject obj) {
		try {
			this.id = obj.getString("id");
			this.parkName = obj.getString("name");
			this.name_py = obj.getString("name_py");
			this.ctype = obj.getString("ctype");
			this.ntype = obj.getString("ntype");
			this.parkAdd = obj.getString("address");
			this.telphone = obj.getString("telphone");
			// Longitude comes from x and latitude from y.
			this.parkLon = obj.getDouble("x");
			this.parkLat = obj.getDouble("y");
			this.pre_count = obj.getString("pre_count");
			// pre_score is a string in the JSON. A non-numeric value throws NumberFormatException,
			// which escapes the JSONException catch.
			this.pre_score = Float.valueOf(obj.getString("pre_score"));
			if (obj.isNull("pre_info")) {
				this.preInfo = null;
			} else {
				JSONObject preJson = obj.getJSONObject("pre_info");
				this.preInfo = new PreInfo();
				this.preInfo = this.preInfo.parseJSON(preJson);
			}
		} catch (JSONException e) {
			// On a missing key, parsing stops there and the partly filled bean is still returned.
			e.printStackTrace();
		}
		return this;
	}

	public class PreInfo extends BaseBean<PreInfo> {

		public PreInfo() {
		}

		// 预览点id
		public String id;
		// 车辆信息id
		public String lbsId;
		// 预览用户id
		public String uid;
		// 预览信息
		public String message;
		// 预览生成时间
		public String createTime;
		// 预览状态
		public String status;
		// 预览用户
		public String nick;

		@Override
		public String toJSON() {
			return null;
		}

		@Override
		public String toString() {
			return "PreInfo [id=" + id + ", lbsId=" + lbsId + ", uid=" + uid
					+ ", message=" + message + ", createTime=" + createTime
					+ ", status=" + status + "]";
		}

		/**
		 * Works only while ParkBean.this.preInfo is this same object; a null preInfo throws
		 * NullPointerException here.
		 */
		@Override
		public PreInfo parseJSON(JSONObject preJson) {
			try {
				// 写入外部对象当前持有的 preInfo
				ParkBean.this.preInfo.id = preJson.getString("id");
				ParkBean.this.preInfo.lbsId = preJson.getString("lbs_id");
				ParkBean.this.preInfo.uid = preJson.getString("uid");
				ParkBean.this.preInfo.message = preJson.getString("message");
				ParkBean.this.preInfo.createTime = preJson.getString("createtime");
				ParkBean.this.preInfo.status = preJson.getString("status");
				// Unlike the other fields, nick has no isNull check. Because it is read last, a
				// failure here leaves every earlier field set.
				ParkBean.this.preInfo.nick = preJson.getString("nick");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

	}

}
