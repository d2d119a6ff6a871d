/*
 * Wraps the single app-wide private preferences file with get and put pairs for strings and
 * booleans, plus a shortcut for the update time. Every write is committed synchronously before the
 * method returns.
 */
package com.zaltavex.android.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in the SharedPreferences file IhealthConfig.SHAREPREFERENCE_SETTING.
 */
public class IhealthSharePreference {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(IhealthConfig.SHAREPREFERENCE_SETTING, Context.MODE_PRIVATE);
	}

	public static String getStringData(Context context, String key) {
		// A key that was never written reads as an empty string, never as null.
		return getPreferences(context).getString(key, "");
	}

	public static void putStringData(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBooleanData(Context context, String key) {
		// A missing key reads as false.
		return getPreferences(context).getBoolean(key, false);
	}

	public static void putBooleanData(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void putUpdateTime(Context context, String updateTime) {
		putStringData(context, IhealthConfig.KEY_UPDATETIME, updateTime);
	}
}
