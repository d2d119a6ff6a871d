package com.zaltavex.android;

import static com.zaltavex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltavex.android.base.C;
import com.zaltavex.android.data.IhealthShare;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.service.SaveMessage;
import com.zaltavex.android.service.UserLoginService;
import com.zaltavex.android.test.TestData;
import com.zaltavex.stub.HospitalServer;

import java.util.List;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * Created in reset and stopped in stop, once for each test, so the sockets it listens on are
	 * free again for the next test.
	 */
	private HospitalServer server;

	@Before
	public void reset() {
		// Cleared before signing in, so a token or uid left by an earlier test in the same JVM
		// cannot stand in for this test's login.
		resetStatics();
		server = startServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	// Message sync: the sync stores the user's messages, keeps the newest time, asks only for newer ones, and they show:
	// on the home page, its orders and messages, the schedule's day, the fee filter's 全部 and the account's follows.
	@Test
	public void syncStoresRecordsPerUserAndShowsThem() throws Exception {
		new TestData(RuntimeEnvironment.getApplication()).setData();
		IhealthFragmentActivity home = signIn("0000245457", "123456");
		ServiceController<UserLoginService> service = runService();
		// The stored time for user 1000 is the newest createDateTime among the received messages;
		// a later sync sends it as the "since" number in the messages path.
		assertEquals("1400396400000", IhealthShare.getStringData(home, "1000", "updatetime"));
		SQLHandle db = new SQLHandle(home);
		// One row each for function 10200, for 10100 on the day 2014-05-18, and for 10300 found by
		// its report name.
		assertEquals(1, db.getDataByFunctionId(10200, 1000, "").size());
		assertEquals(1, db.getDataByFunctionId(10100, 1000, "2014-05-18").size());
		assertEquals(1, db.getDataByReportName(10300, 1000, "20140518G0030022").size());

		// The flag is cleared and a second start command (start id 2) is sent, so waitUntil only
		// returns once this second sync has finished.
		C.loadMessage = false;
		service.startCommand(0, 2);
		waitUntil(() -> C.loadMessage);
		assertEquals(1, db.getDataByFunctionId(10200, 1000, "").size());
		db.close();

		// The home page starts another screen after the sync; next opens that started screen so
		// its tiles can be read.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Activity again = next(home);
		// Lets the screen's delayed updates on the main looper run before its texts are read.
		idle(500);
		assertTrue(texts(again).contains("￥79.5"));
		// texts gives the count badge before the label, because a view's own text comes before its
		// children's.
		assertEquals(Arrays.asList("1", "医嘱"), texts(again.findViewById(R.id.diagnosis)));
		assertEquals(Arrays.asList("1", "消息"), texts(again.findViewById(R.id.message)));
		again.findViewById(R.id.diagnosis).performClick();
		Activity orders = next(again);
		assertEquals(1000, orders.getIntent().getIntExtra("userid", 0));
		// The orders may arrive through a background load, so the test idles first and then polls
		// for the text rather than checking at once.
		idle(1000);
		waitUntil(() -> texts(orders).contains("普食"));
		again.findViewById(R.id.message).performClick();
		Activity messages = next(again);
		idle(1000);
		waitUntil(() -> texts(messages).contains("明天上午八点前请空腹抽血。"));

		again.findViewById(R.id.enterhospital).performClick();
		ExpandableListView days = (ExpandableListView) next(again).findViewById(R.id.enter_explist);
		// The schedule has two day groups; group 1 holds the new-order row with its count and the
		// medicine reminder.
		assertEquals(2, days.getExpandableListAdapter().getGroupCount());
		assertTrue(ScheduleTest.rows(days, 1).containsAll(Arrays.asList(Arrays.asList("用药提醒"), Arrays.asList("新开医嘱", "1"))));

		Activity filter = launch(FeeSelectActivity.class, new Intent().putExtra("userid", 1000));
		// Choice 0 is the filter's 全部 option; it sets the start date to the earliest stored fee
		// day, 2014-05-17.
		FeeTest.choose(filter, 0);
		assertEquals("2014-05-17", ((TextView) filter.findViewById(R.id.starttime)).getText().toString());
		filter.findViewById(R.id.submitayout).performClick();
		Activity history = next(filter);
		idle(1100);
		// The history lists the fee days newest first.
		assertEquals(Arrays.asList("2014-05-18", "2014-05-17"), FeeTest.dates((ListView) history.findViewById(R.id.feelist)));

		Activity account = launch(AccountActivity.class, new Intent());
		assertEquals(Arrays.asList("李华", "王强"), texts(account.findViewById(R.id.account_gridview)));
	}

	// Message sync: each message of a batch is stored with its own type (no type: 5409), and one lacking its form is
	// skipped without losing the ones after it.
	@Test
	public void batchStoresEachMessageOnItsOwn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// SaveMessage is called directly, without a login, so the user id is put into the
		// preferences first; the rows are looked up below under that same id, 1000.
		IhealthSharePreference.putStringData(app, "userid", "1000");
		// The four messages are: 10200 with its form; one with a null functionId, expected to be
		// stored as 5409; 5401 with no smartData; and 5402 after it, which must still be stored.
		new SaveMessage(app).saveMessage("{messages:[{createDateTime:'1400389200000',functionId:'10200',smartData:'{}'},"
				+ "{createDateTime:'1400389100000',functionId:null,smartData:'{}'},{createDateTime:'1400389000000',functionId:'5401'},"
				+ "{createDateTime:'1400388900000',functionId:'5402',smartData:'{}'}]}");
		SQLHandle db = new SQLHandle(app);
		for (int type : new int[] { 10200, 5409, 5402 }) {
			assertEquals(1, db.getDataByFunctionId(type, 1000, "").size());
		}
		// The message that lacks smartData leaves no row, but because of the loop above it did not
		// stop the 5402 message behind it.
		assertEquals(0, db.getDataByFunctionId(5401, 1000, "").size());
		db.close();
	}

	// Push: each pushed line after the token login shows a "新消息" notification that opens the home page; "true" shows none.
	@Test
	public void pushShowsNotification() throws Exception {
		signIn("0001245458", "654321");
		runService();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 2);
		server.push("1001", "true");
		server.push("1001", "您有新的医嘱");
		// The "true" line raises none, so two pushes take the count from 2 to 3, not to 4.
		waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 3);
		// Waits a little longer and checks the count again, so that a notification arriving late
		// for "true" would fail the assertion below.
		Thread.sleep(300);
		idle(100);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(3, all.size());
		Notification n = all.get(2);
		assertEquals("新消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(IhealthFragmentActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * Fills in the left fragment's login form and clicks login, then returns once the login has
	 * started a service.
	 */
	private static IhealthFragmentActivity signIn(String number, String password) throws Exception {
		IhealthFragmentActivity home = launch(IhealthFragmentActivity.class, new Intent());
		View left = home.leftFragment.getView();
		((EditText) left.findViewById(R.id.username)).setText(number);
		((EditText) left.findViewById(R.id.password)).setText(password);
		left.findViewById(R.id.login).performClick();
		// Only peeks, so the intent stays recorded and runService can still take it.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		return home;
	}

	/**
	 * Builds UserLoginService from the intent the login recorded and starts it with start id 1. It
	 * blocks until C.loadMessage is true, and the returned controller lets a test send further
	 * start commands.
	 */
	private static ServiceController<UserLoginService> runService() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<UserLoginService> c = Robolectric.buildService(UserLoginService.class, intent).create().startCommand(0, 1);
		waitUntil(() -> C.loadMessage);
		return c;
	}
}
