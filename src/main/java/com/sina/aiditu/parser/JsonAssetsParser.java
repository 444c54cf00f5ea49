/*
 * Loads a province, city and area tree from a JSON text file in the app's assets through a shared
 * singleton and caches it for the process. The first loadProvince call reads and parses the file
 * on a new thread. It then posts the result through a Handler to whichever callback is stored at
 * that moment. Later calls find the cached static list and invoke the callback directly on the
 * calling thread. Parsing walks the top-level "province" array, and each bean parses its own
 * nested "city" or "area" array.
 */
package com.sina.aiditu.parser;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sina.aiditu.bean.BaseBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省市县的列表数据 加载
 * 
 * 
 */
public class JsonAssetsParser {

	private static final String TAG = "JsonAssetsParser";

	private static final String FILE_NAME = "ProvinceAndCityJson.txt";

	/**
	 * Static cache of the parsed tree. It stays null until a background parse finishes, and if a
	 * parse yields null the next call loads again.
	 */
	private static ArrayList<ProvinceBean> PROVINCE_LIST_DATA;

	/**
	 * The Handler is created when the singleton is built, so it posts to the looper of the thread
	 * that first loads this class, and that thread needs a looper.
	 */
	Handler handler = new Handler();

	private JsonAssetsParser() {
	}

	private static JsonAssetsParser singleton = new JsonAssetsParser();

	IAssetsDataCallback iAssetsDataCallback;

	public interface IAssetsDataCallback {
		public boolean callback(ArrayList<ProvinceBean> provinceList);
	}

	public static JsonAssetsParser getInstance() {
		return singleton;
	}

