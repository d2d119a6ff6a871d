/*
 * Robolectric tests of the welcome pages, the home page, the side menus, the register form, health
 * info, and how the home page chooses which fee to show. Each test starts from reset static state.
 * Sign-in is stored as shared-preference keys, and records are built as IhealthData with a JSON
 * field list and written through SQLHandle. home() launches the home activity and waits until its
 * list shows the stored data. The other helpers then read the list rows, the end scales of the bar
 * animations, or the next started intent. Gestures are sent as MotionEvents dispatched straight to
 * the view.
 */
package com.zaltavex.android;

import static com.zaltavex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.view.SlidingMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Uses the same yyyy-MM-dd form as the record dates, so a fee saved under TODAY counts as
	 * today's.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());

	@Before
	public void reset() {
		// Clears the static state and the home instance, so one test's home activity cannot carry
		// over into the next test.
		resetStatics();
		IhealthFragmentActivity.instance = null;
	}

	/** Welcome: two welcome pages, dots follow the page, the button opens home, the next start skips them. */
	@Test
	public void welcomePages() throws Exception {
		Activity splash = launch(SplashActivity.class, new Intent());
		// The splash screen shows a toast first and waits 3000 ms before it moves on.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		idle(3000);
		WelcomeActivity welcome = next(splash);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpage);
		RadioGroup dots = (RadioGroup) welcome.findViewById(R.id.rgroup);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		// The dot ids are 0 and 1 in page order, so the checked id equals the page index.
		assertEquals(0, dots.getCheckedRadioButtonId());
		// A leftward drag from x 280 to x 40 turns to the second page.
		drag(pager, 280, 200, 40, 200);
		idle(1000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, dots.getCheckedRadioButtonId());
		// Only one visible view with the welcome id exists, and it is on the last page.
		List<View> button = shown(welcome.getWindow().getDecorView(), R.id.welcome);
		assertEquals(1, button.size());
		button.get(0).performClick();
		assertTrue(welcome.isFinishing());
		assertTrue(next(welcome) instanceof IhealthFragmentActivity);

		// Resets the toast so the wait that follows sees the new splash's toast, not the old one.
		ShadowToast.reset();
		Activity again = launch(SplashActivity.class, new Intent());
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		idle(3000);
		// On the second start the splash goes straight to home, skipping the welcome pages.
		assertEquals(IhealthFragmentActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** Home page: header, fee amounts with bars, list, buttons with badges, from the user's stored records. */
	@Test
	public void homePage() throws Exception {
		signIn();
		save(profile(1000, "王芳", "男", "三病区", "肝炎"),
				rec(1000, 10100, "2014-05-17", "", "advanceFee", "1000", "sumFee", "500", "insuranceFee", "200",
						"surplusFund", "500", "personalFee", "300", "fee", "120.5", "feeDate", "2014-05-17"));
		// Badge counts: a count of 2 appears among the button labels, and a count of 0 adds no
		// text.
		IhealthSharePreference.putStringData(ctx(), "advicenum", "2");
		IhealthSharePreference.putStringData(ctx(), "messagenum", "0");
		IhealthFragmentActivity home = home();
		View v = home.getWindow().getDecorView();
		// The first 13 texts are the header and the fee amounts. The age comes from the record,
		// and the enter time is shown as its date only.
		assertEquals(Arrays.asList("王芳", "45岁", "0000245457", "2014-05-15", "示例医院", "三病区", "外科", "12床",
				"￥1000", "￥500", "￥200", "￥500", "￥300"), texts(v).subList(0, 13));
		// The gender 男 selects the man drawable.
		assertEquals(R.drawable.man, shadowOf(((ImageView) v.findViewById(R.id.gander)).getBackground()).getCreatedFromResId());
		// In this data each expected scale is the amount divided by 20: 1000 gives 50, 500 gives
		// 25, 200 gives 10 and 300 gives 15.
		assertEquals(50f, bar(v, R.id.advancefee_color), 0.01f);
		assertEquals(25f, bar(v, R.id.payfee_color), 0.01f);
		assertEquals(10f, bar(v, R.id.refundfee_color), 0.01f);
		assertEquals(15f, bar(v, R.id.personfee_color), 0.01f);
		// The fee row uses its date as the label because the record is not today's. The total row
		// spans the enter date to the latest fee date.
		assertEquals(Arrays.asList(Arrays.asList("健康信息", "肝炎"), Arrays.asList("2014-05-17费用", "2014-05-17", "￥120.5"),
				Arrays.asList("总费用", "2014-05-15~2014-05-17", "￥500")), rows(home));
		int[] buttons = { R.id.enterhospital, R.id.diagnosis, R.id.check, R.id.message };
		List<String> labels = new ArrayList<String>();
		int[] at = new int[2];
		for (int id : buttons) {
			labels.addAll(texts(v.findViewById(id)));
			v.findViewById(id).getLocationOnScreen(at);
			// Each button must end within the decor height, leaving room for the list above.
			assertTrue("button on the screen", at[1] + v.findViewById(id).getHeight() <= v.getHeight());
		}
		assertTrue("room for the list", v.findViewById(R.id.list).getHeight() > 0);
		assertEquals(Arrays.asList("日程", "2", "医嘱", "检验", "消息"), labels);
		Class<?>[] opens = { EnterHospitalActivity.class, DocListDetailActivity.class, CheckDocListActivity.class,
				InfoDetailActivity.class };
		for (int i = 0; i < 4; i++) {
			v.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(opens[i].getName(), started.getComponent().getClassName());
			// The message button (index 3) is not checked for a userid extra.
			if (i != 3) {
				assertEquals(1000, started.getIntExtra("userid", 0));
			}
		}
	}

	/** Home page, signed out: the dialog offers to sign in and opens the left menu; after a password change it says so. */
	@Test
	public void signedOutDialog() throws Exception {
		// Stores the test data without signing in, so home opens with the sign-in dialog.
		new com.zaltavex.android.test.TestData(ctx()).setData();
		IhealthFragmentActivity home = home();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("您还未登录，请先登录！"));
		assertTrue(dialog.findViewById(R.id.dialog_cancel).isShown());
		assertTrue(texts(home).contains("模拟"));
		assertFalse(home.getIsLeftShow());
		// Confirming closes the dialog and opens the left menu, where the register button shows.
		dialog.findViewById(R.id.dialog_sure).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(home.getIsLeftShow());
		assertTrue(home.findViewById(R.id.register).isShown());

		// The extra base 1 makes the dialog report a password change, and this dialog has no
		// cancel button.
		Intent changed = new Intent().putExtra("userid", "1000").putExtra("base", 1);
		home(changed);
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(dialog, second);
		assertTrue(texts(second.getWindow().getDecorView()).contains("修改密码成功，请重新登录！"));
		assertFalse(second.findViewById(R.id.dialog_cancel).isShown());
	}

	/** Side menus: a drag opens and closes the left menu, home clicks are ignored while open, showLeft/showRight toggle. */
	@Test
	public void sideMenus() throws Exception {
		signIn();
		new com.zaltavex.android.test.TestData(ctx()).setData();
		IhealthFragmentActivity home = home();
		SlidingMenu menu = (SlidingMenu) home.findViewById(R.id.slidingmenu);
		View left = home.findViewById(IhealthFragmentActivity.leftId);
		View center = home.findViewById(IhealthFragmentActivity.centerId);
		int w = menu.getWidth();
		assertTrue(w > 0);
		assertEquals(View.INVISIBLE, left.getVisibility());
		// A rightward drag across the menu opens the left side. The centre then slides by nine
		// tenths of the width, within 1 pixel.
		drag(menu, 20, 40, w - 20, 40);
		assertTrue(home.getIsLeftShow());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(w * 9 / 10, center.getTranslationX(), 1);
		assertTrue(texts(left).containsAll(Arrays.asList("模拟", "0000245457")));

		// While the left menu is open, taps on the home buttons and the list start no activity.
		home.findViewById(R.id.enterhospital).performClick();
		home.findViewById(R.id.hosptial_msg).performClick();
		ListView list = (ListView) home.findViewById(R.id.list);
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(home).getNextStartedActivity());

		// A leftward drag closes the menu, and home clicks work again.
		drag(menu, w - 10, 40, 30, 40);
		assertFalse(home.getIsLeftShow());
		assertEquals(0, center.getTranslationX(), 0);
		assertEquals(View.INVISIBLE, left.getVisibility());
		home.findViewById(R.id.enterhospital).performClick();
		assertNotNull(shadowOf(home).getNextStartedActivity());

		// showLeft toggles: the first call opens and the second call closes.
		home.showLeft();
		assertTrue(home.getIsLeftShow());
		home.showLeft();
		assertFalse(home.getIsLeftShow());
		// showRight mirrors showLeft, moving the centre the same distance in the other direction.
		home.showRight();
		assertEquals(View.VISIBLE, home.findViewById(IhealthFragmentActivity.rightId).getVisibility());
		assertEquals(-(w * 9 / 10), center.getTranslationX(), 1);
		home.showRight();
		assertEquals(View.INVISIBLE, home.findViewById(IhealthFragmentActivity.rightId).getVisibility());
		assertEquals(0, center.getTranslationX(), 0);
	}

	/** Side menus rules: only a rightward horizontal drag opens; a tap on the uncovered centre closes; no drag while the right menu shows. */
	@Test
	public void dragRules() throws Exception {
		signIn();
		IhealthFragmentActivity home = home();
		SlidingMenu menu = (SlidingMenu) home.findViewById(R.id.slidingmenu);
		int w = menu.getWidth();
		// A leftward drag does not open the left menu.
		drag(menu, w - 20, 40, 20, 40);
		assertFalse(home.getIsLeftShow());
		// A drag that is mostly vertical (dy 360 against dx 40) does not open it either.
		drag(menu, 20, 40, 60, 400);
		assertFalse(home.getIsLeftShow());
		drag(menu, 20, 40, w - 20, 40);
		assertTrue(home.getIsLeftShow());
		// A tap with no movement at x w-5 falls on the part of the centre still shown. It closes
		// the menu and opens nothing.
		drag(menu, w - 5, 300, w - 5, 300);
		assertFalse(home.getIsLeftShow());
		assertNull(shadowOf(home).getNextStartedActivity());
		home.showRight();
		View right = home.findViewById(IhealthFragmentActivity.rightId);
		assertEquals(View.VISIBLE, right.getVisibility());
		// While the right menu shows, a rightward drag hides the right menu instead of opening the
		// left one.
		drag(menu, 5, 40, w - 20, 40);
		assertFalse(home.getIsLeftShow());
		assertEquals(View.INVISIBLE, right.getVisibility());
	}

	/** Register form: the left menu's register button opens the form; cancel and back close it. */
	@Test
	public void registerForm() throws Exception {
		// Not signed in here; the register button is reached through showLeft.
		IhealthFragmentActivity home = home();
		home.showLeft();
		home.findViewById(R.id.register).performClick();
		LoginActivity form = next(home);
		for (int id : new int[] { R.id.username, R.id.password, R.id.repwd }) {
			EditText field = (EditText) form.findViewById(id);
			assertTrue(field.isShown());
			field.setText("123");
		}
		form.findViewById(R.id.cancel).performClick();
		assertTrue(form.isFinishing());
		// Cancel finishes the form with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		home.findViewById(R.id.register).performClick();
		LoginActivity again = next(home);
		// The back key also finishes the form.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	/** Health info: the home list's health info row opens basic info and diagnosis; its five rows open screens showing the data. */
	@Test
	public void healthInfo() throws Exception {
		signIn();
		save(profile(1000, "王芳", "女", "三病区", "肝炎"));
		IhealthFragmentActivity home = home();
		((ListView) home.findViewById(R.id.list)).performItemClick(null, 0, 0);
		DiagnoseActivity info = next(home);
		assertEquals(1000, info.getIntent().getIntExtra("userid", 0));
		assertEquals(Arrays.asList("返回", "基本信息", "王芳", "女", "1980-03-04", "诊断", "肝炎", "过敏史", "遗传病史", "传染病史"),
				texts(info));

		int[] rowIds = { R.id.dia_base_layout, R.id.dia_diagnose_layout, R.id.dia_irr_layout, R.id.dia_inh_layout,
				R.id.dia_infect_layout };
		Class<?>[] opens = { AccountBaseMsgActivity.class, DiagnoseIntroActivity.class, IrritabilityActivity.class,
				InheritanceActivity.class, InfectActivity.class };
		String[][] shows = { { "王芳", "女", "1980-03-04", "60", "170", "A" }, { "肝炎" }, { "青霉素" }, { "高血压" },
				{ "乙肝" } };
		for (int i = 0; i < 5; i++) {
			info.findViewById(rowIds[i]).performClick();
			Activity screen = next(info);
			assertEquals(opens[i], screen.getClass());
			assertTrue(screen.getClass().getSimpleName() + texts(screen), texts(screen).containsAll(Arrays.asList(shows[i])));
		}
		// The intent's list holds the raw stored values in this order, including the full birthday
		// string. The screen itself shows the date only.
		assertEquals(Arrays.asList("王芳", "女", "1980-03-04 00:00:00.0", "A", "60", "170"),
				nextIntentList(info, R.id.dia_base_layout));
	}

	/** Home rules: today's fee is chosen, else the latest day; other users' records never show; no fees means no amounts or bars. */
	@Test
	public void feeChoice() throws Exception {
		signIn();
		// User 1000 has fees on two past days. Only user 1001 has a fee for today.
		save(profile(1000, "王芳", "女", "三病区", "肝炎"), fee(1000, "2014-05-16", "30"), fee(1000, "2014-05-18", "40"),
				fee(1001, TODAY, "99"), profile(1001, "李雷", "男", "一病区", "骨折"));
		IhealthFragmentActivity home = home();
		// With no fee today, user 1000's home shows the latest day (05-18), and user 1001's fee
		// for today is ignored.
		assertEquals(Arrays.asList("2014-05-18费用", "2014-05-18", "￥40"), rows(home).get(1));
		((ListView) home.findViewById(R.id.list)).performItemClick(null, 1, 1);
		Intent day = shadowOf(home).getNextStartedActivity();
		assertEquals(DayFeeDetailActivity.class.getName(), day.getComponent().getClassName());
		// The day screen receives the chosen date as its title extra.
		assertEquals("2014-05-18", day.getStringExtra("title"));
		assertFalse(texts(home).contains("李雷"));

		// Once user 1000 also has a fee today, the row switches to today's label and amount.
		save(fee(1000, TODAY, "50"));
		home = home();
		assertEquals(Arrays.asList("今日费用", TODAY, "￥50"), rows(home).get(1));

		// Switches to user 1001 and clears the stored records. The only record saved afterwards
		// has no fee fields and no diagnosis.
		IhealthSharePreference.putStringData(ctx(), "uid", "1001");
		SQLHandle h = new SQLHandle(ctx());
		h.clearData();
		h.close();
		save(rec(1001, 10000, "1", "", "name", "李雷", "inpNo", "1"));
		home = home();
		View v = home.getWindow().getDecorView();
		// With no fees, the amount text is empty, the bar has no animation, and the fee row still
		// carries today's label.
		assertEquals("", ((TextView) v.findViewById(R.id.advancefee)).getText().toString());
		assertNull(v.findViewById(R.id.advancefee_color).getAnimation());
		assertEquals(Arrays.asList("健康信息", "暂无诊断信息"), rows(home).get(0).subList(0, 2));
		assertEquals("今日费用", rows(home).get(1).get(0));
	}

	// ---- helpers

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Sets the three preference keys that mark user 1000 as signed in.
	 */
	static void signIn() {
		IhealthSharePreference.putBooleanData(ctx(), "islogin", true);
		IhealthSharePreference.putStringData(ctx(), "uid", "1000");
		IhealthSharePreference.putStringData(ctx(), "userid", "1000");
	}

	/** The home page once the fragment has loaded the stored records. */
	static IhealthFragmentActivity home() throws Exception {
		return home(new Intent());
	}

	/**
	 * The wait ends once the first row no longer shows 病毒性肝炎, the sign used here that the stored
	 * records have replaced what the list showed at first.
	 */
	private static IhealthFragmentActivity home(Intent intent) throws Exception {
		IhealthFragmentActivity home = launch(IhealthFragmentActivity.class, intent);
		waitUntil(() -> !rows(home).get(0).contains("病毒性肝炎"));
		idle(100);
		return home;
	}

	/** The texts of each row of the home list, as its adapter draws them. */
	private static List<List<String>> rows(Activity home) {
		// Each row is drawn fresh with a null convertView, so rows off the screen are included
		// too.
		ListView list = (ListView) home.findViewById(R.id.list);
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/** The horizontal scale a bar's animation ends at. */
	private static float bar(View root, int id) {
		// initialize gives the animation a size to work with. The call at time 0 starts it, and
		// the call at 10000 ms reads its end state. m[0] is the matrix's x-scale.
		Animation a = root.findViewById(id).getAnimation();
		a.initialize(10, 10, 10, 10);
		Transformation t = new Transformation();
		a.getTransformation(0, t);
		a.getTransformation(10000, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m[0];
	}

	/**
	 * Taps the row and returns the string list carried by the intent it starts.
	 */
	private static List<String> nextIntentList(Activity from, int row) {
		from.findViewById(row).performClick();
		return shadowOf(from).getNextStartedActivity().getStringArrayListExtra("list");
	}

	/** A drag as MotionEvents: down, moves in steps, up. */
	static void drag(View view, float x1, float y1, float x2, float y2) {
		// Five moves spaced 20 ms apart, then the up event at 120 ms. The idle afterwards lets the
		// menu or pager finish settling.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
		idle(500);
	}

	/**
	 * Builds a record whose JSON has an empty sections array and one field for each key/value pair
	 * in kv. Callers pass kv as alternating keys and values.
	 */
	static IhealthData rec(int uid, int fid, String date, String report, String... kv) {
		IhealthData d = new IhealthData();
		d.setUid(uid);
		d.setFunctionId(fid);
		d.setDateTime(date);
		d.setReport(report);
		d.setIsnew(0);
		StringBuilder json = new StringBuilder("{\"sections\":[],\"fields\":[");
		for (int i = 0; i < kv.length; i += 2) {
			json.append(i > 0 ? "," : "").append("{\"text\":\"").append(kv[i]).append("\",\"value\":\"")
					.append(kv[i + 1]).append("\"}");
		}
		d.setGson(json.append("]}").toString());
		return d;
	}

	/**
	 * A full profile record for the given user. Its fixed values are the ones the home and
	 * health-info tests check for.
	 */
	static IhealthData profile(int uid, String name, String gender, String ward, String diagnosis) {
		return rec(uid, 10000, "1400472136000", "", "name", name, "gander", gender, "age", "45", "inpNo", "0000245457",
				"enterTime", "2014-05-15 09:30:00.0", "hospital", "示例医院", "endemic", ward, "room", "外科", "bed", "12",
				"diaganosis", diagnosis, "birthday", "1980-03-04 00:00:00.0", "bloodType", "A", "weigut", "60",
				"height", "170", "allergicList", "青霉素", "Sysntrophus", "高血压", "infection", "乙肝");
	}

	/**
	 * A fee record with fixed totals, where only the day's fee amount varies.
	 */
	private static IhealthData fee(int uid, String day, String amount) {
		return rec(uid, 10100, day, "", "advanceFee", "1000", "sumFee", "200", "surplusFund", "800", "fee", amount,
				"feeDate", day);
	}

	/**
	 * Opens a handle, saves all the records in one call, and closes it.
	 */
	static void save(IhealthData... records) {
		SQLHandle h = new SQLHandle(ctx());
		h.saveData(Arrays.asList(records));
		h.close();
	}
}
