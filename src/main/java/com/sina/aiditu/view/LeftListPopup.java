/*
 * Shows a two-column popup for picking a province and then one of its cities. Province rows come
 * from setData. Tapping a province stores its index in curPosition, hands that province's cityList
 * to the city adapter and redraws the province column so the chosen row is highlighted. Tapping a
 * city reports its name and row to the registered OnPopupTitleListener and closes the popup. A
 * touch on the outer layout, a click on it, or the back key also close the popup through dismiss.
 */
package com.sina.aiditu.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.aiditu.R;
import com.sina.aiditu.parser.JsonAssetsParser;
import com.sina.aiditu.parser.JsonAssetsParser.CityBean;
import com.sina.aiditu.parser.JsonAssetsParser.ProvinceBean;
import com.sina.aiditu.utils.DimensionPixelUtil;
import com.sina.aiditu.utils.Log;

import java.util.ArrayList;

/**
 * @Description 省份/城市选择弹出框
 */
public class LeftListPopup implements View.OnClickListener {
	protected static final String TAG = "TitlePopup";

	// 上下文
	private Context mContext;

	private LinearLayout popLinearLayout;
	// 父组件
	private View mParent;

	// 弹出框布局实例
	private View popView;

	// 标题列表
	private ListView mListView;
	private ListView mCityListView;
	// 弹出框实例
	private PopupWindow mPopupWindow;

	// 弹出框宽度
	private float curW;
	private ArrayList<ProvinceBean> list;
	/**
	 * Static, so the highlighted province index is shared by all popups and kept across shows;
	 * starting at 0 highlights the first province before any tap.
	 */
	static int curPosition = 0;

	private ArrayList<CityBean> listCity;
	/**
	 * Static like curPosition; -1 matches no row position, so while it holds -1 every city row
	 * uses the plain background.
	 */
	static int curCityPosition = -1;
	public TitlePopupAdapter mPopupAdapter;
	public CityPopupAdapter mCityPopupAdapter;
	/**
	 * Null until setOnPopupTitleListener is called; each callback site checks for null first.
	 */
	OnPopupTitleListener onPopupTitleListener;
	
	public LeftListPopup(Activity context, View view) {
		mContext = context;
		mParent = view;
		initView(context);
	}

