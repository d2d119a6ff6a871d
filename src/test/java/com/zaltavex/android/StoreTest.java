/*
 * Checks the local record store, SQLHandle and SQLHandleNew, and the date helpers of ToolUtil.
 * Records are built by record() and flattened by rows() into day-and-text strings, and rows are
 * told apart by record type, uid, day and report name. Each store test writes its own rows for
 * uids 1000 and 1001, and the upgrade tests open a version-1 database directly before the store
 * touches it.
 */
package com.zaltavex.android;

import static com.zaltavex.android.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.data.SQLHandleNew;
import com.zaltavex.android.data.SqliteHelp;
import com.zaltavex.android.util.ToolUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store's rules, and ToolUtil's date rules. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/**
	 * Four days in a row, with D19 the newest; the expected lists rely on this order.
	 */
	private static final String D16 = "2014-05-16", D17 = "2014-05-17", D18 = "2014-05-18", D19 = "2014-05-19";

	/** A fee day or a report number saved again updates its row, an empty one every row of that user and type; other days, reports, users and records add rows. */
	@Test
	public void savedAgainUpdates() {
		SQLHandle store = new SQLHandle(app());
		// The first save returns a positive value; a save with the same type, user and day returns
		// 0 and replaces the text.
		assertTrue(store.insertData(record(10100, 1000, D17, "", "fee a", 0)) > 0);
		assertEquals(0, store.insertData(record(10100, 1000, D17, "", "fee b", 0)));
		assertEquals(Arrays.asList(D17 + " fee b"), rows(store.getDataByFunctionId(10100, 1000, "")));
		store.insertData(record(10100, 1000, D18, "", "fee c", 0));
		store.insertData(record(10100, 1001, D17, "", "fee d", 0));
		// Results come newest first, so D18 comes before D17.
		assertEquals(Arrays.asList(D18 + " fee c", D17 + " fee b"), rows(store.getDataByFunctionId(10100, 1000, "")));
		assertEquals(Arrays.asList(D17 + " fee d"), rows(store.getDataByFunctionId(10100, 1001, "")));
		// An empty day overwrites uid 1001's row, day included; rows() trims the space in front,
		// leaving just the text.
		assertEquals(0, store.insertData(record(10100, 1001, "", "", "fee e", 0)));
		assertEquals(Arrays.asList("fee e"), rows(store.getDataByFunctionId(10100, 1001, "")));

		store.insertData(record(10300, 1000, D17, "R1", "report a", 0));
		// The same report name on another day replaces the R1 row, isnew included, while R2 stays
		// a separate row.
		store.insertData(record(10300, 1000, D18, "R1", "report b", 1));
		store.insertData(record(10300, 1000, D17, "R2", "report c", 0));
		assertEquals(Arrays.asList(D18 + " report b"), rows(store.getDataByReportName(10300, 1000, "R1")));
		assertEquals(1, store.getDataByReportName(10300, 1000, "R1").get(0).getIsnew());
		assertEquals(2, store.getDataByFunctionId(10300, 1000, "").size());
		// A save with an empty report name overwrites both report rows of that user, day and text
		// alike.
		store.insertData(record(10300, 1000, D19, "", "report d", 0));
		assertEquals(Arrays.asList(D19 + " report d", D19 + " report d"), rows(store.getDataByFunctionId(10300, 1000, "")));

		// Type 10000 is matched by neither day nor report, so the same record saved twice gives
		// two rows.
		store.insertData(record(10000, 1000, D17, "", "profile a", 0));
		store.insertData(record(10000, 1000, D17, "", "profile b", 0));
		assertEquals(2, store.getDataByFunctionId(10000, 1000, "").size());
		store.close();
	}

	/** Date ranges: open, closed (both ends kept), from a day or up to a day (that day left out), newest first, per user. */
	@Test
	public void dateRanges() {
		SQLHandle store = new SQLHandle(app());
		// Both store classes get the same rows and must answer the range queries alike.
		SQLHandleNew other = new SQLHandleNew(app());
		for (String day : new String[] { D16, D17, D18, D19 }) {
			store.insertData(record(10100, 1000, day, "", "", 0));
			other.insertData(record(10100, 1000, day, "", "", 0));
		}
		store.insertData(record(10100, 1001, D17, "", "", 0));
		other.insertData(record(10100, 1001, D17, "", "", 0));
		// Each entry holds start, end, then the expected days newest first. From D17 gives D19 and
		// D18 without D17; up to D18 gives D17 and D16 without D18.
		String[][] ranges = { { "", "", D19, D18, D17, D16 }, { D17, D18, D18, D17 }, { D17, "", D19, D18 }, { "", D18, D17, D16 } };
		for (String[] range : ranges) {
			// subList skips the two range ends.
			List<String> expect = Arrays.asList(range).subList(2, range.length);
			assertEquals(expect, rows(store.getDataByFunctionId(10100, 1000, range[0], range[1])));
			assertEquals(expect, rows(other.getDataByFunctionId(10100, 1000, range[0], range[1])));
		}
		// The one-day query returns only that day.
		assertEquals(Arrays.asList(D17), rows(store.getDataByFunctionId(10100, 1000, D17)));
		assertEquals(Arrays.asList(D17), rows(store.getDataByFunctionId(10100, 1001, "", "")));
		// SQLHandleNew adds a second row for a day already saved, where SQLHandle updates the row,
		// so the one-day query then sees both.
		other.insertData(record(10100, 1000, D17, "", "", 0));
		assertEquals(2, other.getDataByFunctionId(10100, 1000, D17).size());
		store.close();
		other.close();
	}

	/** Unread counts per record type and user; saving a report as read or marking the type read lowers them. */
	@Test
	public void unreadCounts() {
		SQLHandle store = new SQLHandle(app());
		store.insertData(record(10300, 1000, D17, "R1", "report", 0));
		store.insertData(record(10300, 1000, D17, "R2", "report", 0));
		store.insertData(record(10300, 1000, D17, "R3", "report", 1));
		store.insertData(record(10300, 1001, D17, "R4", "report", 0));
		store.insertData(record(10100, 1000, D17, "", "fee", 0));
		// Only isnew 0 counts: R1 and R2 for uid 1000 and R4 for uid 1001, while R3 was saved as
		// read.
		assertEquals(2, store.queryNewOfCheck(10300, 1000));
		assertEquals(1, store.queryNewOfCheck(10300, 1001));
		// Saving R1 again with isnew 1 updates its row and drops it from the count.
		store.insertData(record(10300, 1000, D17, "R1", "report", 1));
		assertEquals(1, store.queryNewOfCheck(10300, 1000));
		// Marks the whole type read for every user; the fee row, which has another type, stays
		// counted.
		store.updateDataOfCheck(10300);
		assertEquals(0, store.queryNewOfCheck(10300, 1000));
		assertEquals(0, store.queryNewOfCheck(10300, 1001));
		assertEquals(1, store.queryNewOfCheck(10100, 1000));
		store.close();
	}

	/** A version-1 database without report and isnew columns is upgraded on opening: the home page reads its records. */
	@Test
	public void oldDatabaseUpgrades() throws Exception {
		// The file is created by hand under the store's database name before any store opens it.
		File file = app().getDatabasePath("IhealthBase");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The table is built without the report and isnew columns.
		old.execSQL("create table DATA (_id integer primary key autoincrement, functionId integer, uid integer, updateTime TEXT, json TEXT)");
		// The first record supplies the name and room fields of the home header; the next supplies
		// the sumFee shown as costfee.
		old.execSQL("insert into DATA (functionId, uid, updateTime, json) values (10000, 1000, '1400472136000', "
				+ "'{\"sections\":[],\"fields\":[{\"text\":\"name\",\"value\":\"旧库病人\"},{\"text\":\"room\",\"value\":\"眼科\"}]}')");
		old.execSQL("insert into DATA (functionId, uid, updateTime, json) values (10100, 1000, '2014-05-17', "
				+ "'{\"sections\":[],\"fields\":[{\"text\":\"feeDate\",\"value\":\"2014-05-17\"},{\"text\":\"advanceFee\",\"value\":\"100\"},"
				+ "{\"text\":\"sumFee\",\"value\":\"12\"}]}')");
		// Version 1 makes the next opening run the upgrade.
		old.setVersion(1);
		old.close();

		// The uid preference tells the home screen whose records to show.
		IhealthSharePreference.putStringData(app(), "uid", "1000");
		final IhealthFragmentActivity home = launch(IhealthFragmentActivity.class, new Intent());
		// The header fills in later, so the test waits for the name.
		waitUntil(() -> header(home, R.id.name).length() > 0);
		assertEquals("旧库病人", header(home, R.id.name));
		assertEquals("眼科", header(home, R.id.disease_type));
		assertEquals("￥12", header(home, R.id.costfee));

		SQLHandle store = new SQLHandle(app());
		// After the upgrade the old fee row is matched by its day and updated, which returns 0.
		assertEquals(0, store.insertData(record(10100, 1000, D17, "", "new fee", 0)));
		assertEquals(Arrays.asList(D17 + " new fee"), rows(store.getDataByFunctionId(10100, 1000, "")));
		// The added isnew column works, so an unread report is counted.
		store.insertData(record(10300, 1000, D17, "R1", "report", 0));
		assertEquals(1, store.queryNewOfCheck(10300, 1000));
		store.close();
		// Opened read-only to check that the stored version has risen to 2.
		SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, upgraded.getVersion());
		upgraded.close();
	}

	/** A version-1 database made with report and isnew keeps both through the upgrade. */
	@Test
	public void oldDatabaseKeepsReports() {
		// SqliteHelp's database already has report and isnew columns, as the direct insert shows;
		// insertData is bypassed.
		SQLiteDatabase old = new SqliteHelp(app()).getWritableDatabase();
		old.execSQL("insert into DATA (functionId, uid, updateTime, report, isnew, json) values (10300, 1000, '" + D17 + "', 'R1', 0, 'report')");
		old.close();
		// Opening through SQLHandle must still find the report by its name and still count it as
		// unread.
		SQLHandle store = new SQLHandle(app());
		assertEquals(Arrays.asList(D17 + " report"), rows(store.getDataByReportName(10300, 1000, "R1")));
		assertEquals(1, store.queryNewOfCheck(10300, 1000));
		store.close();
	}

	/** ToolUtil: days before and after a date across months, years and leap days; this week's Sunday to Saturday; days of this month. */
	@Test
	public void dateRules() {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// Each row holds a start day, a shift in days and the expected day: March in a common
		// year, a leap day, a year end, 17 days back into April, and zero.
		String[][] shifts = { { "2014-02-27", "2", "2014-03-01" }, { "2016-02-28", "1", "2016-02-29" }, { "2014-12-31", "1", "2015-01-01" },
				{ "2014-05-17", "-17", "2014-04-30" }, { "2014-05-17", "0", "2014-05-17" } };
		for (String[] shift : shifts) {
			assertEquals(shift[2], day.format(ToolUtil.getBeforeAfterDate(shift[0], Integer.parseInt(shift[1]))));
		}
		// The week runs Sunday to Saturday; previousOrSame gives today when today is a Sunday, and
		// Saturday is six days on.
		LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
		assertEquals(sunday.toString(), day.format(ToolUtil.getWeekSunday()));
		assertEquals(sunday.plusDays(6).toString(), day.format(ToolUtil.getWeekSatueday()));
		assertEquals(YearMonth.now().lengthOfMonth(), ToolUtil.getDateMonthDays());
	}

	/**
	 * Reads a text view from the center panel of the home screen.
	 */
	private static String header(IhealthFragmentActivity home, int id) {
		return ((TextView) home.findViewById(IhealthFragmentActivity.centerId).findViewById(id)).getText().toString();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The json argument is only a label that the tests read back through rows().
	 */
	private static IhealthData record(int functionId, int uid, String day, String report, String json, int isnew) {
		IhealthData data = new IhealthData();
		data.setFunctionId(functionId);
		data.setUid(uid);
		data.setDateTime(day);
		data.setReport(report);
		data.setGson(json);
		data.setIsnew(isnew);
		return data;
	}

	/**
	 * Day and text are joined by a space and trimmed, so an empty text leaves just the day, as in
	 * dateRanges, and an empty day leaves just the text.
	 */
	private static List<String> rows(List<IhealthData> list) {
		List<String> out = new ArrayList<String>();
		for (IhealthData data : list) {
			out.add((data.getDateTime() + " " + data.getGson()).trim());
		}
		return out;
	}
}
