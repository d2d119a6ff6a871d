/*
 * Reads and writes string settings in a private preferences file per user. The file name is the
 * setting file's name plus "_" and the uid, so uid "1000" and uid "1001" never see each other's
 * values.
 */
package com.zaltavex.android.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings per user: one SharedPreferences file for each uid.
 */
public class IhealthShare {

	private static SharedPreferences getPreferences(Context context, String uid) {
		return context.getSharedPreferences(IhealthConfig.SHAREPREFERENCE_SETTING + "_" + uid, Context.MODE_PRIVATE);
	}

	public static String getStringData(Context context, String uid, String key) {
		return getPreferences(context, uid).getString(key, "");
	}

	public static void putStringData(Context context, String uid, String key, String value) {
		getPreferences(context, uid).edit().putString(key, value).commit();
	}
}
