package com.zaltavex.android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库类
 */
public class SqliteHelp extends SQLiteOpenHelper {

	private Context mContext;

	public SqliteHelp(Context context) {
		// Version 1. Opening a file that SQLHandle already moved to version 2 through this
		// constructor hits the default onDowngrade, which throws.
		super(context, "IhealthBase", null, IhealthConfig.DATABASE_VERSION);
		mContext = context;
	}

	public SqliteHelp(Context context, int version) {
		super(context, "IhealthBase", null, version);
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table DATA (_id integer primary key autoincrement,functionId  integer, uid  integer, updateTime  TEXT, report  TEXT, isnew  integer, json TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("SqliteHelp", "更新数据库");
		// Only these columns are copied from the old table, report and isnew only when it has them
		// (a version-1 table made by onCreate does); else migrated rows get NULL there, which getInt
		// reads as 0.
		Cursor cr = db.rawQuery("select * from DATA limit 0", null);
		String columns = "_id, functionId, uid, updateTime, json" + (cr.getColumnIndex("isnew") < 0 ? "" : ", report, isnew");
		cr.close();
		upgradeTables(db, "DATA", columns);
	}
	
	/**
	     * 创建事务处理跟新操作
	     * @param db
	     * @param tableName
	     * @param columns
	     */
	protected void upgradeTables(SQLiteDatabase db, String tableName, String columns) {
		Log.i("SqliteHelp", "创建事务处理跟新操作");
		try {
			 db.beginTransaction();
			 
			 // 用ALTER语句修改表名
			 String tempTableName = tableName + "_temp";
			 // Renamed first so the new table can take the original name.
			 String sql = "ALTER TABLE " + tableName + " RENAME TO " + tempTableName;  
			 db.execSQL(sql);
			 
	         // 创建新表
	         onCreateTable(db);
	         
	         // 向新表中插入数据
	         sql = "INSERT INTO " + tableName + " (" + columns + ")  SELECT " + columns + " FROM " + tempTableName;
	         db.execSQL(sql);
	     
	         // 删除临时表
	         db.execSQL("DROP TABLE IF EXISTS " + tempTableName);
	         db.setTransactionSuccessful();
		} catch (Exception e) {
			// The transaction was never marked successful, so endTransaction rolls everything back
			// and the old table stays as it was.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 创建新数据库表
	 * @param db
	 */
	private void onCreateTable(SQLiteDatabase db) {
		Log.i("SqliteHelp", "创建新数据库表结构");
		// Must stay identical to the statement in onCreate.
		db.execSQL("create table DATA (_id integer primary key autoincrement,functionId  integer, uid  integer, updateTime  TEXT, report  TEXT, isnew  integer, json TEXT);");
	}

}
