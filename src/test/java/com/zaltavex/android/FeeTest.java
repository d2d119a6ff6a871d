/*
 * Robolectric tests that drive the fee screens the way a user would. They save fee records with
 * the shared form builders, open screens from the home list or launch them directly, and read what
 * the lists show. The history tests cover paging, pull to refresh, one row per day and the
 * filter's ranges. The helpers turn a date wheel by sending MotionEvents until the wheel's current
 * item changes. A wheel dialog must be opened with wheels() before it is dragged, and sure() or
 * the cancel button closes it.
 */
package com.zaltavex.android;

import static com.zaltavex.android.RecordsTest.*;
import static com.zaltavex.android.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltavex.android.view.wheelview.WheelView;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 15 (day fees) and 16 (fee history and its filter) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class FeeTest {

	/**
	 * Runs before every test, so screens reached through the home list find a signed-in user with
	 * records already stored.
	 */
	@Before
	public void signedIn() {
		RecordsTest.seedSignedIn();
	}

	/** Day fees: today's fee row opens the fee types of the day, a type opens its items. */
	@Test
	public void dayFees() throws Exception {
		// Uses today's ISO date so the home list labels the record as today's fee rather than a
		// past day.
		String today = LocalDate.now().toString();
		// Two sub-forms share the type 护理费. The type list shows one row for that type, with the
		// first sub-form's fee (27, not 27 + 5 = 32). The item list for that type gathers the
		// sections of both sub-forms (12, 15 and 5).
		save(10100, today, "", form(fields("advanceFee", "9000", "sumFee", "60", "fee", "60", "feeDate", today),
				form(fields("fee", "27", "feeType", "护理费"), sec("feeName", "Ⅱ级护理", "feeNum", "1", "unit", "日", "fee", "12"),
						sec("feeName", "新生儿护理", "feeNum", "1", "unit", "日", "fee", "15")),
				form(fields("fee", "33", "feeType", "西药费"), sec("feeName", "头孢", "feeNum", "2", "unit", "盒", "fee", "33")),
				form(fields("fee", "5", "feeType", "护理费"), sec("feeName", "陪护", "feeNum", "1", "unit", "日", "fee", "5"))));
		Activity days = fromHomeList(1);
		assertTrue(days instanceof DayFeeDetailActivity);
		assertTrue(texts(days).contains("今日费用"));
		ListView lv = (ListView) days.findViewById(R.id.dayfeelist);
		// Only the last two rows are compared, because the list may hold other rows above the type
		// rows.
		waitRows(lv, 2);
		assertEquals(Arrays.asList("护理费 ￥27", "西药费 ￥33"), rows(lv).subList(rows(lv).size() - 2, rows(lv).size()));
		// Position 1 is 护理费, the first of the two type rows checked above.
		click(lv, 1);
		Activity items = next(days);
		assertTrue(items instanceof DayCostDetailActivity);
		assertTrue(texts(items).contains(today + "护理费 费用明细"));
		ListView costs = (ListView) items.findViewById(R.id.daycostlist);
		waitRows(costs, 3);
		List<String> shown = rows(costs);
		assertEquals(Arrays.asList("Ⅱ级护理 1日 ￥12", "新生儿护理 1日 ￥15", "陪护 1日 ￥5"), shown.subList(shown.size() - 3, shown.size()));
	}

	/** Fee history: totals, ten days a page, more, pull to refresh, then a custom range picked on the wheels. */
	@Test
	public void feeHistory() throws Exception {
		// Eleven days in May 2014, each with a fee equal to its day number, so one page of ten
		// leaves one day for "加载更多".
		for (int d = 1; d <= 11; d++) {
			String day = String.format("2014-05-%02d", d);
			save(10100, day, "", form(fields("advanceFee", "8000", "sumFee", "" + d, "fee", "" + d, "feeDate", day)));
		}
		Activity history = fromHomeList(2);
		assertTrue(history instanceof FeeDetailActivity);
		ListView lv = (ListView) history.findViewById(R.id.feelist);
		waitRows(lv, 10);
		// Row 0 is the totals header. The 2014-05-17 row that follows is not saved here; it is
		// among the records the seed stores.
		assertEquals("￥8100 ￥178.32  - ￥7321.68 ￥0 日期", rows(lv).get(0));
		assertEquals(Arrays.asList("2014-05-17 ￥178.32", "2014-05-11 ￥11"), rows(lv).subList(1, 3));
		// Rows 1 to 10 are the first page of days, and row 11 is the load-more row.
		assertEquals(Arrays.asList("2014-05-03 ￥3", "加载更多"), rows(lv).subList(10, 12));
		history.findViewById(R.id.bottom_refresh).performClick();
		idle(1100);
		// After the bottom refresh all twelve days show, newest first: 17 followed by 11 down to
		// 1.
		assertEquals(days(2014, 5, 17, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), dates(lv));

		// A newer day with its own totals, so the header can show that the pull reloaded the data.
		save(10100, "2014-05-20", "", form(fields("advanceFee", "9000", "sumFee", "300", "insuranceFee", "100",
				"personalFee", "50.5", "surplusFund", "8700", "fee", "121.68", "feeDate", "2014-05-20")));
		// Brings the list back to its first row before the pull.
		lv.setSelection(0);
		idle(100);
		pullDown(history.findViewById(R.id.main_pull_refresh_view));
		assertEquals("￥9000 ￥300 ￥100 ￥8700 ￥50.5 日期", rows(lv).get(0));
		// The pull shows the new header and only a first page of ten days again (20, 17, then 11
		// down to 4), not the twelve days loaded before.
		assertEquals(days(2014, 5, 20, 17, 11, 10, 9, 8, 7, 6, 5, 4), dates(lv));

		history.findViewById(R.id.selectayout).performClick();
		Activity filter = next(history);
		assertTrue(filter instanceof FeeSelectActivity);
		// Choice 4 is the custom range, the only choice that opens the date wheels.
		choose(filter, 4);
		pick(filter, R.id.starttime, 2014, 5, 3);
		pick(filter, R.id.endtime, 2014, 5, 5);
		assertEquals(Arrays.asList("2014-05-03", "2014-05-05"), Arrays.asList(text(filter, R.id.starttime), text(filter, R.id.endtime)));
		filter.findViewById(R.id.submitayout).performClick();
		Activity range = next(filter);
		// Submitting the filter finishes it and opens a new history screen carrying the range as
		// extras.
		assertTrue(filter.isFinishing());
		assertEquals("2014-05-03", range.getIntent().getStringExtra("start"));
		assertEquals("2014-05-05", range.getIntent().getStringExtra("end"));
		idle(1100);
		ListView ranged = (ListView) range.findViewById(R.id.feelist);
		// Only the three days in the range appear, newest first, with both ends included.
		assertEquals(days(2014, 5, 5, 4, 3), dates(ranged));
	}

	/** Fee history rules: an empty history scales no bar and shows "暂无记录！"; a pull that finds days shows them, one row a day (the latest record), again on the next pull. */
	@Test
	public void feeHistoryEmptyThenDays() throws Exception {
		// Launched directly for user 1001, who has no records, with an empty range.
		Activity history = launch(FeeDetailActivity.class, new Intent().putExtra("userid", 1001).putExtra("start", "").putExtra("end", ""));
		idle(1100);
		assertTrue(texts(history).contains("暂无记录！"));
		// With no records, none of the five bars receives a scale animation.
		for (int bar : new int[] {R.id.advancefee_color, R.id.payfee_color, R.id.refundfee_color, R.id.surplusfee_color, R.id.personfee_color}) {
			assertNull(history.findViewById(bar).getAnimation());
		}
		save(1001, 10100, "2014-05-11", "", form(fields("advanceFee", "500", "fee", "10", "feeDate", "2014-05-11")));
		save(1001, 10100, "2014-05-12", "", form(fields("advanceFee", "500", "fee", "30", "feeDate", "2014-05-12")));
		// A second record for 2014-05-12 with a later time. The day's row must show its fee (40),
		// not the earlier 30.
		save(1001, 10100, "2014-05-12 20:00", "", form(fields("advanceFee", "500", "fee", "40", "feeDate", "2014-05-12")));
		ListView lv = (ListView) history.findViewById(R.id.feelist);
		// Pulls twice, so the second pull must replace the rows rather than add them again.
		for (int pull = 0; pull < 2; pull++) {
			pullDown(history.findViewById(R.id.main_pull_refresh_view));
			waitRows(lv, 1);
			// Skips row 0, the totals header.
			assertEquals(Arrays.asList("2014-05-12 ￥40", "2014-05-11 ￥10"), rows(lv).subList(1, rows(lv).size()));
			assertFalse(texts(history).contains("暂无记录！"));
		}
	}

	/** Fee history rule: each filter choice sets its range, and the history opened shows that range, ends included. */
	@Test
	public void filterRanges() throws Exception {
		LocalDate today = LocalDate.now();
		// getValue() counts Monday as 1 and Sunday as 7, so % 7 turns Sunday into 0. The result is
		// the latest Sunday on or before today; on a Wednesday (3) it goes back three days. The
		// week therefore runs from Sunday to Saturday.
		LocalDate sunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
		YearMonth month = YearMonth.now();
		// This record holds only an enter date, and the 全部 range starts at that date.
		save(5001, "", "", form(fields("enterTime", "2014-05-10")));
		// Mirrors the fee dates the history can show. It starts with two dates expected to be
		// stored already and gains each date saved below.
		TreeSet<String> stored = new TreeSet<String>(Arrays.asList("2014-05-01", "2014-05-17"));
		// Dates just inside and just outside each week and month bound, so an inclusive range can
		// be told apart from one that is off by a day.
		for (LocalDate d : new LocalDate[] {today, sunday.minusDays(1), sunday, sunday.plusDays(6), sunday.plusDays(7),
				month.atDay(1).minusDays(1), month.atDay(1), month.atEndOfMonth(), month.atEndOfMonth().plusDays(1)}) {
			stored.add(d.toString());
			save(10100, d.toString(), "", form(fields("fee", "1", "feeDate", d.toString())));
		}
		String[][] ranges = {{"2014-05-10", today.toString()}, {today.toString(), today.toString()},
				{sunday.toString(), sunday.plusDays(6).toString()}, {month.atDay(1).toString(), month.atEndOfMonth().toString()}};
		String[] names = {"全部", "今天", "本周", "本月"};
		for (int i = 0; i < ranges.length; i++) {
			Activity filter = launch(FeeSelectActivity.class, new Intent().putExtra("userid", 1000));
			choose(filter, i);
			assertEquals(Arrays.asList(names[i], ranges[i][0], ranges[i][1]),
					Arrays.asList(text(filter, R.id.select_date_txt), text(filter, R.id.starttime), text(filter, R.id.endtime)));
			Dialog before = ShadowDialog.getLatestDialog();
			filter.findViewById(R.id.starttime).performClick();
			// For the preset choices, tapping the start field opens no new dialog.
			assertSame("no wheels unless custom", before, ShadowDialog.getLatestDialog());
			filter.findViewById(R.id.submitayout).performClick();
			Activity history = next(filter);
			assertEquals(ranges[i][0], history.getIntent().getStringExtra("start"));
			ListView lv = (ListView) history.findViewById(R.id.feelist);
			idle(1100);
			// subSet includes both ends, and descendingSet gives the newest-first order of the
			// list. For 本周 this keeps sunday to sunday+6 and drops sunday-1 and sunday+7.
			List<String> expected = new ArrayList<String>(stored.subSet(ranges[i][0], true, ranges[i][1], true).descendingSet());
			assertEquals(names[i], expected, dates(lv));
		}
		Activity filter = launch(FeeSelectActivity.class, new Intent().putExtra("userid", 1000));
		choose(filter, 4);
		// The custom choice clears the range and shows placeholder text in both fields.
		assertEquals(Arrays.asList("自定义", "选择日期", "选择日期"),
				Arrays.asList(text(filter, R.id.select_date_txt), text(filter, R.id.starttime), text(filter, R.id.endtime)));
	}

	/** Fee history rule: the day wheel follows the month's length and leap years; a year change shortens February. */
	@Test
	public void wheelMonthLengths() throws Exception {
		Activity filter = launch(FeeSelectActivity.class, new Intent().putExtra("userid", 1000));
		choose(filter, 4);
		// Each case is a year, a month and its expected last day. 2000 is a leap year because it
		// is divisible by 400. 1900 is not, because it is divisible by 100 but not by 400. 2024 is
		// a leap year and 2023 is not.
		int[][] cases = {{2000, 2, 29}, {1900, 2, 28}, {2024, 2, 29}, {2023, 2, 28}, {2023, 4, 30}, {2023, 12, 31}, {2023, 9, 30}};
		for (int[] c : cases) {
			pickLastDay(filter, c[0], c[1]);
			assertEquals(String.format("%d-%02d-%02d", c[0], c[1], c[2]), text(filter, R.id.starttime));
		}
		// Starts from 2024-02-29, so changing the year must clamp the day.
		pickLastDay(filter, 2024, 2);
		WheelView[] wheels = wheels(filter, R.id.starttime);
		// Year index 123 is 2023, since the year wheel counts from 1900.
		dragTo(wheels[0], 2023 - 1900);
		sure();
		assertEquals("2023-02-28", text(filter, R.id.starttime));
		// Moves a wheel and then cancels, which must leave the field as it was.
		dragTo(wheels(filter, R.id.starttime)[0], 100);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_cancel).performClick();
		assertEquals("2023-02-28", text(filter, R.id.starttime));
	}

	/**
	 * Opens the home screen, waits until its list has loaded, taps the given row, and idles so the
	 * opened screen can finish its own load.
	 */
	private static Activity fromHomeList(int row) throws Exception {
		Activity home = launch(IhealthFragmentActivity.class, new Intent().putExtra("userid", "1000"));
		waitUntil(() -> texts(home).contains("模拟"));
		click((ListView) home.findViewById(R.id.list), row);
		Activity screen = next(home);
		idle(1100);
		return screen;
	}

	/**
	 * Opens the filter's choice dialog and taps a position; the dialog must close once a choice is
	 * made.
	 */
	static void choose(Activity filter, int position) {
		filter.findViewById(R.id.select_date).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		click(choices, position);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps the date field, drags its wheels to the date (month 1..12, day 1..), presses 确定. */
	private static void pick(Activity filter, int field, int year, int month, int day) {
		// Wheel indexes are offsets: the year counts from 1900, and the month and day count from
		// 0.
		WheelView[] w = wheels(filter, field);
		dragTo(w[0], year - 1900);
		dragTo(w[1], month - 1);
		dragTo(w[2], day - 1);
		sure();
	}

	/** Picks the month's first day, then drags the day wheel back one row, round to the last day. */
	private static void pickLastDay(Activity filter, int year, int month) {
		WheelView[] w = wheels(filter, R.id.starttime);
		dragTo(w[0], year - 1900);
		dragTo(w[1], month - 1);
		dragTo(w[2], 0);
		dragRows(w[2], -1);
		sure();
	}

	/**
	 * Taps the field to open its date dialog, then returns its wheels in year, month, day order.
	 * Every wheel helper depends on this dialog being the latest one.
	 */
	private static WheelView[] wheels(Activity filter, int field) {
		filter.findViewById(field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return new WheelView[] {d.findViewById(R.id.year), d.findViewById(R.id.month), d.findViewById(R.id.day)};
	}

	/**
	 * Presses the confirm button of the latest dialog, which writes the chosen date into the
	 * field.
	 */
	private static void sure() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_sure).performClick();
	}

	/**
	 * Turns the wheel by the distance from its current item. For example, from item 100 to item
	 * 123 it turns 23 rows, and to the current item it turns none.
	 */
	private static void dragTo(WheelView wheel, int item) {
		dragRows(wheel, item - wheel.getCurrentItem());
	}

	/** A vertical drag in small steps until the wheel has turned n rows (n > 0: finger up, later items). */
	private static void dragRows(WheelView wheel, int n) {
		// Every event of one gesture shares the same down time t.
		long t = SystemClock.uptimeMillis();
		float y = 0;
		touch(wheel, t, MotionEvent.ACTION_DOWN, y);
		// Counts changes of the current item, not pixels moved, so the 10-pixel step does not need
		// to match the row height.
		for (int turned = 0; turned < Math.abs(n);) {
			int before = wheel.getCurrentItem();
			// A negative y moves the finger up, which brings later items into view.
			y += n > 0 ? -10 : 10;
			touch(wheel, t, MotionEvent.ACTION_MOVE, y);
			turned += wheel.getCurrentItem() != before ? 1 : 0;
		}
		touch(wheel, t, MotionEvent.ACTION_UP, y);
	}

	private static void touch(WheelView wheel, long t, int action, float y) {
		// x stays at 10, and the event time is the current uptime. Each event is recycled once it
		// has been dispatched.
		MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 10, y, 0);
		wheel.dispatchTouchEvent(e);
		e.recycle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The dates of the fee rows shown. */
	static List<String> dates(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (String row : rows(lv)) {
			if (row.matches("\\d{4}-\\d\\d-\\d\\d .*")) {
				out.add(row.substring(0, 10));
			}
		}
		return out;
	}

	/**
	 * Builds zero-padded ISO dates for one month, keeping the order given, for example days(2014,
	 * 5, 3) gives "2014-05-03".
	 */
	private static List<String> days(int year, int month, int... days) {
		List<String> out = new ArrayList<String>();
		for (int d : days) {
			out.add(String.format("%d-%02d-%02d", year, month, d));
		}
		return out;
	}
}
