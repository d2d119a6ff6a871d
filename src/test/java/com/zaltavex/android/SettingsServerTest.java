/*
 * Drives the settings screens under Robolectric against a HospitalServer that is started fresh
 * before each test and stopped after it, covering password change, feedback, the update check and
 * the update download. signedInHome signs in without the form by fetching a token and writing C
 * and the preferences. settings opens the settings screen from the home screen's left panel, and
 * the other helpers fill forms, wait for toasts and read the download notification. Much of what
 * the tests check lives in static C fields and shared preferences, so every test starts with
 * resetStatics and a new server.
 */
package com.zaltavex.android;

import static com.zaltavex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltavex.android.base.C;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.service.DownloadUpdateService;
import com.zaltavex.android.test.TestData;
import com.zaltavex.android.util.HttpHelper;
import com.zaltavex.stub.HospitalServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.springframework.security.authentication.encoding.Md5PasswordEncoder;

/** Jobs 19 (server half: change password, feedback, update check) and 20 (update download). */
@RunWith(RobolectricTestRunner.class)
public class SettingsServerTest {
	/**
	 * Login sent to the token endpoint by token(); after the password change the test shows this
	 * login accepts only the new password.
	 */
	private static final String LOGIN = "0010010000245457";
	/**
	 * Replaced by a new instance in updateCheckFromSettings, so stop() after each test acts on
	 * whichever server is current.
	 */
	private HospitalServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// Runs before anything is launched, because the tests read C fields directly and values
		// from an earlier test would change what they see.
		resetStatics();
		server = startServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Settings: change password; the old password is refused afterwards. */
	@Test
	public void changePassword() throws Exception {
		// Signs in through the token endpoint rather than the form, so the home screen opens
		// already signed in.
		IhealthFragmentActivity home = signedInHome();
		MoreDetailActivity more = settings(home);
		more.findViewById(R.id.changepw).performClick();
		ChangePasswordActivity screen = next(more);

		// A five-character new password is refused before any request, so the toast is read at
		// once without waiting.
		submit(screen, "123456", "abc12", "abc12");
		assertEquals("密码长度最少为6位！", ShadowToast.getTextOfLatestToast());
		// The length is right but the confirmation differs in its last letter; this is also
		// refused without a request.
		submit(screen, "123456", "abcdef", "abcdeg");
		assertEquals("确认密码和新密码不统一！", ShadowToast.getTextOfLatestToast());
		// A wrong old password does reach the server, so the test waits for the toast, then checks
		// that the screen stays open and the stored password is unchanged.
		submit(screen, "000000", "abcdef", "abcdef");
		waitForToast("原密码错误");
		assertFalse(screen.isFinishing());
		assertEquals("123456", server.passwordOf("1000"));

		// With a valid change, the screen finishes only after the server answers, and the server
		// then holds the new password.
		submit(screen, "123456", "abcdef", "abcdef");
		waitUntil(screen::isFinishing);
		assertEquals("abcdef", server.passwordOf("1000"));
		// A successful change signs the user out: every screen in the chain closes, islogin is
		// cleared and the token becomes empty.
		assertTrue(more.isFinishing() && home.isFinishing());
		assertFalse(IhealthSharePreference.getBooleanData(app, "islogin"));
		assertEquals("", C.access_token);

		// The screen started by the password screen is a new home screen, and it shows the success
		// dialog.
		IhealthFragmentActivity again = next(screen);
		// Gives the new home screen time to show its dialog before the latest dialog is read.
		idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("修改密码成功，请重新登录！"));
		dialog.findViewById(R.id.dialog_sure).performClick();
		// After the dialog is dismissed, the idle lets the left panel settle before its sign-in
		// form is filled.
		idle(1000);
		// Signing in through the form with the old password must fail and leave islogin false,
		// while the token endpoint accepts the new password.
		View left = again.findViewById(IhealthFragmentActivity.leftId);
		((EditText) left.findViewById(R.id.username)).setText("245457");
		((EditText) left.findViewById(R.id.password)).setText("123456");
		left.findViewById(R.id.login).performClick();
		waitForToast("用户名或密码错误！");
		assertFalse(IhealthSharePreference.getBooleanData(app, "islogin"));
		assertTrue(token(LOGIN, "abcdef").has("access_token"));
	}

	/** Settings: signed out, no password change and no feedback; signed in, the stand-in keeps the text; server down. */
	@Test
	public void feedback() throws Exception {
		// Home is launched without signedInHome, so there is no token and islogin is not set, and
		// both settings rows must refuse.
		MoreDetailActivity more = settings(launch(IhealthFragmentActivity.class, new Intent()));
		more.findViewById(R.id.changepw).performClick();
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
		// The password row only shows a toast and starts no screen.
		assertNull(shadowOf(more).getNextStartedActivity());
		// The feedback screen itself opens while signed out; only submitting is refused.
		more.findViewById(R.id.feeback).performClick();
		FeebackActivity screen = next(more);
		((EditText) screen.findViewById(R.id.textarea)).setText("病房很安静");
		screen.findViewById(R.id.commit).performClick();
		assertEquals("您还未登录！", ShadowToast.getTextOfLatestToast());

		// Signing in midway switches the same flow to the signed-in path.
		IhealthFragmentActivity home = signedInHome();
		screen = feedbackScreen(home);
		// Empty text is refused before any request is made.
		screen.findViewById(R.id.commit).performClick();
		assertEquals("请您留下宝贵意见再点击提交！", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.textarea)).setText("病房很安静");
		screen.findViewById(R.id.commit).performClick();
		// screen is assigned again further down, so the lambda needs this copy that never changes.
		FeebackActivity done = screen;
		waitUntil(done::isFinishing);
		// The server stores the text under the uid the user signed in as.
		assertEquals("病房很安静", server.feedbackOf("1000"));
		assertEquals("感谢您的宝贵意见！ 我们将及时做出处理！", ShadowToast.getTextOfLatestToast());

		screen = feedbackScreen(home);
		((EditText) screen.findViewById(R.id.textarea)).setText("再提一条");
		// The server is stopped after the form is filled, so only the submission meets the
		// failure, and the screen stays open for another try.
		server.stop();
		screen.findViewById(R.id.commit).performClick();
		waitForToast("服务器连接失败，请重新尝试！");
		assertFalse(screen.isFinishing());
	}

	/** Settings: the update row: server down, up to date, newer version (its dialog starts the download). */
	@Test
	public void updateCheckFromSettings() throws Exception {
		// With nofirst set, the splash leads to the home screen instead of the welcome pages.
		IhealthSharePreference.putBooleanData(app, "nofirst", true);
		SplashActivity splash = launch(SplashActivity.class, new Intent());
		// Waits until the splash's own version check has filled C.NewVersion, so its answer cannot
		// arrive later and show a dialog during the checks below; the idle then lets the splash
		// move on.
		waitUntil(() -> !"".equals(C.NewVersion));
		idle(3500);
		IhealthFragmentActivity home = next(splash);
		MoreDetailActivity more = settings(home);

		// With the server down, the row reports a connection failure; the new server is assigned
		// to the field so that stop() shuts it.
		server.stop();
		more.findViewById(R.id.update).performClick();
		waitForToast("服务器连接失败，请检查网络重新尝试！");
		server = startServer();
		more.findViewById(R.id.update).performClick();
		// When the version matches the server, the row shows a toast and no dialog.
		waitForToast("当前版本已是最新版本，无需更新！");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Settings is left right after the row is pressed, so the newer-version answer arrives
		// with the screen gone: C.NewVersion changes but no dialog appears.
		server.setVersion("1.2.0");
		more.findViewById(R.id.update).performClick();
		more.findViewById(R.id.backlayout).performClick();
		waitUntil(() -> "1.2.0".equals(C.NewVersion));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Reopened, the row now shows the dialog, and accepting it starts the download service
		// with the apk address in its url extra.
		more = settings(home);
		more.findViewById(R.id.update).performClick();
		Intent started = pressUpdate();
		assertEquals("http://203.0.113.10:9010/smd/apk/download/zsyy.apk", started.getStringExtra("url"));
	}

	/** Jobs 19-20: a newer version at the splash; the download shows progress, then opens the installer. */
	@Test
	public void updateFromSplashDownloadsAndInstalls() throws Exception {
		// Setting a newer version before launch makes the splash itself offer the update.
		server.setVersion("1.2.0");
		launch(SplashActivity.class, new Intent());
		Intent started = pressUpdate();

		// a restart after the system kills it gets this intent again, never null
		assertEquals(Service.START_REDELIVER_INTENT, Robolectric.buildService(DownloadUpdateService.class, started).create()
				.get().onStartCommand(started, 0, 1));
		// The service posts exactly one notification, whose ticker is the app name followed by a
		// suffix.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name) + "更新", n.tickerText.toString());
		// Runs main-looper tasks one at a time while the download proceeds, sleeping briefly
		// whenever the looper is idle, until the notification text reaches 100%.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 15000; !"已下载100%".equals(progress(nm).get(0));) {
			// Fails the test after 15 seconds instead of looping forever.
			assertTrue(System.currentTimeMillis() < end);
			if (main.isIdle()) {
				Thread.sleep(20);
			} else {
				main.runOneTask();
			}
		}
		// The bar value must agree with the text at 100.
		assertEquals("100", progress(nm).get(1));

		// When the download ends, the service starts a view intent for the package file it saved.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file is saved under zsyy on external storage and must match
		// stubs/server/update.apk.txt byte for byte.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "zsyy/zsyy.apk"), apk);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/update.apk.txt")), Files.readAllBytes(apk.toPath()));
		// The notification is removed once the installer is started.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	/**
	 * Seeds the sample records, fetches a token with the known password and writes C.access_token,
	 * C.uid and the islogin, uid and userid preferences, so the home screen launched at the end
	 * opens signed in.
	 */
	private IhealthFragmentActivity signedInHome() throws Exception {
		new TestData(app).setData();
		JSONObject answer = token(LOGIN, "123456");
		C.access_token = answer.getString("access_token");
		C.uid = answer.getString("uid");
		IhealthSharePreference.putBooleanData(app, "islogin", true);
		IhealthSharePreference.putStringData(app, "uid", C.uid);
		IhealthSharePreference.putStringData(app, "userid", C.uid);
		return launch(IhealthFragmentActivity.class, new Intent());
	}

	private FeebackActivity feedbackScreen(IhealthFragmentActivity home) throws Exception {
		MoreDetailActivity more = settings(home);
		more.findViewById(R.id.feeback).performClick();
		return next(more);
	}

	/**
	 * Settings is reached through the system-setting row in the home screen's left panel.
	 */
	private static MoreDetailActivity settings(IhealthFragmentActivity home) throws Exception {
		home.findViewById(IhealthFragmentActivity.leftId).findViewById(R.id.systemsetting).performClick();
		return next(home);
	}

	/**
	 * Posts a password-grant form: the password is MD5-encoded with the login as salt, and the
	 * JSON answer is returned whole so callers can test it for access_token.
	 */
	private static JSONObject token(String login, String password) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("username", login));
		form.add(new BasicNameValuePair("password", new Md5PasswordEncoder().encodePassword(password, login)));
		form.add(new BasicNameValuePair("grant_type", "password"));
		form.add(new BasicNameValuePair("scope", "read,write"));
		return new JSONObject(HttpHelper.invoke(C.getTokenUrl(), form));
	}

	/**
	 * Fills all three fields before clicking, so each call fully replaces the input of the
	 * previous attempt.
	 */
	private static void submit(ChangePasswordActivity screen, String old, String pw, String again) {
		((EditText) screen.findViewById(R.id.oldpw)).setText(old);
		((EditText) screen.findViewById(R.id.newpw)).setText(pw);
		((EditText) screen.findViewById(R.id.surepw)).setText(again);
		screen.findViewById(R.id.sure).performClick();
	}

	/**
	 * Used wherever the toast only comes after a server answer, so reading it at once could see an
	 * older toast.
	 */
	private static void waitForToast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the update dialog, checks it, presses its button and returns the service it started. */
	private Intent pressUpdate() throws Exception {
		// The dialog follows a network answer, so the test waits for it.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本，是否更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the button's click time to start the service; getNextStartedService then takes the
		// intent off Robolectric's list.
		idle(100);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadUpdateService.class.getName(), started.getComponent().getClassName());
		return started;
	}

	/** The progress text and bar value of the download notification. */
	private List<String> progress(NotificationManager nm) {
		// Inflates the notification's RemoteViews into a throwaway parent to read them; entry 0 is
		// the text and entry 1 the bar value as a string.
		View v = shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
		List<String> out = new ArrayList<String>();
		out.add(((TextView) v.findViewById(R.update_id.tvProcess)).getText().toString());
		out.add(String.valueOf(((ProgressBar) v.findViewById(R.update_id.pbDownload)).getProgress()));
		return out;
	}
}
