/*
 * saveMessage ignores its argument and always returns null without throwing.
 */
package com.zaltavex.android.service;

import org.json.JSONException;

public class SaveUtil {

	public Messages saveMessage(Object obj) throws JSONException
	{
		return null;
	}
}
