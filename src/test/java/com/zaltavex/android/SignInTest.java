/*
 * Exercises the splash and the sign-in form in the home screen's left panel under Robolectric.
 * Statics are reset before each test, but a test starts its HospitalServer only when it needs one,
 * so some checks run with nothing listening, and stop() shuts the server only if one is set. A
 * successful sign-in starts UserLoginService: the tests take the started intent, run the service
 * with runService, and then expect the home screen to be started again for the user. Where reset()
 * is called midway it acts as a restart, launching the splash again with the preferences saved by
 * the first half.
 */
package com.zaltavex.android;

import static com.zaltavex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zaltavex.android.base.C;
import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.service.UserLoginService;
import com.zaltavex.stub.HospitalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private HospitalServer server;

	@Before
	public void reset() {
		resetStatics();
	}

	@After
	public void stop() {
		// The field is null when the test never started a server or has already stopped it itself.
		if (server != null) {
			server.stop();
		}
	}

	// Start: the splash seeds the sample patient, checks the version and opens welcome, later the home page.
	@Test
	public void startSeedsSampleAndOpensWelcomeThenHome() throws Exception {
		server = startServer();
		Activity splash = launch(SplashActivity.class, new Intent());
		// The sleep lets the server's version answer arrive before the looper is advanced past the
		// splash's wait; at the current version no dialog shows.
		Thread.sleep(1000);
		idle(3500);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(next(splash) instanceof WelcomeActivity);
		// After this first start, the store holds one record of type 10000 for uid 1000.
		SQLHandle db = new SQLHandle(RuntimeEnvironment.getApplication());
		assertEquals(1, db.getDataByFunctionId(10000, 1000, "").size());
		db.close();

		// On the second launch, with a newer version, the dialog appears and the splash then leads
		// to the home screen.
		server.setVersion("1.2.0");
		splash = launch(SplashActivity.class, new Intent());
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本，是否更新？"));
		idle(3500);
		assertTrue(next(splash) instanceof IhealthFragmentActivity);

		// a version answer that comes after the splash has closed shows no dialog
		server.setVersion("1.2.1");
		server.hold();
		launch(SplashActivity.class, new Intent());
		idle(3500);
		server.release();
		// Waiting for C.NewVersion proves the late answer was handled, so the dialog check cannot
		// pass merely because nothing had arrived yet.
		waitUntil(() -> "1.2.1".equals(C.NewVersion));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	// Sign-in: sign-in with a 10-digit number starts the sync and reopens home for the user; remembered at next start.
	@Test
	public void signInStartsSyncAndReopensHomeForUser() throws Exception {
		server = startServer();
		IhealthFragmentActivity home = launch(IhealthFragmentActivity.class, new Intent());
		((CheckBox) home.leftFragment.getView().findViewById(R.id.rememberpw)).setChecked(true);
		signIn(home, "0000245457", "123456", false);
		// The service is started only after the server accepts. At that point uid is set and the
		// loading toast shows, but home has not been started again yet.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		assertEquals("1000", C.uid);
		assertEquals("正在拼命加载中", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).peekNextStartedActivity());
		// Running the service is what leads to home being started again with the userid extra.
		runService();
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		IhealthFragmentActivity again = next(home);
		assertEquals("1000", again.getIntent().getStringExtra("userid"));
		idle(500);
		// Synced data shows on the new screen; the message prints every text found, so a failure
		// shows what was there instead.
		assertTrue(texts(again).toString(), texts(again).contains("￥79.5"));
		assertFalse(loadDialogShown());

		// Acts as a restart: the splash must fill the form from what the sign-in saved.
		reset();
		IhealthSharePreference.putBooleanData(home, "nofirst", true);
		Activity splash = launch(SplashActivity.class, new Intent());
		idle(3500);
		View form = ((IhealthFragmentActivity) next(splash)).leftFragment.getView();
		assertEquals("0000245457", ((EditText) form.findViewById(R.id.username)).getText().toString());
		assertEquals("123456", ((EditText) form.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) form.findViewById(R.id.rememberpw)).isChecked());
		assertFalse(((CheckBox) form.findViewById(R.id.autologin)).isChecked());
	}

	// Sign-in: empty fields, wrong password and an unreachable server each give their message.
	@Test
	public void signInErrors() throws Exception {
		// No server has been started yet, so empty fields are refused locally and the full entry
		// then fails to connect.
		IhealthFragmentActivity home = launch(IhealthFragmentActivity.class, new Intent());
		signIn(home, "", "123456", false);
		idle(100);
		assertEquals("请输入您的住院号！", ShadowToast.getTextOfLatestToast());
		signIn(home, "0000245457", "", false);
		idle(100);
		assertEquals("请输入您的密码！", ShadowToast.getTextOfLatestToast());
		assertFalse(loadDialogShown());

		signIn(home, "0000245457", "123456", false);
		waitUntil(() -> "服务器连接不上！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loadDialogShown());

		server = startServer();
		// A wrong password starts neither the service nor a new screen.
		signIn(home, "0000245457", "654321", false);
		waitUntil(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loadDialogShown());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertNull(shadowOf(home).peekNextStartedActivity());

		// with neither box ticked no password is kept; a sync that fails still ends the loading
		signIn(home, "0000245457", "123456", false);
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		assertFalse(home.getSharedPreferences(IhealthConfig.SHAREPREFERENCE_SETTING, 0).getAll().containsValue("123456"));
		// The field is cleared after stopping so that stop() does not shut the same server again,
		// and the service's sync runs with nothing listening.
		server.stop();
		server = null;
		runService();
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertFalse(loadDialogShown());
	}

	// Auto sign-in: after a sign-in with auto sign-in ticked (a 7-digit number), the next start signs in from the splash.
	@Test
	public void autoSignInAtNextStart() throws Exception {
		server = startServer();
		IhealthFragmentActivity home = launch(IhealthFragmentActivity.class, new Intent());
		signIn(home, "1245458", "654321", true);
		// getNextStartedService takes this intent, so the later wait sees only the service that
		// the splash starts.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
		assertEquals("1001", C.uid);

		reset();
		IhealthSharePreference.putBooleanData(home, "nofirst", true);
		Activity splash = launch(SplashActivity.class, new Intent());
		// The sleep and idle let the splash's requests and its wait run; auto sign-in then starts
		// the service again for the same uid.
		Thread.sleep(500);
		idle(3500);
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		assertEquals("1001", C.uid);
		runService();
		// The home screen is started from the splash and carries the userid.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity next = next(splash);
		assertTrue(next instanceof IhealthFragmentActivity);
		assertEquals("1001", next.getIntent().getStringExtra("userid"));
	}

	/**
	 * Sets auto sign-in from the argument on every call and never touches remember-password.
	 */
	private static void signIn(IhealthFragmentActivity home, String number, String password, boolean auto) {
		View left = home.leftFragment.getView();
		((EditText) left.findViewById(R.id.username)).setText(number);
		((EditText) left.findViewById(R.id.password)).setText(password);
		((CheckBox) left.findViewById(R.id.autologin)).setChecked(auto);
		left.findViewById(R.id.login).performClick();
	}

	/**
	 * Takes the next started service, checks that it is UserLoginService, then creates the service
	 * and delivers one start command with that intent.
	 */
	private static void runService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UserLoginService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(UserLoginService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Counts only a showing dialog whose view contains the loading text, so an older closed dialog
	 * or a different one does not count.
	 */
	private static boolean loadDialogShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("数据正在努力加载中...");
	}
}
