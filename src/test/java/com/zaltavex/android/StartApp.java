/*
 * Walks the app from the splash against a running HospitalServer and prints each screen's class
 * name and texts, asserting nothing. After the splash's wait it takes the next screen; if that is
 * the welcome pages, it turns to the second page, clicks the first shown welcome view and prints
 * the screen that follows. The server is stopped in finally, so a failure partway through still
 * shuts it down.
 */
package com.zaltavex.android;

import static com.zaltavex.android.TestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.zaltavex.stub.HospitalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in its host, Robolectric, from the launcher activity, with the servers'
 * stand-in up, and prints each screen it reaches with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HospitalServer server = startServer();
		try {
			Activity screen = launch(SplashActivity.class, new Intent());
			print(screen);
			Thread.sleep(1000);
			idle(3500);
			screen = next(screen);
			print(screen);
			if (screen instanceof WelcomeActivity) {
				((ViewPager) screen.findViewById(R.id.viewpage)).setCurrentItem(1);
				idle(1000);
				shown(screen.getWindow().getDecorView(), R.id.welcome).get(0).performClick();
				screen = next(screen);
				idle(1000);
				print(screen);
			}
		} finally {
			server.stop();
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String text : texts(screen)) {
			System.out.println("   " + text);
		}
	}
}
