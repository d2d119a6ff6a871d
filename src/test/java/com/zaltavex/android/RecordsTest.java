/*
 * Robolectric tests for the doctor's orders, lab and exam report, and message screens and their
 * display rules. Every test starts signed in with the sample data. It writes extra records
 * straight into SQLHandle with save(), opens a screen from home, and reads the result back through
 * the list adapters. Record JSON is built in layers: fields() makes text/value pairs, sec() wraps
 * them as a section with no subsections, and form() puts sections under an outer form. pullDown()
 * and pullUp() send touch sequences to the pull-to-refresh view and idle past the reload delay;
 * waitRows() then polls until the new rows are in the list.
 */
package com.zaltavex.android;

import static com.zaltavex.android.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.service.FormatMessage;
import com.zaltavex.android.test.TestData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 11 (doctor's orders), 12 (lab and exam reports), 13 (messages) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	@Before
	public void signedIn() {
		// Runs before every test, so each one begins with the seeded data and the sign-in keys.
		seedSignedIn();
	}

	/** The splash's sample patient, signed in as a sign-in leaves it. */
	static void seedSignedIn() {
		new TestData(RuntimeEnvironment.getApplication()).setData();
		// Both keys get "1000", the same uid that the short save() writes records under.
		for (String key : new String[] {"uid", "userid"}) {
			IhealthSharePreference.putStringData(RuntimeEnvironment.getApplication(), key, "1000");
		}
		IhealthSharePreference.putBooleanData(RuntimeEnvironment.getApplication(), "islogin", true);
	}

	/** Orders: orders grouped by order no., pull down reloads. */
	@Test
	public void doctorsOrders() throws Exception {
		// Two sections share order number 1, so they form one group: its first row carries the
		// date, content and order kind, and the second carries only its content; type "1" shows as
		// 长期医嘱 and "0" as 临时医嘱.
		save(10200, "2014-05-18", "", form("", sec("orderNo", "1", "startTime", "2014-05-18", "content", "Ⅱ级护理", "type", "1"),
				sec("orderNo", "1", "startTime", "2014-05-18", "content", "普食", "type", "1"),
				sec("orderNo", "2", "startTime", "2014-05-19", "content", "血常规", "type", "0")));
		Activity list = open(R.id.diagnosis);
		assertTrue(list instanceof DocListDetailActivity);
		ListView lv = (ListView) list.findViewById(R.id.doclist);
		waitRows(lv, 3);
		assertEquals(Arrays.asList("05-18 2014 Ⅱ级护理 长期医嘱", "普食", "05-19 2014 血常规 临时医嘱"), rows(lv));
		// A record saved while the list is showing appears only after the pull reloads it.
		save(10200, "2014-05-20", "", form("", sec("orderNo", "3", "startTime", "2014-05-20", "content", "出院", "type", "0")));
		pullDown(list.findViewById(R.id.main_pull_refresh_view));
		waitRows(lv, 4);
		assertTrue(rows(lv).contains("05-20 2014 出院 临时医嘱"));
	}

	/** Jobs 11, 12: an empty store shows "暂无记录！"; a pull that finds records shows them instead (a lab record without num counts 0). */
	@Test
	public void noOrders() throws Exception {
		Activity list = open(R.id.diagnosis);
		waitUntil(() -> texts(list).contains("暂无记录！"));
		// The list itself is hidden while the empty text is shown.
		assertEquals(View.GONE, list.findViewById(R.id.doclist).getVisibility());
		save(10200, "2014-05-20", "", form("", sec("orderNo", "3", "startTime", "2014-05-20", "content", "出院", "type", "0")));
		pullDown(list.findViewById(R.id.main_pull_refresh_view));
		waitRows((ListView) list.findViewById(R.id.doclist), 1);
		assertFalse(texts(list).contains("暂无记录！"));

		// User 1001 has no seeded reports, so this screen starts empty.
		Activity checks = launch(CheckDocListActivity.class, new Intent().putExtra("userid", 1001));
		idle(1100);
		waitUntil(() -> texts(checks).contains("暂无记录！"));
		// This lab record has no "num" field, and its row ends in 0.
		save(1001, 10300, "2014-05-21", "R5", form(fields("type", "尿常规", "reportNum", "R5", "checkTime", "2014-05-21"),
				sec("CheckName", "尿蛋白", "result", "阴性", "standard", "阴性", "status", "z")));
		pullDown(checks.findViewById(R.id.main_pull_refresh_view));
		ListView lv = (ListView) checks.findViewById(R.id.checklist);
		waitRows(lv, 1);
		// Row format: kind, report type, 单号： and report number, check time, count.
		assertEquals(Arrays.asList("检验 尿常规 单号：R5 2014-05-21 0"), rows(lv));
		assertFalse(texts(checks).contains("暂无记录！"));
	}

	/** Lab and exam reports: lab and exam list, pull to refresh, lab report, exam report. */
	@Test
	public void labAndExamReports() throws Exception {
		save(10310, "2014-05-19", "E01", form("", sec("type", "CT", "checkTime", "2014-05-19", "reportNum", "E01",
				"checkpoint", "胸部", "Describe", "双肺纹理清晰", "Diagnosis", "未见异常", "sender", "李四", "checker", "王五",
				"reCheck", "赵六", "reportTime", "2014-05-20", "recordTime", "2014-05-19")));
		save(10310, "2014-05-20", "E02", form("", sec("type", "CT", "checkTime", "2014-05-20",
				"reportNum", "E02", "checkpoint", "头部", "Describe", "未见出血", "Diagnosis", "腔隙性梗死", "sender", "李四",
				"checker", "王五", "reCheck", "赵六", "reportTime", "2014-05-21", "recordTime", "2014-05-20")));
		Activity list = open(R.id.check);
		assertTrue(list instanceof CheckDocListActivity);
		ListView lv = (ListView) list.findViewById(R.id.checklist);
		waitRows(lv, 3);
		// The seeded lab report leads although its date is the oldest; the two exams follow,
		// newest first.
		assertEquals(Arrays.asList("检验 血液 单号：20140517G0030021 2014-05-17 3", "检查 CT 单号：E02 2014-05-20 0",
				"检查 CT 单号：E01 2014-05-19 0"), rows(lv));
		save(10300, "2014-05-21", "R2", form(fields("type", "尿常规", "reportNum", "R2", "checkTime", "2014-05-21", "num", "1"),
				sec("CheckName", "尿蛋白", "result", "阴性", "standard", "阴性", "status", "z")));
		pullDown(list.findViewById(R.id.main_pull_refresh_view));
		waitRows(lv, 4);
		assertEquals("检验 尿常规 单号：R2 2014-05-21 1", rows(lv).get(0));

		// Adapter positions include one header at 0, so position 2 is the seeded blood report once
		// R2 sits at position 1.
		click(lv, 2);
		Activity lab = next(list);
		assertTrue(lab instanceof CheckDetailActivity);
		ListView items = (ListView) lab.findViewById(R.id.list);
		// Eight data rows are awaited, but the adapter yields ten rows with text: the header at
		// index 0 and the signature row at index 9.
		waitRows(items, 8);
		List<String> shown = rows(items);
		assertTrue(texts(lab).contains("血液检验单"));
		// Item row format: name, result with unit, status mark, then 参考范围： and the standard.
		assertEquals("乙肝表面抗原 阴性 正常 参考范围：阴性", shown.get(1));
		assertEquals("乙肝表面抗体 阳性IU/L + 参考范围：阴性", shown.get(2));
		assertEquals("李四 王五 赵六 2014-05-17 2014-05-17", shown.get(9));
		assertEquals(10, shown.size());
		assertTrue(texts(lab).contains("20140517G0030021"));

		// Position 4 is the last row, E01, which is why E02 must not appear on the exam screen.
		click(lv, 4);
		Activity exam = next(list);
		assertTrue(exam instanceof CheckDetailSecondActivity);
		assertTrue(texts(exam).containsAll(Arrays.asList("CT报告单", "E01", "胸部", "双肺纹理清晰", "未见异常", "李四", "2014-05-20")));
		assertFalse(texts(exam).contains("E02"));
	}

	/** Lab and exam reports rule: the lab report's status marks, one row per branch. */
	@Test
	public void labStatusMarks() throws Exception {
		// Each case is status, standard, expected mark. "h" gives "+" against 阴性 and "↑" against a
		// range; "l" gives "-" against 阳性 and "↓" against a range. "z" and a missing status both
		// give 正常, other statuses pass through unchanged, and an empty status gives no mark.
		String[][] cases = {{"h", "阴性", "+"}, {"h", "3-5", "↑"}, {"l", "阳性", "-"}, {"l", "3-5", "↓"}, {"-", "3-5", "-"},
				{"+", "3-5", "+"}, {"z", "3-5", "正常"}, {"x", "3-5", "x"}, {"", "3-5", ""}, {null, "3-5", "正常"},
				{"h", "", "↑"}, {"l", "", "↓"}};
		StringBuilder sections = new StringBuilder();
		for (String[] c : cases) {
			// A null status leaves out the status field, and an empty standard leaves out the
			// standard field, so both absent-field branches are exercised.
			sections.append(sections.length() == 0 ? "" : ",").append(c[0] == null
					? sec("CheckName", "n", "result", "r", "standard", c[1])
					: c[1].isEmpty() ? sec("CheckName", "n", "result", "r", "status", c[0])
					: sec("CheckName", "n", "result", "r", "standard", c[1], "status", c[0]));
		}
		// One last item with no result field, which is used by the view-reuse check below.
		sections.append(",").append(sec("CheckName", "m", "status", "z"));
		save(10300, "2014-05-22", "R9", form(fields("type", "T", "reportNum", "R9", "sender", "s", "checker", "c",
				"reCheck", "rc", "reportTime", "t1", "recordTime", "t2", "num", "10"), sections.toString()));
		Intent intent = new Intent().putExtra("userid", 1000).putExtra("report", "R9").putExtra("type", "T");
		Activity lab = launch(CheckDetailActivity.class, intent);
		ListView items = (ListView) lab.findViewById(R.id.list);
		// One data row per case plus the "m" row.
		waitRows(items, cases.length + 1);
		List<String> shown = rows(items);
		for (int i = 0; i < cases.length; i++) {
			// Case i is at index i+1 after the header; replace collapses the double space an empty
			// mark leaves, e.g. {"", "3-5", ""} gives "n r 参考范围：3-5".
			assertEquals("status " + cases[i][0], ("n r " + cases[i][2] + " 参考范围：" + cases[i][1]).replace("  ", " "),
					shown.get(i + 1));
		}
		// a row without a result, drawn into a scrolled-away row's view, shows no result
		View reused = items.getAdapter().getView(1, null, items);
		// Index cases.length + 1 is the "m" row; reusing a view that showed "r" proves the old
		// result is cleared, not left behind.
		assertEquals(Arrays.asList("m", "正常", "参考范围："), texts(items.getAdapter().getView(cases.length + 1, reused, items)));
	}

	/** Messages: ten messages a page, pull up for the next ten, pull down reloads, detail screen. */
	@Test
	public void messages() throws Exception {
		Activity list = open(R.id.message);
		assertTrue(list instanceof InfoDetailActivity);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		assertTrue(texts(list).contains("暂无记录!"));
		// Twelve messages dated 2014-05-11 to 2014-05-22, one record each.
		for (int i = 1; i <= 12; i++) {
			save(5401, "2014-05-" + (10 + i), "", form("", message(i)));
		}
		pullDown(list.findViewById(R.id.main_pull_refresh_view));
		waitRows(lv, 10);
		// Ten messages plus the 加载更多 footer make 11 rows, newest first.
		assertEquals(11, rows(lv).size());
		assertEquals("发送人：护士12 模拟 通知 2014-05-22 10:00 内容12", rows(lv).get(0));
		assertTrue(rows(lv).contains("加载更多"));
		// The list is scrolled to its end so the upward drag counts as a pull up; the idle lets
		// the selection take effect.
		lv.setSelection(lv.getCount() - 1);
		idle(100);
		pullUp(list.findViewById(R.id.main_pull_refresh_view));
		waitRows(lv, 12);
		// All twelve are now shown, the oldest last, and the footer is gone.
		assertEquals("发送人：护士1 模拟 通知 2014-05-11 10:00 内容1", rows(lv).get(11));
		assertFalse(rows(lv).contains("加载更多"));

		save(5401, "2014-05-30", "", form("", message(30)));
		// Back at the top, so the drag counts as a pull down.
		lv.setSelection(0);
		idle(100);
		pullDown(list.findViewById(R.id.main_pull_refresh_view));
		waitUntil(() -> rows(lv).get(0).contains("内容30"));
		// A pull down reloads only the first page: ten messages plus the footer again.
		assertEquals(11, rows(lv).size());

		// Position 1 opens 内容12, the message after the newest one.
		click(lv, 1);
		Activity detail = next(list);
		assertTrue(detail instanceof DetailOfInfoActivity);
		assertEquals(Arrays.asList("返回", "发送人:护士12", "接收人:模拟", "2014-05-22 10:00", "内容12"), texts(detail));
	}

	/** Messages rule: FormatMessage makes one row per section of every record, keyed by field text. */
	@Test
	public void formatMessage() {
		IhealthData a = new IhealthData();
		a.setGson(form("", message(1), message(2)));
		IhealthData b = new IhealthData();
		// The top-level field and the section's duplicate "sender" key test what formatMessage
		// keeps.
		b.setGson(form(fields("sender", "top"), sec("sender", "x", "sender", "y")));
		List<Map<String, String>> rows = new FormatMessage().formatMessage(Arrays.asList(a, b));
		// One row per section: two from a and one from b; b's top-level fields give no row.
		assertEquals(3, rows.size());
		assertEquals("内容2", rows.get(1).get("content"));
		// With duplicate text keys in one section, the later value wins.
		assertEquals("y", rows.get(2).get("sender"));
		assertTrue(new FormatMessage().formatMessage(new ArrayList<IhealthData>()).isEmpty());
	}

	/**
	 * Message i is sent on day 10 + i, so message 12 is dated 2014-05-22.
	 */
	private static String message(int i) {
		return sec("sender", "护士" + i, "receiver", "模拟", "type", "通知", "sendTime", "2014-05-" + (10 + i) + " 10:00",
				"content", "内容" + i);
	}

	/** The home page after a sign-in, with its header loaded; clicks the given button. */
	private Activity open(int button) throws Exception {
		// The userid extra is passed as a String here.
		Activity home = launch(IhealthFragmentActivity.class, new Intent().putExtra("userid", "1000"));
		// Waits until the home header shows 模拟 before clicking.
		waitUntil(() -> texts(home).contains("模拟"));
		home.findViewById(button).performClick();
		Activity screen = next(home);
		// Gives the new screen time for its first load.
		idle(1000);
		return screen;
	}

	/**
	 * Defaults to uid 1000, the signed-in user.
	 */
	static void save(int fid, String date, String report, String json) {
		save(1000, fid, date, report, json);
	}

	/**
	 * Each call opens its own SQLHandle and closes it once the one record is inserted.
	 */
	static void save(int uid, int fid, String date, String report, String json) {
		SQLHandle handle = new SQLHandle(RuntimeEnvironment.getApplication());
		IhealthData d = new IhealthData();
		d.setFunctionId(fid);
		d.setUid(uid);
		d.setDateTime(date);
		d.setReport(report);
		d.setGson(json);
		handle.insertData(d);
		handle.close();
	}

	/**
	 * Pairs become [{"text":k,"value":v},...], with values inserted as is; no arguments give "[]",
	 * and an odd count throws on the missing value.
	 */
	static String fields(String... kv) {
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : ",").append("{\"text\":\"").append(kv[i]).append("\",\"value\":\"").append(kv[i + 1]).append("\"}");
		}
		return b.append("]").toString();
	}

	static String sec(String... kv) {
		return "{\"sections\":[],\"fields\":" + fields(kv) + "}";
	}

	/**
	 * An empty fields string becomes "[]"; e.g. form("", sec("a","1")) gives
	 * {"sections":[{"sections":[],"fields":[{"text":"a","value":"1"}]}],"fields":[]}.
	 */
	static String form(String fields, String... sections) {
		return "{\"sections\":[" + String.join(",", sections) + "],\"fields\":" + (fields.isEmpty() ? "[]" : fields) + "}";
	}

	/** The texts of each shown row (headers and footers included), joined by spaces. */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// A list with no adapter, or one that is not visible, yields no rows; noOrders relies on
		// this.
		for (int i = 0; a != null && lv.getVisibility() == View.VISIBLE && i < a.getCount(); i++) {
			String row = String.join(" ", texts(a.getView(i, null, lv)));
			// Rows with no text are dropped, so indexes into this list can differ from adapter
			// positions.
			if (!row.isEmpty()) {
				out.add(row);
			}
		}
		return out;
	}

	/** Waits until the list shows at least n data rows (besides headers and footers); the list's own count moves only when the main thread has taken the new rows. */
	static void waitRows(ListView lv, int n) throws Exception {
		waitUntil(() -> lv.getAdapter() != null && lv.getVisibility() == View.VISIBLE
				&& lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() >= n);
	}

	static void click(ListView lv, int position) {
		// The row view comes fresh from the adapter, so rows that are not laid out can still be
		// clicked.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
	}

	static void pullDown(View pull) {
		// Down near the top, then a long drag down to y=1500.
		drag(pull, 10, 40, 1500);
	}

	static void pullUp(View pull) {
		// Down low, then a drag up to the top edge.
		drag(pull, 1500, 1470, 0);
	}

	/** A finger down at y0, moved through y1 to y2 and lifted there; then the reload's delay passes. */
	static void drag(View v, int y0, int y1, int y2) {
		long t = SystemClock.uptimeMillis();
		// y2 appears twice: the second move and the lift both happen there.
		int[] ys = {y0, y1, y2, y2};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			// All events share the down time t, are 20 ms apart, and use a fixed x of 50.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		// Lets the view's reload delay pass on the looper.
		idle(1100);
	}
}
