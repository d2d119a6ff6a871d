/*
 * Date helpers built on Calendar in the default time zone, plus a dp-to-pixel conversion that
 * hands the work on to HelpDocActivity.
 */
package com.zaltavex.android.util;

import android.content.Context;

import com.zaltavex.android.HelpDocActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ToolUtil {

	public static int dp2px(Context context, int dpValue) {
		return HelpDocActivity.dp2px(context, dpValue);
	}

	/**
	 * The date n days after date ("yyyy-MM-dd"); a negative n goes back.
	 */
	public static Date getBeforeAfterDate(String date, int n) {
		Calendar c = Calendar.getInstance();
		try {
			// The parsed date falls at midnight. SimpleDateFormat is lenient by default, so an
			// out-of-range day rolls into the next month instead of failing; only unparseable text
			// ends up as IllegalArgumentException.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		// Adding to DAY_OF_MONTH carries across the ends of months and years.
		c.add(Calendar.DAY_OF_MONTH, n);
		return c.getTime();
	}

	/**
	 * Sunday of the current week (weeks run Sunday to Saturday).
	 */
	public static Date getWeekSunday() {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7). On a Wednesday (4) this adds -3, and
		// the time of day is kept.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		return c.getTime();
	}

	public static Date getWeekSatueday() {
		Calendar c = Calendar.getInstance();
		// On a Wednesday this adds 3, and on a Saturday it adds 0.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - c.get(Calendar.DAY_OF_WEEK));
		return c.getTime();
	}

	/**
	 * The number of days of the current month.
	 */
	public static int getDateMonthDays() {
		return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
