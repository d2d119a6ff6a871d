package com.zaltavex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltavex.android.base.C;
import com.zaltavex.stub.HospitalServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Shared steps of the tests and the start: the servers' stand-in, screens, texts, waiting. */
public class TestSupport {

	/** Clears what a sign-in or update check leaves in the app's static state, as a new process would. */
	public static void resetStatics() {
		C.uid = null;
		C.access_token = "";
		C.loadMessage = false;
		C.NewVersion = "";
	}

	/** Starts the servers' stand-in on the port that the JVM's socksProxyPort names. */
	public static HospitalServer startServer() {
		// Integer.getInteger gives null when the property is unset, and unboxing that null into
		// the int parameter throws a NullPointerException.
		return HospitalServer.start(Integer.getInteger("socksProxyPort"), null);
	}

	/** Launches the given screen as the program would, through its whole start-up. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() runs the screen through create, start, post-create, resume and visible, as the
		// real launch would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen that the given one started last; fails when it started none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity removes the intent it returns, so each call yields a screen only
		// once, and the second of two calls gets the following start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
		}
		// The intent must name an explicit component; an implicit intent has no component, and
		// this line then throws a NullPointerException.
		return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Lets the main thread's clock run on by the given time, running what falls due. */
	public static void idle(long millis) {
		// Moves the main looper's clock forward and runs every task that falls due by then,
		// including delayed posts, such as those idle(500) lets through in SyncTest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main thread until the condition holds, while background threads work. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, not the looper's clock, because the work being waited
		// on runs on real background threads.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round runs the tasks already posted to the main thread, then sleeps 20 ms so
			// background threads can make progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more pass after the condition holds, so callbacks posted at the same moment have run
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown text views below the given view, in screen order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// INVISIBLE is skipped as well as GONE, and so is the whole subtree below such a view.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are left out, and buttons and edit fields count as TextViews; a badge "1"
		// above a label "医嘱" gives ["1", "医嘱"].
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			// Children are visited in index order, so the list follows the order of the layout.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	public static List<String> texts(Activity screen) {
		// Starts from the decor view, so texts in the title area and in every fragment of the
		// window are included.
		return texts(screen.getWindow().getDecorView());
	}

	/** The shown views with the given id below the given view. */
	public static List<View> shown(View view, int id) {
		List<View> out = new ArrayList<View>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// A view whose id matches is added and its children are still searched, so nested views
		// with the same id are all returned.
		if (view.getId() == id) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(shown(((ViewGroup) view).getChildAt(i), id));
			}
		}
		return out;
	}
}
