// A small stand-in written for this project for the Tencent analytics SDK (served nowhere):
// the events are only written to the log.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Properties;

public class StatService {

	private static final String TAG = "StatService";

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context);
	}

	public static void trackCustomEvent(Context context, String eventId, String... args) {
		Log.i(TAG, "event " + eventId + " " + Arrays.toString(args));
	}

	public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
		Log.i(TAG, "kv event " + eventId + " " + properties);
	}
}
