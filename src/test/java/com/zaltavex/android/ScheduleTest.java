/*
 * Robolectric tests for the in-hospital schedule screen, which shows one group per day from
 * admission onward with rows built from that day's records. Records are created and stored through
 * the shared home-test helpers. Function id 10000 holds the profile with the admission time and
 * diagnosis, and 10100 holds the daily fee records. Dates are computed relative to today, so the
 * expected labels do not depend on the run date. open() clicks a child row and returns the intent
 * it started, or null if it started nothing.
 */
package com.zaltavex.android;

import static com.zaltavex.android.HomeTest.*;
import static com.zaltavex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zaltavex.android.base.C;
import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/**
	 * Fee row text produced by fee()'s values 1000, 120.5 and 879.5.
	 */
	private static final String FEE_ROW = "总预交：￥1000，今日花费：￥120.5，当前结余：￥879.5";

	@Before
	public void reset() {
		// Static fields keep their values across tests in the same run, so they are cleared before
		// each test.
		C.loadMessage = false;
		IhealthFragmentActivity.instance = null;
	}

	/** Schedule: from home's 日程, one group per day since admission with that day's rows, Today, rows open their screens. */
	@Test
	public void schedule() throws Exception {
		signIn();
		// Admission three days ago; a lab report and a message two days ago; a fee, an order and
		// an exam today.
		save(profile(1000, day(-3)), rec(1000, 10300, day(-2), "R16", "type", "血液", "reportNum", "R16", "num", "3"),
				rec(1000, 5402, day(-2), ""), fee(1000, day(0)), rec(1000, 10200, day(0), ""),
				rec(1000, 10310, day(0), "B1", "reportNum", "B1", "checkTime", day(0)));
		IhealthFragmentActivity home = home();
		home.findViewById(R.id.enterhospital).performClick();
		EnterHospitalActivity screen = next(home);
		// The admission day counts as day 1, so day(-3) through today gives 4.
		assertEquals("4", text(screen, R.id.enter_numdays));
		assertEquals("入院诊断:肝炎", text(screen, R.id.enter_disease));
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.enter_explist);
		// Past days are labeled by date and today by 今日, each paired with its day number.
		assertEquals(Arrays.asList(Arrays.asList(label(-3), "1"), Arrays.asList(label(-2), "2"),
				Arrays.asList(label(-1), "3"), Arrays.asList("今日", "4")), groups(list));
		// Day 1 shows the two hospital rows before any other rows.
		assertEquals(Arrays.asList(Arrays.asList("医院简介"), Arrays.asList("科室简介")), rows(list, 0));
		assertEquals(Arrays.asList(Arrays.asList("用药提醒"), Arrays.asList("血液检验", "3")), rows(list, 1));
		// A day with no records still has two rows, both without text.
		assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList()), rows(list, 2));
		assertEquals(Arrays.asList(Arrays.asList("检验检查"), Arrays.asList(FEE_ROW), Arrays.asList("新开医嘱", "1")),
				rows(list, 3));
		assertTrue(list.isGroupExpanded(3));
		list.collapseGroup(3);
		screen.findViewById(R.id.today).performClick();
		// Today re-expands today's group after it was collapsed.
		assertTrue(list.isGroupExpanded(3));

		assertEquals(WebActivity.class.getName(), open(screen, list, 0, 0).getComponent().getClassName());
		// The msg extra picks which hospital page opens: 0 or 1.
		assertEquals(0, open(screen, list, 0, 0).getIntExtra("msg", -1));
		assertEquals(WebActivity.class.getName(), open(screen, list, 0, 1).getComponent().getClassName());
		assertEquals(1, open(screen, list, 0, 1).getIntExtra("msg", -1));
		assertEquals(InfoDetailActivity.class.getName(), open(screen, list, 1, 0).getComponent().getClassName());
		Intent lab = open(screen, list, 1, 1);
		assertEquals(CheckDetailActivity.class.getName(), lab.getComponent().getClassName());
		assertEquals(Arrays.asList("R16", "血液", 1000), Arrays.asList(lab.getStringExtra("report"),
				lab.getStringExtra("type"), lab.getIntExtra("userid", 0)));
		// Clicking an empty row starts nothing.
		assertNull(open(screen, list, 2, 0));
		assertEquals(CheckDetailActivity.class.getName(), open(screen, list, 3, 0).getComponent().getClassName());
		Intent fee = open(screen, list, 3, 1);
		assertEquals(DayFeeDetailActivity.class.getName(), fee.getComponent().getClassName());
		// The fee row passes its day as the title.
		assertEquals(day(0), fee.getStringExtra("title"));
		assertEquals(DocListDetailActivity.class.getName(), open(screen, list, 3, 2).getComponent().getClassName());

		screen.findViewById(R.id.backlayout).performClick();
		assertTrue(screen.isFinishing());
	}

	/** Schedule rules: the days end at the user's latest fee day (Today then does nothing); no fee means no groups; no profile hides the count. */
	@Test
	public void dayCount() throws Exception {
		signIn();
		// The user's fees end on 05-18, so the days run 15th to 18th; the 05-25 fee and the lab
		// report belong to user 1001 and do not count.
		save(profile(1000, "2014-05-15"), fee(1000, "2014-05-18"), fee(1000, "2014-05-16"), fee(1001, "2014-05-25"),
				rec(1001, 10300, "2014-05-16", "X", "type", "尿液", "reportNum", "X"));
		EnterHospitalActivity screen = launch(EnterHospitalActivity.class, new Intent());
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.enter_explist);
		assertEquals("4", text(screen, R.id.enter_numdays));
		// The last group is labeled with its date, not 今日, so Today does not expand it.
		assertEquals(Arrays.asList("2014年05月18日", "4"), groups(list).get(3));
		// 05-16 has only the fee row, as 1001's lab report is not shown.
		assertEquals(Arrays.asList(Arrays.asList(FEE_ROW)), rows(list, 1));
		list.collapseGroup(3);
		screen.findViewById(R.id.today).performClick();
		assertFalse(list.isGroupExpanded(3));

		// With a profile but no fee, the day count still shows 3, but no groups are built.
		IhealthSharePreference.putStringData(ctx(), "uid", "1002");
		save(profile(1002, day(-2)));
		screen = launch(EnterHospitalActivity.class, new Intent());
		assertEquals("3", text(screen, R.id.enter_numdays));
		assertEquals(0, ((ExpandableListView) screen.findViewById(R.id.enter_explist)).getExpandableListAdapter()
				.getGroupCount());

		// A fee but no profile hides the whole count layout.
		IhealthSharePreference.putStringData(ctx(), "uid", "1003");
		save(fee(1003, day(0)));
		screen = launch(EnterHospitalActivity.class, new Intent());
		assertEquals(View.GONE, screen.findViewById(R.id.enter_layout).getVisibility());
		assertEquals(0, ((ExpandableListView) screen.findViewById(R.id.enter_explist)).getExpandableListAdapter()
				.getGroupCount());
	}

	// ---- helpers

	private static String day(int n) {
		return format("yyyy-MM-dd", n);
	}

	private static String label(int n) {
		return format("yyyy年MM月dd日", n);
	}

	private static String format(String pattern, int n) {
		// Shifts the current time by n days, so n = -3 gives three days ago in the given pattern.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
	}

	private static IhealthData profile(int uid, String admitted) {
		// The admission time carries a clock suffix after the date.
		return rec(uid, 10000, "1", "", "name", "王芳", "inpNo", "1", "diaganosis", "肝炎", "enterTime",
				admitted + " 09:30:00.0");
	}

	private static IhealthData fee(int uid, String day) {
		return rec(uid, 10100, day, "", "advanceFee", "1000", "fee", "120.5", "surplusFund", "879.5", "feeDate", day);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<List<String>> groups(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<List<String>> out = new ArrayList<List<String>>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Group views are built fresh with no view to reuse.
			out.add(texts(a.getGroupView(g, false, null, list)));
		}
		return out;
	}

	static List<List<String>> rows(ExpandableListView list, int g) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<List<String>> out = new ArrayList<List<String>>();
		for (int c = 0; c < a.getChildrenCount(g); c++) {
			out.add(texts(a.getChildView(g, c, false, null, list)));
		}
		return out;
	}

	/** Clicks a row of the schedule; the screen it started, or null. */
	private static Intent open(Activity screen, ExpandableListView list, int g, int c) {
		// A collapsed group's children have no flat position, so the group is expanded first.
		list.expandGroup(g);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		list.performItemClick(null, flat, c);
		// getNextStartedActivity takes the intent off the queue, so each call sees only its own
		// click.
		return shadowOf(screen).getNextStartedActivity();
	}
}
