/*
 * Robolectric tests that start from the signed-in home screen with its left menu open and follow
 * the account, settings and help entries. Each test builds its own home through home(), which
 * seeds TestData first. The tests then click entries and take the activities that get started.
 * Activity results are handed back by hand with receiveResult. Photo checks compare the centre
 * pixel of a solid-colour image, so the colour alone proves which picture a view shows.
 */
package com.zaltavex.android;

import static com.zaltavex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.test.TestData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18, 19 and 21: the account, settings and help screens of the left menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Two followed people, each a section of name, relation and gender fields. The grids are
	 * expected to show both people plus one further cell with no name.
	 */
	private static final String FOLLOWS = "{\"sections\":[{\"sections\":[],\"fields\":[{\"text\":\"name\",\"value\":\"李四\"},"
			+ "{\"text\":\"relation\",\"value\":\"父亲\"},{\"text\":\"gander\",\"value\":\"男\"}]},{\"sections\":[],\"fields\":["
			+ "{\"text\":\"name\",\"value\":\"小红\"},{\"text\":\"relation\",\"value\":\"女儿\"},{\"text\":\"gander\",\"value\":\"女\"}]}],\"fields\":[]}";

	/** Account: the account shows the name and the followed people, with delete dialog, add, request and rename. */
	@Test
	public void accountFromLeftMenu() throws Exception {
		IhealthData follows = new IhealthData();
		follows.setFunctionId(5002);
		follows.setUid(1000);
		follows.setGson(FOLLOWS);
		// Stored before home() runs, so the record already exists when the account screen opens.
		SQLHandle store = new SQLHandle(app());
		store.insertData(follows);
		store.close();
		IhealthFragmentActivity home = home();
		AccountActivity account = fromLeft(home, R.id.personsetting);
		assertEquals("模拟", text(account, R.id.username));
		// Both grids are built from the same record and must agree cell for cell.
		for (int grid : new int[] { R.id.account_gridview, R.id.account_gridview_next }) {
			AdapterView<?> cells = (AdapterView<?>) account.findViewById(grid);
			assertEquals(3, cells.getCount());
			assertEquals(Arrays.asList("李四", "小红"), texts(cells));
			// Each person's relation and gender values pick the icons: the first person gets the
			// old-man and man icons, and the second gets the girl and woman icons.
			assertEquals(R.drawable.gridview_old_man, res(cell(cells, 0, R.id.gridview_items_icon).getBackground()));
			assertEquals(R.drawable.gridview_girl, res(cell(cells, 1, R.id.gridview_items_icon).getBackground()));
			assertEquals(R.drawable.man, res(cell(cells, 0, R.id.gridview_items_gander).getBackground()));
			assertEquals(R.drawable.woman, res(cell(cells, 1, R.id.gridview_items_gander).getBackground()));
			// The extra cell has no gender, so its gender icon stays invisible.
			assertEquals(View.INVISIBLE, cell(cells, 2, R.id.gridview_items_gander).getVisibility());
		}
		AdapterView<?> grid = (AdapterView<?>) account.findViewById(R.id.account_gridview);
		grid.getChildAt(1).performLongClick();
		// A long click on a person opens the delete confirmation dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("删除关注人", "您确定删除该关注人？", "取消", "确定"), texts(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		grid.getChildAt(2).performLongClick();
		// A long click on the extra cell opens no dialog, so the latest dialog is still the
		// cancelled one.
		assertSame(dialog, ShadowDialog.getLatestDialog());

		// A click on the extra cell of the first grid opens the add screen, whose spinner holds a
		// fixed list of ten relations.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		AddFoucsAccountActivity add = next(account);
		Spinner relation = (Spinner) add.findViewById(R.id.account_relation);
		List<Object> relations = new ArrayList<Object>();
		for (int i = 0; i < relation.getCount(); i++) {
			relations.add(relation.getItemAtPosition(i));
		}
		assertEquals(Arrays.asList("父亲", "母亲", "哥哥", "姐姐", "妹妹", "弟弟", "儿子", "女儿", "爷爷", "奶奶"), relations);
		AdapterView<?> next = (AdapterView<?>) account.findViewById(R.id.account_gridview_next);
		next.performItemClick(next.getChildAt(2), 2, 2);
		// The same cell in the second grid opens the apply screen instead.
		assertTrue(next(account) instanceof ApplyFocusAccountActivity);
		account.findViewById(R.id.changename).performClick();
		ChangeNameActivity rename = next(account);
		// The current name is offered as the field's hint, not as its text.
		assertEquals("模拟", ((TextView) rename.findViewById(R.id.oldname)).getHint().toString());
	}

	/** Account: a photo picked from the gallery is kept for the user: account and left menu show it, other users don't. */
	@Test
	public void galleryPhotoKeptPerUser() throws Exception {
		IhealthFragmentActivity home = home();
		home.findViewById(R.id.personsetting).performClick();
		// peek leaves the intent queued; the test keeps it so it can hand the account's result
		// back to home later.
		Intent opened = shadowOf(home).peekNextStartedActivityForResult().intent;
		AccountActivity account = next(home);
		Intent pick = choosePhoto(account, R.id.pop_file);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri picked = Uri.parse("content://gallery/images/3");
		// Any read of this URI through the content resolver yields the red PNG bytes.
		shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(Color.RED)));
		// Delivers the pick as a successful result whose data is that URI.
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The new photo appears at once as the account's background.
		assertEquals(Color.RED, centre(((ImageView) account.findViewById(R.id.userphoto)).getBackground()));

		// Back finishes the account; its result code and intent are then passed to home, as the
		// platform would pass them.
		account.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(account.isFinishing());
		shadowOf(home).receiveResult(opened, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
		assertEquals(Color.RED, centre(((ImageView) home.findViewById(R.id.photo)).getDrawable()));
		account = fromLeft(home, R.id.personsetting);
		assertEquals(Color.RED, centre(((ImageView) account.findViewById(R.id.userphoto)).getDrawable()));
		// A freshly built home shows the photo too, so it persists beyond the activities that set
		// it.
		assertEquals(Color.RED, centre(((ImageView) home().findViewById(R.id.image)).getDrawable()));

		// Switching the stored uid makes the next account screen a different user's. That screen
		// must not show the red photo, and it shows a toast instead.
		IhealthSharePreference.putStringData(app(), "uid", "1001");
		account = launch(AccountActivity.class, new Intent());
		assertNotEquals(Color.RED, centre(((ImageView) account.findViewById(R.id.userphoto)).getDrawable()));
		assertEquals("原文件丢失", ShadowToast.getTextOfLatestToast());
	}

	/** Account: the camera writes to the file it was given and the account shows it; a returned thumbnail is kept for the user. */
	@Test
	public void cameraPhoto() throws Exception {
		// Registered first, so the provider is in place when the camera request is started.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		IhealthFragmentActivity home = home();
		AccountActivity account = fromLeft(home, R.id.personsetting);
		Intent camera = choosePhoto(account, R.id.pop_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output extra is the provider's content URI, not a file URI.
		assertEquals(MediaScanner.URI, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Imitates the camera by writing a blue PNG to the path the provider received.
		try (FileOutputStream out = new FileOutputStream(MediaScanner.scanned)) {
			out.write(png(Color.BLUE));
		}
		// null data: the picture exists only in the output file.
		shadowOf(account).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(Color.BLUE, centre(((ImageView) account.findViewById(R.id.userphoto)).getBackground()));

		camera = choosePhoto(account, R.id.pop_camera);
		Bitmap thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(Color.GREEN);
		// This time the result carries a green thumbnail in the "data" extra.
		shadowOf(account).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		// A newly launched account screen shows green, so the thumbnail is what was kept.
		account = launch(AccountActivity.class, new Intent());
		assertEquals(Color.GREEN, centre(((ImageView) account.findViewById(R.id.userphoto)).getDrawable()));
	}

	/** Settings: the switch, about (name and version), sign out (clears the sign-in, reopens the home page). */
	@Test
	public void settingsFromLeftMenu() throws Exception {
		// Stored before any screen opens, so the about screen finds it.
		IhealthSharePreference.putStringData(app(), "version", "1.1.8");
		IhealthFragmentActivity home = home();
		MoreDetailActivity more = fromLeft(home, R.id.systemsetting);
		View check = more.findViewById(R.id.checkimage);
		// Each click flips the switch between its on and off images.
		check.performClick();
		assertEquals(R.drawable.setting_on, res(check.getBackground()));
		check.performClick();
		assertEquals(R.drawable.setting_off, res(check.getBackground()));
		more.findViewById(R.id.about).performClick();
		AboutActivity about = next(more);
		// subList skips the first text on the screen and checks only the app name and the version
		// line.
		assertEquals(Arrays.asList("掌上医院", "版本 1.1.8"), texts(about).subList(1, 3));

		assertEquals("注销登录", text(more, R.id.username));
		more.findViewById(R.id.account).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("退出", "您确定退出当前账号？"), texts(dialog.getWindow().getDecorView()).subList(0, 2));
		// Confirming must finish both screens, change the label, clear automatic sign-in and start
		// a signed-out home.
		dialog.findViewById(R.id.dialog_sure).performClick();
		assertTrue(more.isFinishing());
		assertTrue(home.isFinishing());
		assertEquals("未登录", text(more, R.id.username));
		assertFalse(IhealthSharePreference.getBooleanData(app(), "isautologin"));
		IhealthFragmentActivity signedOut = next(more);
		// The sign-in prompt is checked only after idle(500).
		idle(500);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还未登录，请先登录！"));
		// A signed-out home shows the sign-in area and hides the grid.
		assertEquals(View.VISIBLE, signedOut.findViewById(R.id.login_rel).getVisibility());
		assertEquals(View.GONE, signedOut.findViewById(R.id.gridview_linear).getVisibility());
	}

	/** Help: help menu entries open help sets 1 and 2; swiping pages moves the title and the dot. */
	@Test
	public void helpFromLeftMenu() throws Exception {
		IhealthFragmentActivity home = home();
		HelpDocGridViewActivity menu = fromLeft(home, R.id.helpsetting);
		assertEquals(Arrays.asList("返回", "帮助", "使用帮助", "个人信息帮助"), texts(menu));
		// The page titles of each help set, in swipe order; set i is opened by grid entry i and
		// carries type i + 1.
		String[][] sets = { { "如何登录", "如何查看住院费用", "如何查看医嘱", "如何查看检验结果" }, { "如何增加患者家属", "如何上传头像" } };
		AdapterView<?> entries = (AdapterView<?>) menu.findViewById(R.id.gridview);
		for (int set = 0; set < sets.length; set++) {
			entries.performItemClick(entries.getChildAt(set), set, set);
			HelpDocActivity help = next(menu);
			assertEquals(set + 1, help.getIntent().getIntExtra("type", 0));
			RadioGroup dots = (RadioGroup) help.findViewById(R.id.rgroup);
			// There is one dot per page.
			assertEquals(sets[set].length, dots.getChildCount());
			for (int page = 0; page < sets[set].length; page++) {
				if (page > 0) {
					swipeLeft((ViewPager) help.findViewById(R.id.viewpage));
				}
				assertEquals(sets[set][page], text(help, R.id.title));
				// Dot ids equal page indexes, so the checked id must equal the current page.
				assertEquals(page, dots.getCheckedRadioButtonId());
			}
		}
	}

	/**
	 * Stands in for the platform's media provider: for targetSdk 19 the platform has it scan a file:// camera output
	 * (Intent.maybeConvertFileToContentUri); Robolectric has none, and the camera tap would end in an NPE.
	 */
	public static class MediaScanner extends ContentProvider {
		static final Uri URI = Uri.parse("content://media/external/images/media/7");
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Keeps the path, so the test can write the picture where the camera would, and
			// answers with the fixed content URI under EXTRA_STREAM.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, URI);
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static Context app() { return RuntimeEnvironment.getApplication(); }

	/** The home page of the signed-in sample patient, with the left menu open. */
	private static IhealthFragmentActivity home() throws Exception {
		new TestData(app()).setData();
		IhealthFragmentActivity home = HospitalTest.home();
		// Opens the left menu; the assertion below fails unless the menu is shown after
		// idle(1000).
		home.showLeft();
		idle(1000);
		assertTrue(home.getIsLeftShow());
		return home;
	}

	private static <T extends Activity> T fromLeft(IhealthFragmentActivity home, int entry) throws Exception {
		// The entry's click is expected to start the activity that is returned.
		home.findViewById(entry).performClick();
		return next(home);
	}

	private static Intent choosePhoto(AccountActivity account, int button) {
		account.findViewById(R.id.changephoto).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Either the camera button or the file button; both must close the dialog.
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
		// get, unlike peek, removes the intent from the queue.
		return shadowOf(account).getNextStartedActivityForResult().intent;
	}

	private static View cell(AdapterView<?> grid, int position, int id) { return grid.getChildAt(position).findViewById(id); }
	private static String text(Activity screen, int id) { return ((TextView) screen.findViewById(id)).getText().toString(); }
	/**
	 * Returns the resource id a drawable was created from, read through its Robolectric shadow.
	 */
	private static int res(Drawable drawable) { return shadowOf(drawable).getCreatedFromResId(); }

	private static int centre(Drawable drawable) {
		// Throws ClassCastException unless the drawable wraps a bitmap.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static byte[] png(int color) {
		// A solid 20 by 20 image, so every pixel, the centre included, has the given colour.
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static void swipeLeft(ViewPager pager) {
		int y = pager.getHeight() / 2;
		// Starts at 80% of the width and moves left 10% per event for six events, ending at 20%.
		// That makes a 60% drag over 70 ms, which the help test expects to turn exactly one page.
		int from = pager.getWidth() * 4 / 5;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 6; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from - pager.getWidth() * i / 10, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, from - pager.getWidth() * 6 / 10, y, 0));
		// Runs before the caller reads the title, so the page change has settled.
		idle(1000);
	}
}