	public boolean loadProvince(final Context context,
			IAssetsDataCallback iAssetsDataCallback) {
		// The callback is stored on the shared instance, and the posted runnable reads the field
		// only when it runs. A later call or setIAssetsDataCallback therefore changes which
		// callback receives a load still in progress.
		this.iAssetsDataCallback = iAssetsDataCallback;
		if (PROVINCE_LIST_DATA == null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					PROVINCE_LIST_DATA = parseJson(readAssetsFile(context));
					if (JsonAssetsParser.this.iAssetsDataCallback != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								JsonAssetsParser.this.iAssetsDataCallback
										.callback(PROVINCE_LIST_DATA);
							}
						});
					}
				}
			}).start();
			// False means the result will arrive later through the callback; true means the
			// callback has already run.
			return false;
		} else {
			// The cached path calls back synchronously.
			this.iAssetsDataCallback.callback(PROVINCE_LIST_DATA);
			return true;
		}
	}

	/**
	 * 读取assets的文本文件
	 * 
	 * @param context
	 * @return uft8编码的文件的文本字符串.
	 */
	private static String readAssetsFile(Context context) {
		InputStream is = null;
		StringBuffer strBuf = new StringBuffer();

		try {
			is = context.getAssets().open(FILE_NAME);
			// The asset must start with those three bytes; otherwise the first characters of the
			// JSON are lost.
			is.skip(3);// 跳过utf-8的三个占位符。

			// No charset is given, so the reader uses the platform default, which is UTF-8 on
			// Android.
			BufferedReader br = new BufferedReader(
					new InputStreamReader(is), 8192);

			String tempStr = "";
			while ((tempStr = br.readLine()) != null) {
				// readLine drops line breaks, so the lines are joined with nothing between them,
				// which JSON tolerates because breaks only separate tokens.
				strBuf.append(tempStr);
			}
		} catch (IOException ex) {
			// On a read failure the text read so far is returned, possibly empty, and parseJson
			// then fails and yields null.
			Log.e(TAG, "", ex);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return strBuf.toString();
	}

	private ArrayList<ProvinceBean> parseJson(String jsonStr) {
		ArrayList<ProvinceBean> provinceList = null;
		// If the text is not a JSON object, null is returned. If a later element is not an object,
		// the exception leaves the list partly filled.
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);

			JSONArray jsonArr = jsonObj.optJSONArray("province");
			int arrLen = jsonArr.length();
			provinceList = new ArrayList<JsonAssetsParser.ProvinceBean>(arrLen);

			for (int i = 0; i < arrLen; i++) {

				JSONObject jsonObjProvince = jsonArr.getJSONObject(i);
				ProvinceBean provinceBean = new ProvinceBean();
				provinceBean.parseJSON(jsonObjProvince);
				provinceList.add(provinceBean);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Log.e(TAG, "" + provinceList);
		return provinceList;
	}

	/**
	 * 省的数据。
	 * 
	 * 
	 */
	public class ProvinceBean extends BaseBean<ProvinceBean> {

		private static final long serialVersionUID = 1L;

		/**
		 * These fields are filled by parseJSON from the keys id, code and name and from the nested
		 * "city" array.
		 */
		public int id;
		public String code;
		public String name;
		public ArrayList<CityBean> cityList;

		@Override
		public String toJSON() {
			return null;
		}

		@Override
		public BaseBean<ProvinceBean> parseJSON(JSONObject inputJsonObj) {

			try {
				// A missing or mistyped key throws at that point, and the catch leaves that field
				// and every later one at its default, so cityList may stay null. The bean is
				// returned either way.
				this.id = inputJsonObj.getInt("id");
				this.code = inputJsonObj.getString("code");
				this.name = inputJsonObj.getString("name");
				JSONArray jsonArrCity = inputJsonObj.getJSONArray("city");

				int lenCity = jsonArrCity.length();
				cityList = new ArrayList<CityBean>(lenCity);

				for (int i = 0; i < lenCity; i++) {
					JSONObject jsonObjCity = jsonArrCity.getJSONObject(i);
					CityBean cityBean = new CityBean();
					cityBean.parseJSON(jsonObjCity);
					cityList.add(cityBean);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return this;
		}

		@Override
		public String toString() {
			return "ProvinceBean [id=" + id + ", code=" + code + ", name="
					+ name + ", cityList=" + cityList + "]";
		}
	}

	/**
	 * One city of a province, parsed the same way as ProvinceBean but from its nested "area"
	 * array; areaList stays null when a key fails.
	 */
	public class CityBean extends BaseBean<CityBean> {

		private static final long serialVersionUID = 1L;

		public int id;
		public String code;
		public String name;
		public ArrayList<AreaBean> areaList;

		/*
		 * (non-Javadoc)
		 * @see
		 * com.sina.aiditu.bean.BaseBean#parseJSON(org.json.JSONObject)
		 */
		@Override
		public BaseBean<CityBean> parseJSON(JSONObject inputJsonObj) {
			try {
				this.id = inputJsonObj.getInt("id");
				this.code = inputJsonObj.getString("code");
				this.name = inputJsonObj.getString("name");
				JSONArray jsonArrArea = inputJsonObj.getJSONArray("area");

				int lenArea = jsonArrArea.length();
				areaList = new ArrayList<AreaBean>(lenArea);

				for (int i = 0; i < lenArea; i++) {
					JSONObject jsonObjArea = jsonArrArea.getJSONObject(i);
					AreaBean areaBean = new AreaBean();
					areaBean.parseJSON(jsonObjArea);
					areaList.add(areaBean);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return this;
		}

		@Override
		public String toJSON() {
			return null;
		}

		@Override
		public String toString() {
			return "CityBean [id=" + id + ", code=" + code + ", name=" + name
					+ ", areaList=" + areaList + "]";
		}

	}

	/**
	 * Leaf of the tree, with only id, code and name; a failing key leaves that field and the later
	 * ones at their defaults.
	 */
	public class AreaBean extends BaseBean<AreaBean> {

		private static final long serialVersionUID = 1L;

		public int id;
		public String code;
		public String name;

		/*
		 * (non-Javadoc)
		 * @see
		 * com.sina.aiditu.bean.BaseBean#parseJSON(org.json.JSONObject)
		 */
		@Override
		public BaseBean<AreaBean> parseJSON(JSONObject inputJsonObj) {
			try {
				this.id = inputJsonObj.getInt("id");
				this.code = inputJsonObj.getString("code");
				this.name = inputJsonObj.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return this;
		}

		@Override
		public String toJSON() {
			return null;
		}

		@Override
		public String toString() {
			return "AreaBean [id=" + id + ", code=" + code + ", name=" + name
					+ "]";
		}

	}

	/**
	 * Replaces the callback that a pending background load will call when its result is posted.
	 */
	public void setIAssetsDataCallback(
			IAssetsDataCallback iAssetsDataCallback) {
		this.iAssetsDataCallback = iAssetsDataCallback;
	}

}
