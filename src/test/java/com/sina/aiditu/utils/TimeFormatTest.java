/*
 * Pins two time formatters to Beijing time by swapping the JVM default time zone before each test
 * and restoring it after. convertForTimeMillis gives a zero-padded date and time. getTimeString
 * gives minutes ago, then hours ago within a day, and after that a date without padding.
 */
package com.sina.aiditu.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TimeFormatTest {

	// 2012-05-01 12:30 in Beijing
	private static final long MAY_DAY = 1335846600000L;

	/**
	 * The default time zone found before each test, put back afterwards so other tests keep their
	 * own zone.
	 */
	private TimeZone saved;

	@Before
	public void beijingTime() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void restoreTime() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void noteTimeIsTheLocalDateAndTime() {
		assertEquals("2012-05-01 12:30", PublicUtils.convertForTimeMillis(MAY_DAY));
	}

	@Test
	public void reportTimeIsMinutesOrHoursAgoWithinADayElseTheDate() {
		long now = System.currentTimeMillis();
		// A time of now reads as 1 minute ago, so the minute count never shows 0.
		assertEquals("1分钟前", TimeTools.getTimeString(null, String.valueOf(now)));
		// Ten minutes and 5 seconds ago reads as 10 minutes; the extra seconds are dropped.
		assertEquals("10分钟前", TimeTools.getTimeString(null, String.valueOf(now - 10 * 60000L - 5000)));
		assertEquals("3小时前", TimeTools.getTimeString(null, String.valueOf(now - 3 * 3600000L - 60000)));
		// Twenty-three hours and 59 minutes ago is still under a day, so it reads as 23 hours.
		assertEquals("23小时前", TimeTools.getTimeString(null, String.valueOf(now - 24 * 3600000L + 60000)));
		// Past a day, the text becomes the date with unpadded month and day, unlike the note
		// format above.
		assertEquals("2012-5-1 12:30", TimeTools.getTimeString(null, String.valueOf(MAY_DAY)));
	}
}
