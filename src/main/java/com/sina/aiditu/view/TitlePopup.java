/*
 * Shows a small popup list of titles near the top of the screen and reports which one is chosen.
 * initView builds the list, the adapter and a 100 by 115 dp PopupWindow once; show places it, and
 * every close goes through dismiss, which redraws the rows and notifies the listener. The selected
 * index lives in the static curPosition, so it is shared by every TitlePopup and survives between
 * popups. The adapter reads that index to highlight the matching row.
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
import com.sina.aiditu.utils.DimensionPixelUtil;

import java.util.ArrayList;

public class TitlePopup implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private ListView mListView;
	private ArrayList<String> list;
	private TitlePopupAdapter mPopupAdapter;
	private Context mContext;
	private PopupWindow mPopupWindow;
	protected static final String TAG = "TitlePopup";
	private LinearLayout popLinearLayout;
	private View mParent;
	private View popView;
	
	/**
	 * Default entries, copied into list when the popup is built; setData replaces them.
	 */
	String[] arr = new String[] { "全部", "尼克斯", "小牛", "湖人", "热火", "列强", "博客" };

	OnPopupTitleListener onPopupTitleListener;

	static int curPosition = 0;

	/**
	 * The view serves only as the anchor whose window showAtLocation needs; context must be an
	 * Activity for its inflater and window manager.
	 */
	public TitlePopup(Activity context, View view)
	{
		this.mContext = context;
		mParent = view;
		initView(context);
	}

	public void initView(Activity context)
	{
		popView = context.getLayoutInflater().inflate(R.layout.view_title_popup_list, null);
		popLinearLayout = (LinearLayout) popView.findViewById(R.id.linearlayout_newthing_popup);
		popLinearLayout.setOnClickListener(this);
		popLinearLayout.setFocusable(true);
		popLinearLayout.setFocusableInTouchMode(true);
		mListView = (ListView) popView.findViewById(R.id.listview_newthing_popup);
		// The adapter receives this same ArrayList, so setData(String[]) later refills it in
		// place.
		list = new ArrayList<String>();
		for (int i = 0; i < arr.length; i++)
		{
			list.add(arr[i]);
		}
		mPopupAdapter = new TitlePopupAdapter(context, list);
	
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mPopupAdapter);
		
		WindowManager wm = context.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int height = display.getHeight()-200;
		int width = display.getWidth() - 220;
		
		float curW = DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 100, mContext);
		float curH = DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 115, mContext);
		// Focusable lets the popup take the back key and outside touches, and touches outside
		// close it.
		mPopupWindow = new PopupWindow(popView, (int)curW, (int)curH);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		
		// Any touch on the background closes the popup; returning false leaves the event
		// unconsumed, so onClick can still fire for the same gesture.
		popLinearLayout.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				dismiss();
				
				return false;
			}
		});

		popLinearLayout.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-down of back closes the popup, so the matching key-up does not act
				// a second time.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						dismiss();
					}
				}
				return false;
			}
		});
	}

	public void show()
	{
		
		// Placed with Gravity.TOP, 57 dp down from the top and with no horizontal offset.
		float curY = DimensionPixelUtil.getDimensionPixelSize(TypedValue.COMPLEX_UNIT_DIP, 57, mContext);
		mPopupWindow.showAtLocation(mParent, Gravity.TOP, 0, (int)curY);
		
	}

	/**
	 * Hands the caller's list straight to the adapter without touching the list field, so a later
	 * setData(String[]) swaps the adapter back to that field.
	 */
	public void setData(ArrayList<String> data)
	{
		mPopupAdapter.setListData(data);
	}

	/**
	 * A null array throws NullPointerException at listData.length, and an empty array leaves the
	 * popup with no rows.
	 */
	public void setData(String[] listData)
	{
		if (list == null)
		{
			list = new ArrayList<String>();
		}
		list.clear();
		for (int i = 0; i < listData.length; i++)
		{
			list.add(listData[i]);
		}

		mPopupAdapter.setListData(list);
	}

	public ListView getPopupList()
	{
		return mListView;
	}

	public boolean isShowing()
	{
		return mPopupWindow.isShowing();
	}

	public void dismiss()
	{
		// Redrawing first makes the rows pick up a changed curPosition; the listener hears of
		// every close, including the one after an item click.
		mPopupAdapter.notifyDataSetChanged();
		mPopupWindow.dismiss();
		if (onPopupTitleListener != null)
			onPopupTitleListener.onPopupDismiss();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.linearlayout_newthing_popup:
			dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
			long id)
	{
		// The index is stored before dismiss so that the redraw in dismiss highlights the new row;
		// the listener gets onPopupItemClick first and then onPopupDismiss.
		curPosition = pos;
		String titlePopupStr = mPopupAdapter.getItem(pos);
		if (onPopupTitleListener != null)
			onPopupTitleListener.onPopupItemClick(titlePopupStr, pos);
		dismiss();
	}

	public void setOnPopupTitleListener(OnPopupTitleListener listener)
	{
		onPopupTitleListener = listener;
	}

	public interface OnPopupTitleListener
	{
		public void onPopupItemClick(String title, int position);

		public void onPopupDismiss();
	}

	class TitlePopupAdapter extends BaseAdapter
	{
		private Context mContext;
		private ArrayList<String> mList;
		private AppItem appItem;

		public TitlePopupAdapter(Context context, ArrayList<String> list)
		{
			this.mContext = context;
			this.mList = list;
		}

		public void setListData(ArrayList<String> list)
		{
			mList = list;
			notifyDataSetChanged();
		}

		public int getCount()
		{
			// A null list counts as zero rows.
			return mList != null ? mList.size() : 0;
		}

		public String getItem(int position)
		{
			return mList.get(position);
		}

		public long getItemId(int position)
		{
			// Every row reports id 0, so onItemClick must go by position.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			String appInfo = mList.get(position);
			// A recycled row is reused when one is given, and its TextView is read from the tag
			// instead of being looked up again.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_title_popup, null);
				appItem = new AppItem();
				appItem.optionsTitle = (TextView) convertView.findViewById(R.id.text_newting_popup_radio);

				convertView.setTag(appItem);
			}
			else
			{
				appItem = (AppItem) convertView.getTag();
			}
			
			// Each row is restyled on every bind, since recycled views keep the previous row's
			// colors.
			if (curPosition==position)
			{
				appItem.optionsTitle.setBackgroundResource(R.drawable.button_title_selected);
				appItem.optionsTitle.setTextColor(mContext.getResources().getColor(R.color.color_white));
			}
			else
			{
				appItem.optionsTitle.setBackgroundResource(R.color.color_transparent);
				appItem.optionsTitle.setTextColor(mContext.getResources().getColor(R.color.color_gray_press));
			}
			appItem.optionsTitle.setText(appInfo);
			return convertView;
		}

		class AppItem
		{
			TextView optionsTitle;
		}
	}
}