	/**
	 * 初始化弹出框布局
	 */
	public void initView(Activity context) {
		popView = context.getLayoutInflater().inflate(
				R.layout.view_left_popup_list, null);
		popLinearLayout = (LinearLayout) popView
				.findViewById(R.id.linearlayout_newthing_popup);
		popLinearLayout.setOnClickListener(this);
		popLinearLayout.setFocusable(true);
		popLinearLayout.setFocusableInTouchMode(true);

		mListView = (ListView) popView
				.findViewById(R.id.listview_newthing_popup);
		mCityListView = (ListView) popView
				.findViewById(R.id.listview_city_popup);
		// Starts empty, so the province column shows zero rows until setData supplies provinces.
		list = new ArrayList<JsonAssetsParser.ProvinceBean>();
		mPopupAdapter = new TitlePopupAdapter(context, list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Assigned before notifyDataSetChanged below, so getView sees the new index when
				// it redraws.
				curPosition = pos;
				String titlePopupStr = mPopupAdapter.getItem(pos).name;
				// Uses mCityPopupAdapter, which is created later in initView; this works because
				// the listener only runs on a tap, after initView has finished.
				mCityPopupAdapter.setListData(mPopupAdapter.getItem(pos).cityList);
				Log.e("点击城市列表 = = " + titlePopupStr +",pos = " + pos);
				mPopupAdapter.notifyDataSetChanged();
			}

		});
		mListView.setAdapter(mPopupAdapter);
		listCity = new ArrayList<CityBean>();
		mCityPopupAdapter = new CityPopupAdapter(context, listCity);
		mCityListView.setAdapter(mCityPopupAdapter);
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				String cityPopuStr = mCityPopupAdapter.getItem(pos).name;
				// With a listener set, it sees onPopupItemClick and then onPopupDismiss once.
				if (onPopupTitleListener != null) {
					onPopupTitleListener.onPopupItemClick(cityPopuStr, pos);
				}
				dismiss();
			}

		});

		// 计算宽高
		WindowManager wm = context.getWindowManager();
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();

		int height = display.getHeight() - 270;
		int width = display.getWidth() - 220;
		// The popup is 169 dp wide, converted to pixels for the screen density, and as tall as its
		// content.
		curW = DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 169, mContext);

		mPopupWindow = new PopupWindow(popView, (int) curW,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup's views receive key events, such as the back key handled below.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		popLinearLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Runs for touches that reach the outer layout itself, starting with the down
				// event. Returning false lets the event continue, so the click listener on the
				// same view still receives it.
				dismiss();
				return false;
			}
		});

		popLinearLayout.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				// Only the down action counts, so one back press dismisses once rather than twice.
				if (arg2.getAction() == KeyEvent.ACTION_DOWN) {

					if (arg1 == KeyEvent.KEYCODE_BACK) {
						dismiss();
					}
				}
				return false;
			}
		});

	}

	/**
	 * 显示弹出列表
	 */
	public void show() {
		// 设置弹出框的位置
		float curY = DimensionPixelUtil.getDimensionPixelSize(
				TypedValue.COMPLEX_UNIT_DIP, 0, mContext);

		// Returns the height given at construction, WRAP_CONTENT (-2), not a measured height; the
		// value is only logged.
		int height = mPopupWindow.getHeight();
		Log.e(TAG, "height:" + height);
		Log.e("-----------mParent = " + mParent);
		Log.e("-----------curY = " + curY);
		if (mParent != null) {
			// Placed at the top right of the window that holds mParent. When mParent is null
			// nothing is shown, but the adapter is still notified.
			mPopupWindow.showAtLocation(mParent, Gravity.TOP|Gravity.RIGHT, 0, (int)curY);
		}
		// Redraws the province column so its highlight matches curPosition, which may have changed
		// since the last show.
		mPopupAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置菜单显示的列表
	 * 
	 * @param data
	 *            要显示的数据
	 */
	public void setData(ArrayList<ProvinceBean> data) {
		// Stores the caller's list reference as is; later changes to that list appear after the
		// next notifyDataSetChanged.
		mPopupAdapter.setListData(data);
	}

	/**
	 * 获取弹出框的listView
	 * 
	 * @return 弹出菜单中的列表实例
	 */
	public ListView getPopupList() {
		return mListView;
	}

	/**
	 * Ignores its argument and changes nothing.
	 */
	public void setContext(String str) {
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	/**
	 * When a listener is set, onPopupDismiss is called even if the popup was not showing.
	 */
	public void dismiss() {
		mPopupWindow.dismiss();
		if (onPopupTitleListener != null) {
			onPopupTitleListener.onPopupDismiss();
		}
		mPopupAdapter.notifyDataSetChanged();
	}

	/**
	 * Adapter for the province column; it reads the static curPosition of the outer class to
	 * choose the highlighted row.
	 */
	public class TitlePopupAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * Holds the row holder from the latest getView call; it is reassigned on every call, so
		 * its value only matters within that call.
		 */
		private AppItem appItem;
		private ArrayList<ProvinceBean> mList;

		public TitlePopupAdapter(Context context, ArrayList<ProvinceBean> list) {
			mContext = context;
			mList = list;
		}

		public void setListData(ArrayList<ProvinceBean> list) {
			mList = list;
			notifyDataSetChanged();
		}

		/**
		 * @see android.widget.ListAdapter#getCount()
		 */
		@Override
		public int getCount() {
			// A null list gives zero rows rather than an exception.
			return mList != null ? mList.size() : 0;
		}

		/**
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		@Override
		public ProvinceBean getItem(int position) {
			return mList.get(position);
		}

		/**
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row ids cannot tell items apart.
			return 0;
		}

		/**
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final ProvinceBean appInfo = mList.get(position);
			// A recycled row already carries its AppItem as its tag, so findViewById runs only for
			// newly inflated rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_left_popup, null);
				appItem = new AppItem();
				appItem.optionsTitle = (TextView) convertView
						.findViewById(R.id.text_newting_popup_radio);
				convertView.setTag(appItem);

			} else {
				appItem = (LeftListPopup.TitlePopupAdapter.AppItem) convertView
						.getTag();
			}
			// Background and text colour are set in both branches because a recycled row may still
			// show the previous row's highlight.
			if (LeftListPopup.curPosition == position) {
				appItem.optionsTitle
						.setBackgroundResource(R.drawable.item_left_tapped);
				appItem.optionsTitle.setTextColor(mContext.getResources()
						.getColor(R.color.color_white));
			} else {
				appItem.optionsTitle
						.setBackgroundResource(R.drawable.item_left_bg_xml);
				appItem.optionsTitle.setTextColor(mContext.getResources()
						.getColor(R.color.color_gray_press));

			}

			appItem.optionsTitle.setText(appInfo.name);

			return convertView;
		}

		class AppItem {
			public TextView optionsTitle;
		}

	}

	/**
	 * Adapter for the city column; it recycles rows like the province adapter but compares
	 * positions against curCityPosition and uses its own plain background.
	 */
	public class CityPopupAdapter extends BaseAdapter {

		private Context mContext;
		private AppItem appItem;
		private ArrayList<CityBean> mList;

		public CityPopupAdapter(Context context, ArrayList<CityBean> list) {
			mContext = context;
			mList = list;
		}

		public void setListData(ArrayList<CityBean> list) {
			mList = list;
			notifyDataSetChanged();
		}

		/**
		 * @see android.widget.ListAdapter#getCount()
		 */
		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		/**
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		@Override
		public CityBean getItem(int position) {
			return mList.get(position);
		}

		/**
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final CityBean appInfo = mList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_left_popup, null);
				appItem = new AppItem();
				appItem.optionsTitle = (TextView) convertView
						.findViewById(R.id.text_newting_popup_radio);
				convertView.setTag(appItem);

			} else {
				appItem = (LeftListPopup.CityPopupAdapter.AppItem) convertView
						.getTag();
			}
			if (LeftListPopup.curCityPosition == position) {
				appItem.optionsTitle
						.setBackgroundResource(R.drawable.item_left_tapped);
				appItem.optionsTitle.setTextColor(mContext.getResources()
						.getColor(R.color.color_white));
			} else {
				appItem.optionsTitle
						.setBackgroundResource(R.drawable.item_city_bg_xml);
				appItem.optionsTitle.setTextColor(mContext.getResources()
						.getColor(R.color.color_gray_press));

			}

			appItem.optionsTitle.setText(appInfo.name);

			return convertView;
		}

		class AppItem {
			public TextView optionsTitle;
		}

	}

	/**
	 * onPopupItemClick receives the tapped city's name and row index; onPopupDismiss is called
	 * from dismiss.
	 */
	public interface OnPopupTitleListener {
		public void onPopupItemClick(String title, int postion);
		public void onPopupDismiss();
	}

	/**
	 * Clicks on the outer layout close the popup; that view's touch listener also calls dismiss.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_newthing_popup:
			dismiss();
			break;
		}
	}

	public void setOnPopupTitleListener(
			OnPopupTitleListener temonPopupTitleListener) {
		this.onPopupTitleListener = temonPopupTitleListener;
	}
}
