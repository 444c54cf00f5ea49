/*
 * Opens TitlePopup and LeftListPopup anchored on the title bar of a bare CustomTitleActivity
 * subclass. The test is its own listener: picked rows collect as title@position and dismissals are
 * counted. TitlePopup reports the tapped row and closes, firing dismiss once. LeftListPopup, given
 * the asset province list, opens a city list on a province tap without closing, and closes once a
 * city is picked. A last test checks that the title's options button finishes the screen.
 */
package com.sina.aiditu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.aiditu.CustomTitleActivity;
import com.sina.aiditu.Gestures;
import com.sina.aiditu.Idle;
import com.sina.aiditu.R;
import com.sina.aiditu.parser.JsonAssetsParser;
import com.sina.aiditu.parser.JsonAssetsParser.ProvinceBean;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The title bar's popups, opened from a titled screen as the gas station screen opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class TitlePopupsTest implements TitlePopup.OnPopupTitleListener, LeftListPopup.OnPopupTitleListener {

	/**
	 * Public and static so that Robolectric can build it; CustomTitleActivity supplies the title
	 * bar and this subclass adds only an empty frame.
	 */
	public static class TitledScreen extends CustomTitleActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(new FrameLayout(this));
		}
	}

	private TitledScreen screen;
	/**
	 * Each pick from either popup, recorded as title@position in the order reported.
	 */
	private final ArrayList<String> picked = new ArrayList<String>();
	/**
	 * Counts onPopupDismiss calls across both popups.
	 */
	private int dismissed;

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(TitledScreen.class).setup().get();
	}

	@Test
	public void titlePopupReportsTheRowPickedAndCloses() {
		TitlePopup popup = new TitlePopup(screen, screen.getTitleLinearLayout());
		popup.setData(new String[] { "全部", "中国石化", "中国石油", "其他" });
		popup.setOnPopupTitleListener(this);
		popup.show();
		assertTrue(popup.isShowing());
		// Row 2 is the third entry of the four given to setData.
		assertEquals("中国石油", click(popup.getPopupList(), 2));
		assertEquals("[中国石油@2]", picked.toString());
		assertFalse(popup.isShowing());
		// Closing after the pick fires dismiss exactly once.
		assertEquals(1, dismissed);
	}

	@Test
	public void leftListPopupShowsTheProvincesCitiesAndReportsTheCityPicked() {
		final LeftListPopup popup = new LeftListPopup(screen, screen.getTitleLinearLayout());
		popup.setOnPopupTitleListener(this);
		// The callback runs on the main looper once the provinces are loaded, so the popup is
		// filled and shown there.
		JsonAssetsParser.getInstance().loadProvince(screen, new JsonAssetsParser.IAssetsDataCallback() {
			@Override
			public boolean callback(ArrayList<ProvinceBean> provinceList) {
				popup.setData(provinceList);
				popup.show();
				return false;
			}
		});
		// Waits for the asset load and the show inside the callback.
		assertTrue(Idle.until(() -> popup.isShowing()));
		ListView provinces = popup.getPopupList();
		assertEquals("广东省", click(provinces, 18));
		// The city list lives in the popup's own window, so it is found from the province list's
		// root view, not from the screen.
		ListView cities = (ListView) provinces.getRootView().findViewById(R.id.listview_city_popup);
		// A province tap only opens the cities; nothing has been dismissed yet.
		assertEquals(0, dismissed);

		String city = click(cities, 1);
		assertEquals("[" + city + "@1]", picked.toString());
		// The city reported must be the second city of the province at row 18.
		assertEquals(popup.mPopupAdapter.getItem(18).cityList.get(1).name, city);
		assertFalse(popup.isShowing());
	}

	@Test
	public void theTitleBackButtonClosesTheScreen() {
		screen.findViewById(R.id.button_title_options).performClick();
		assertTrue(screen.isFinishing());
	}

	@Override
	public void onPopupItemClick(String title, int position) {
		picked.add(title + "@" + position);
	}

	@Override
	public void onPopupDismiss() {
		dismissed++;
	}

	/** Taps the row and gives back the text it showed. */
	private static String click(ListView list, int position) {
		// Gestures.click returns the row view it tapped, which for these lists is a TextView.
		return ((TextView) Gestures.click(list, position)).getText().toString();
	}
}
