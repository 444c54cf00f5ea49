/*
 * Checks JsonAssetsParser's province loading. The first loadProvince call returns false; the
 * callback is called later on the main looper with 34 provinces, each named and each with at least
 * one city. A second call returns true and hands its callback the same list object before it
 * returns, so the shared instance keeps the parsed list for every later caller.
 */
package com.sina.aiditu.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.sina.aiditu.Idle;
import com.sina.aiditu.parser.JsonAssetsParser.CityBean;
import com.sina.aiditu.parser.JsonAssetsParser.ProvinceBean;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonAssetsParserTest {

	@Test
	public void loadsEveryProvinceOnTheMainLooperAndAnswersEachCaller() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final AtomicReference<ArrayList<ProvinceBean>> first = new AtomicReference<>();
		final AtomicReference<Thread> thread = new AtomicReference<>();
		boolean cached = JsonAssetsParser.getInstance().loadProvince(context, list -> {
			thread.set(Thread.currentThread());
			first.set(list);
			return true;
		});
		// False means the list was not yet loaded and the callback will come later.
		assertFalse(cached);
		// Lets background loading finish while the main looper runs; a timeout here surfaces as
		// the null check below.
		Idle.until(() -> first.get() != null);
		ArrayList<ProvinceBean> provinces = first.get();
		assertNotNull(provinces);
		assertSame(Looper.getMainLooper().getThread(), thread.get());
		assertEquals(34, provinces.size());
		for (ProvinceBean province : provinces) {
			assertNotNull(province.name);
			assertFalse(province.name, province.cityList.isEmpty());
		}
		// In the asset's order, index 18 is Guangdong; TitlePopupsTest taps the same row.
		ProvinceBean guangdong = provinces.get(18);
		assertEquals("广东省", guangdong.name);
		ArrayList<String> cities = new ArrayList<>();
		for (CityBean city : guangdong.cityList) {
			cities.add(city.name);
		}
		assertTrue(cities.contains("广州市"));

		final AtomicReference<ArrayList<ProvinceBean>> second = new AtomicReference<>();
		assertTrue(JsonAssetsParser.getInstance().loadProvince(context, list -> {
			second.set(list);
			return true;
		}));
		// Comparing identity shows that the second caller receives the cached list rather than a
		// fresh parse.
		assertSame(provinces, second.get());
	}
}
