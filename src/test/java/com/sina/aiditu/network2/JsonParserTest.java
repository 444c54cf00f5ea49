/*
 * Reads one nearby-point reply with both the gas station parser and the park parser. Because the
 * same JSON fills both lists, the two parsers use one field layout. The first point carries an
 * offer object in pre_info; the second has pre_info null and an empty phone, showing that an
 * absent offer becomes a null preInfo.
 */
package com.sina.aiditu.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sina.aiditu.bean.GasStationBean;
import com.sina.aiditu.bean.ParkBean;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	/**
	 * x and y become longitude and latitude, as the bean checks show; pre_count and pre_score
	 * arrive as strings, and pre_score is read into a float.
	 */
	private static final String REPLY = "{\"result\":\"succ\",\"data\":["
			+ "{\"id\":\"g1\",\"name\":\"建国门加油站\",\"name_py\":\"jianguomen\",\"address\":\"建国门内大街18号\","
			+ "\"telphone\":\"010-65128872\",\"x\":116.4352,\"y\":39.9075,\"ctype\":\"110100\",\"ntype\":\"10101\","
			+ "\"pre_count\":\"12\",\"pre_score\":\"8.5\",\"pre_info\":{\"id\":\"n7\",\"lbs_id\":\"g1\","
			+ "\"uid\":\"1700000001\",\"message\":\"立减10元\",\"createtime\":\"1335846600000\",\"status\":\"1\","
			+ "\"nick\":\"京城老司机\"}},"
			+ "{\"id\":\"g4\",\"name\":\"广渠门加油站\",\"name_py\":\"guangqumen\",\"address\":\"广渠门内大街80号\","
			+ "\"telphone\":\"\",\"x\":116.4398,\"y\":39.8943,\"ctype\":\"110100\",\"ntype\":\"10102\","
			+ "\"pre_count\":\"0\",\"pre_score\":\"0\",\"pre_info\":null}]}";

	@Test
	public void pointsAreReadWithAndWithoutTheirOffer() throws Exception {
		ArrayList<GasStationBean> gas = JsonParser.getNearbyGasList(REPLY);
		assertEquals(2, gas.size());
		GasStationBean offered = gas.get(0);
		assertEquals("g1", offered.id);
		assertEquals("建国门加油站", offered.name);
		// A zero tolerance holds because the double is read from the same decimal text as the
		// literal, and 8.5 is exact as a float.
		assertEquals(116.4352, offered.lon, 0);
		assertEquals(39.9075, offered.lat, 0);
		assertEquals(8.5f, offered.pre_score, 0);
		assertEquals("立减10元", offered.preInfo.message);
		assertEquals("京城老司机", offered.preInfo.nick);
		// createtime is kept as the text from the reply, not converted to a number.
		assertEquals("1335846600000", offered.preInfo.createTime);
		assertEquals("g4", gas.get(1).id);
		assertEquals("", gas.get(1).telphone);
		assertNull(gas.get(1).preInfo);

		ArrayList<ParkBean> parks = JsonParser.getNearbyParkList(REPLY);
		assertEquals("建国门加油站", parks.get(0).parkName);
		// The park's offer keeps lbs_id, which equals the id of the point it belongs to.
		assertEquals("g1", parks.get(0).preInfo.lbsId);
		assertEquals(39.8943, parks.get(1).parkLat, 0);
		assertNull(parks.get(1).preInfo);
	}
}
