/*
 * Robolectric tests that walk the hospital information screens. Each test starts a local page
 * server, seeds the sample data and opens the signed-in home page. It then clicks the header's
 * hospital button and opens list rows, each of which starts a WebActivity. The helpers chain
 * home(), hospitalList(), openRow() and load(), and each step takes the activity started by the
 * step before it. Robolectric's WebView only records the address it is asked to load, so load()
 * replays the client's start and finish callbacks itself. The server is stopped in finally, so a
 * failed assertion does not leave it running.
 */
package com.zaltavex.android;

import static com.zaltavex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.test.TestData;
import com.zaltavex.stub.HospitalServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HospitalTest {

	/**
	 * Prefix of every expected page address; a row's page is this plus its page name plus ".html".
	 */
	private static final String PAGES = "http://203.0.113.10:9010/smart-knowledge/hospital/";

	/** Hospital pages: the home header opens the hospital list; each row opens its page, which the stand-in serves. */
	@Test
	public void hospitalInfoPages() throws Exception {
		HospitalServer server = startServer();
		try {
			// Data is seeded before home is launched, because the list rows are built from the
			// stored profile.
			new TestData(RuntimeEnvironment.getApplication()).setData();
			HospitalActivity list = hospitalList(home());
			// The back button's text, then each row's title followed by its value; the third value
			// is an address line, yet its page is named "traffic", so page names do not come from
			// row text.
			assertEquals(Arrays.asList("返回", "医院介绍", "示例医院", "科室简介", "产科", "交通概况", "示例省示例市示例路1号"), texts(list));
			String[][] rows = { { "医院简介", "示例医院" }, { "科室简介", "产科" }, { "交通概况", "traffic" } };
			WebActivity[] pages = new WebActivity[rows.length];
			for (int row = 0; row < rows.length; row++) {
				// All rows are opened from the same list activity, which stays in place after
				// starting each page.
				pages[row] = openRow(list, row);
				assertEquals(rows[row][0], ((TextView) pages[row].findViewById(R.id.title)).getText().toString());
				assertEquals(PAGES + rows[row][1] + ".html", load(pages[row]));
			}
			// Real time passes first and then the main looper runs, so results that arrive off the
			// main thread are applied before visibility is checked.
			Thread.sleep(1000);
			idle(100);
			for (WebActivity page : pages) {
				// An empty set of shown no-record views means every page was found on the server.
				assertTrue(shown(page.getWindow().getDecorView(), R.id.norecord).isEmpty());
				assertEquals(View.VISIBLE, page.findViewById(R.id.web).getVisibility());
			}
		} finally {
			server.stop();
		}
	}

	/** Hospital pages: a department with no page on the server shows the no-record text instead of the page. */
	@Test
	public void departmentWithoutPage() throws Exception {
		HospitalServer server = startServer();
		try {
			Context app = RuntimeEnvironment.getApplication();
			new TestData(app).setData();
			SQLHandle store = new SQLHandle(app);
			// Takes the first stored record of function id 10000 for uid 1000; get(0) throws if
			// seeding stored none.
			IhealthData profile = store.getDataByFunctionId(10000, 1000, "").get(0);
			profile.setDateTime("1500000000000");
			// Renaming the department in the record's JSON makes row 1 ask for 眼科.html, a page the
			// server does not have.
			profile.setGson(profile.getGson().replace("产科", "眼科"));
			store.insertData(profile);
			store.close();
			final WebActivity page = openRow(hospitalList(home()), 1);
			assertEquals(PAGES + "眼科.html", load(page));
			// The no-record text appears only after the failed fetch is handled, so the test polls
			// instead of checking once.
			waitUntil(() -> page.findViewById(R.id.norecord).getVisibility() == View.VISIBLE);
			assertEquals("暂无眼科科室的信息！", ((TextView) page.findViewById(R.id.norecord)).getText().toString());
			assertEquals(View.GONE, page.findViewById(R.id.web).getVisibility());
		} finally {
			server.stop();
		}
	}

	/** Hospital pages: the doctor page loads the doctor's address and hides its progress bar when loaded. */
	@Test
	public void doctorPage() throws Exception {
		// The doctor page is launched directly with an intent, not through the hospital list.
		Intent intent = new Intent().putExtra("userid", 1000).putExtra("user", "张三");
		DoctorDetailActivity page = launch(DoctorDetailActivity.class, intent);
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://192.168.0.139:8000/smart-kownledge/hospital/doctor.html", shadowOf(web).getLastLoadedUrl());
		// The progress bar is expected to be gone only after the replayed finish callback.
		pageLoad(web);
		assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());
	}

	/** The home page of the signed-in user, its header loaded. */
	static IhealthFragmentActivity home() throws Exception {
		// The sign-in flag is stored before launch, so the home screen starts in the signed-in
		// state.
		IhealthSharePreference.putBooleanData(RuntimeEnvironment.getApplication(), "islogin", true);
		final IhealthFragmentActivity home = launch(IhealthFragmentActivity.class, new Intent());
		// A non-empty name in the center header is taken as the sign that the header has loaded.
		waitUntil(() -> ((TextView) home.findViewById(IhealthFragmentActivity.centerId).findViewById(R.id.name)).getText().length() > 0);
		return home;
	}

	/**
	 * The list adapter fills after the click, hence the short idle before the list is returned.
	 */
	private static HospitalActivity hospitalList(IhealthFragmentActivity home) throws Exception {
		home.findViewById(R.id.hosptial_msg).performClick();
		HospitalActivity list = next(home);
		idle(100);
		return list;
	}

	private static WebActivity openRow(HospitalActivity list, int row) throws Exception {
		ListView rows = (ListView) list.findViewById(R.id.hospital_list);
		// getChildAt(row) needs the row to be laid out; the row index is passed as both position
		// and id.
		rows.performItemClick(rows.getChildAt(row), row, row);
		return next(list);
	}

	/** The address the page loads; then runs the page's load callbacks as a WebView would. */
	private static String load(WebActivity page) {
		return pageLoad((WebView) page.findViewById(R.id.web));
	}

	/**
	 * The address is read before the callbacks run, so a load started inside a callback does not
	 * change the returned value.
	 */
	private static String pageLoad(WebView web) {
		String url = shadowOf(web).getLastLoadedUrl();
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
		return url;
	}
}
