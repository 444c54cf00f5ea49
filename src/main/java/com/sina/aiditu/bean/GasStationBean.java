/*
 * Holds one gas station read from a JSON object, plus an optional nested preview record. parseJSON
 * copies the station fields first. When pre_info is present and not JSON null, it creates an inner
 * PreInfo, stores it in preInfo, and only then calls that object's parseJSON, which writes through
 * the outer preInfo reference.
 */
package com.sina.aiditu.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class GasStationBean extends BaseBean<GasStationBean>{

	public GasStationBean() {
	}

	public String address;// 地址
	public String ctype;// 城市码
	public String id;
	public double lon;// 经度
	public double lat;// 纬度
	public String name;// 名称
	public String name_py;
	public String ntype;
	public String telphone;// 电话
	public String code;
	public PreInfo preInfo;// 预览信息
	public float pre_score;
	public String pre_count;
	/**
	 * gasRating, gasDistance, preNum and code are never set by parseJSON and keep their defaults
	 * until assigned directly.
	 */
	public float gasRating;
	public String gasDistance;
	public int preNum;

	@Override
	public String toString() {
		return "GasStationBean [name=" + name + ", name_py=" + name_py
				+ ", id=" + id + ", code=" + code + ", ctype=" + ctype
				+ ", ntype=" + ntype + ", telphone=" + telphone + ", preInfo="
				+ preInfo + ", lat=" + lat + ", lon=" + lon + ", address="
				+ address + ", gasRating=" + gasRating + ", gasDistance="
				+ gasDistance + "]";
	}

	@Override
	public String toJSON() {
		return null;
	}

	@Override
	public GasStationBean parseJSON(JSONObject obj) {
		try {
			this.address = obj.getString("address");
			this.ctype = obj.getString("ctype");
			this.id = obj.getString("id");
			// The JSON gives longitude as x and latitude as y.
			this.lon = obj.getDouble("x");
			this.lat = obj.getDouble("y");
			this.name = obj.getString("name");
			this.name_py = obj.getString("name_py");
			this.ntype = obj.getString("ntype");
			this.telphone = obj.getString("telphone");
			this.pre_count = obj.getString("pre_count");
			// pre_score arrives as a string and is converted here. A non-numeric value throws
			// NumberFormatException, which the JSONException catch below does not handle.
			this.pre_score = Float.valueOf(obj.getString("pre_score"));
			if (obj.isNull("pre_info")) {
				this.preInfo = null;
			} else {
				JSONObject preJson = obj.getJSONObject("pre_info");
				this.preInfo = new PreInfo();
				this.preInfo = this.preInfo.parseJSON(preJson);
			}
		} catch (JSONException e) {
			// A missing or mistyped key stops parsing at that field. Fields read before it stay
			// filled, and the partly filled bean is still returned.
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
		public String toString() {
			return "PreInfo [id=" + id + ", lbsId=" + lbsId + ", uid=" + uid
					+ ", message=" + message + ", createTime=" + createTime
					+ ", status=" + status + "]";
		}

		@Override
		public String toJSON() {
			return null;
		}

		/**
		 * Requires the enclosing bean's preInfo to already reference this object, because every
		 * field is written through it. If preInfo is null this throws NullPointerException; if it
		 * points elsewhere, that other object is filled and this one comes back unchanged.
		 */
		@Override
		public PreInfo parseJSON(JSONObject obj) {
			try {
				// 写入外部对象当前持有的 preInfo
				GasStationBean.this.preInfo.id = obj.getString("id");
				GasStationBean.this.preInfo.lbsId = obj.getString("lbs_id");
				GasStationBean.this.preInfo.uid = obj.getString("uid");
				GasStationBean.this.preInfo.message = obj.getString("message");
				GasStationBean.this.preInfo.createTime = obj.getString("createtime");
				GasStationBean.this.preInfo.status = obj.getString("status");
				// A JSON null nick becomes a Java null rather than being read as a string.
				if (obj.isNull("nick")) {
					GasStationBean.this.preInfo.nick = null;
				} else {
					GasStationBean.this.preInfo.nick = obj.getString("nick");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}
}
