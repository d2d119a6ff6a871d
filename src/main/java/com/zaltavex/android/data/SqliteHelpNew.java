/*
 * Creates the PROGRAMME table that SQLHandleNew reads and writes, in a database file of its own at
 * version 1. Since that version is fixed, onUpgrade has nothing to migrate and stays empty.
 */
package com.zaltavex.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 限制热身、训练计划数据库类
 */
public class SqliteHelpNew extends SQLiteOpenHelper {

	public SqliteHelpNew(Context context) {
		super(context, "IhealthBasenew", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table PROGRAMME (_id integer primary key autoincrement,functionId  integer, uid  integer, updateTime  TEXT, json TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
