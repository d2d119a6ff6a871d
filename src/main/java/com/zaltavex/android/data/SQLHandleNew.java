/*
 * Keeps IhealthData records in the PROGRAMME table of a separate database opened through
 * SqliteHelpNew, using one writable connection until close(). Unlike the DATA handler, rows carry
 * only functionId, uid, updateTime and json, and inserts never look for an existing record. Every
 * query orders by _id DESC, so the newest insert comes first. Queries filter by uid together with
 * a date or a functionId, and each cursor row becomes an IhealthData whose report and isnew are
 * left unset.
 */
package com.zaltavex.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 限制热身、训练计划数据库操作类
 */
public class SQLHandleNew {

	/**
	 * Opened writable in the constructor and used by every method; any call made after close()
	 * fails on it.
	 */
	private SQLiteDatabase db;
	private SqliteHelpNew help;

	public SQLHandleNew(Context context) {
		help = new SqliteHelpNew(context);
		db = help.getWritableDatabase();
	}

	/**
	 * close database
	 */
	public void close() {
		db.close();
	}

	/**
	 * 保存一组测量数据
	 * 
	 * @param dataList
	 */
	public void saveData(List<IhealthData> dataList) {
		// Each item is inserted as a new row, so saving the same list twice stores every record
		// twice.
		int lenght = dataList.size();
		if (lenght > 0) {
			for (int n = 0; n < lenght; n++) {
				insertData(dataList.get(n));
			}
		}
	}

	/**
	 * 获取当天测量数据(所有类型)
	 * 
	 * @param uid
	 *            用户id
	 * @param dateTime
	 *            查询时间
	 * @return
	 */
	public List<IhealthData> getDataByDate(int uid, String dateTime) {
		List<IhealthData> dataList = new ArrayList<IhealthData>();
		String selection = "updateTime=? and uid=?";
		String[] selectionArgs = { dateTime, String.valueOf(uid) };
		// Matches updateTime and uid as exact text; returns an empty list, not null, when nothing
		// matches.
		Cursor cr = db.query("PROGRAMME", new String[] { "_id",
				"updateTime", "json", "uid", "functionId" }, selection,
				selectionArgs, null, null, "_id DESC");
		if (cr.getCount() != 0) {
			cr.moveToFirst();
			do {
				IhealthData lData = new IhealthData();
				lData.setId(cr.getInt(cr.getColumnIndex("_id")));
				lData.setFunctionId(cr.getInt(cr.getColumnIndex("functionId")));
				lData.setDateTime(cr.getString(cr.getColumnIndex("updateTime")));
				lData.setGson(cr.getString(cr.getColumnIndex("json")));
				lData.setUid(cr.getInt(cr.getColumnIndex("uid")));
				dataList.add(lData);
			} while (cr.moveToNext());
		}
		cr.close();
		return dataList;
	}

	/**
	 * 根据functionId查询历史测量数据
	 * 
	 * @param functionId
	 * @return
	 */
	public List<IhealthData> getDataByFunctionId(int functionId, int uid,
			String dateTime) {
		List<IhealthData> dataList = new ArrayList<IhealthData>();
		// 查询所有
		String selection = "functionId=? and uid=?";
		// An empty dateTime lists all rows of this functionId and uid; any other value must equal
		// updateTime exactly.
		if (!"".equals(dateTime))
			selection += " and updateTime=?";
		String[] selectionArgs = { String.valueOf(functionId),
				String.valueOf(uid) };
		if (!"".equals(dateTime))
			selectionArgs = new String[] { String.valueOf(functionId),
					String.valueOf(uid), dateTime };
		// Rows are sorted by _id, not updateTime, so they come back in reverse insert order even
		// when their times are out of that order.
		Cursor cr = db.query("PROGRAMME", new String[] { "_id", "functionId",
				"updateTime", "json", "uid" }, selection, selectionArgs, null,
				null, "_id DESC");
		if (cr.getCount() != 0) {
			cr.moveToFirst();
			do {
				IhealthData lData = new IhealthData();
				lData.setId(cr.getInt(cr.getColumnIndex("_id")));
				lData.setFunctionId(cr.getInt(cr.getColumnIndex("functionId")));
				lData.setDateTime(cr.getString(cr.getColumnIndex("updateTime")));
				lData.setGson(cr.getString(cr.getColumnIndex("json")));
				lData.setUid(cr.getInt(cr.getColumnIndex("uid")));
				dataList.add(lData);
			} while (cr.moveToNext());
		}
		cr.close();
		return dataList;
	}

	/**
	 * 根据时间段和functionId查询历史测量数据
	 * 
	 * @param functionId
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<IhealthData> getDataByFunctionId(int functionId, int uid,
			String startTime, String endTime) {
		List<IhealthData> dataList = new ArrayList<IhealthData>();
		// 判断是否按时间段查询
		String selection = "functionId=? and uid=?";
		String[] selectionArgs = { String.valueOf(functionId),
				String.valueOf(uid) };
		// Uses the same four-way choice as in SQLHandle. With bounds S and E, a row at exactly S
		// is returned only when E is also given, because BETWEEN includes both ends and > does
		// not.
		if ("".equals(startTime) && "".equals(endTime)) {
			// 查询所有
		} else if (!"".equals(startTime) && "".equals(endTime)) {
			// 大于startTime
			selection = "functionId=? and uid=? and updateTime > ?";
			selectionArgs = new String[] { String.valueOf(functionId),
					String.valueOf(uid), startTime };
		} else if (!"".equals(startTime) && !"".equals(endTime)) {
			// 大于startTime小于endTime
			selection = "functionId=? and uid=? and updateTime between ? and ?";
			selectionArgs = new String[] { String.valueOf(functionId),
					String.valueOf(uid), startTime, endTime };
		} else if ("".equals(startTime) && !"".equals(endTime)) {
			// 小于endTime
			selection = "functionId=? and uid=? and updateTime < ?";
			selectionArgs = new String[] { String.valueOf(functionId),
					String.valueOf(uid), endTime };
		}
		Cursor cr = db.query("PROGRAMME", new String[] { "_id", "functionId",
				"updateTime", "json", "uid" }, selection, selectionArgs, null,
				null, "_id DESC");
		if (cr.getCount() != 0) {
			cr.moveToFirst();
			do {
				IhealthData lData = new IhealthData();
				lData.setId(cr.getInt(cr.getColumnIndex("_id")));
				lData.setFunctionId(cr.getInt(cr.getColumnIndex("functionId")));
				lData.setDateTime(cr.getString(cr.getColumnIndex("updateTime")));
				lData.setGson(cr.getString(cr.getColumnIndex("json")));
				lData.setUid(cr.getInt(cr.getColumnIndex("uid")));
				dataList.add(lData);
			} while (cr.moveToNext());
		}
		cr.close();
		return dataList;
	}

	/**
	 * 保存数据
	 * 
	 * @param data
	 * @return
	 */
	public long insertData(IhealthData data) {
		// No duplicate check: returns the new row id, or -1 if SQLite rejects the insert.
		ContentValues cv = new ContentValues();
		cv.put("updateTime", data.getDateTime());
		cv.put("functionId", data.getFunctionId());
		cv.put("json", data.getGson());
		cv.put("uid", data.getUid());
		return db.insert("PROGRAMME", null, cv);
	}

	/**
	 * 根据条件进行变更
	 * 
	 * @param data
	 * @return
	 */
	public int updateDataByFunctionId(IhealthData data) {
		ContentValues cv = new ContentValues();
		cv.put("updateTime", data.getDateTime());
		cv.put("functionId", data.getFunctionId());
		cv.put("json", data.getGson());
		cv.put("uid", data.getUid());
		// Rewrites every PROGRAMME row with this functionId, for all users, and returns the number
		// of rows changed.
		return db.update("PROGRAMME", cv, "functionId=?",
				new String[] { String.valueOf(data.getFunctionId()) });
	}

	/**
	 * Removes all PROGRAMME rows; the count query only skips the delete when the table is empty.
	 */
	public void clearData() {
		Cursor cr = db.query("PROGRAMME", new String[] { "_id", "functionId",
				"updateTime", "json", "uid" }, null, null, null, null, null);
		if (cr.getCount() > 0) {
			db.delete("PROGRAMME", null, null);
		}
		cr.close();
	}

	/**
	 * Does the same for the HYY table in this database.
	 */
	public void clearData2() {
		Cursor cr = db.query("HYY", new String[] { "_id", "functionId",
				"updateTime", "json", "uid" }, null, null, null, null, null);
		if (cr.getCount() > 0) {
			db.delete("HYY", null, null);
		}
		cr.close();
	}

	/**
	 * 判断数据库是否为空
	 */
	public boolean isDataBaseEmpty() {
		// Returns true only when PROGRAMME has no rows; the cursor is closed on both branches.
		boolean result = false;
		Cursor cr = db.query("PROGRAMME", new String[] { "_id", "functionId",
				"updateTime", "json", "uid" }, null, null, null, null, null);
		if (cr.getCount() > 0) {
			cr.close();
		} else {
			result = true;
			cr.close();
		}
		return result;
	}

	/**
	 * 判断数据库是否为空
	 */
	public boolean isDataBaseEmpty2() {
		// Runs the same empty test against the HYY table.
		boolean result = false;
		Cursor cr = db.query("HYY", new String[] { "_id", "functionId",
				"updateTime", "json", "uid" }, null, null, null, null, null);
		if (cr.getCount() > 0) {
			cr.close();
		} else {
			result = true;
			cr.close();
		}
		return result;
	}

}
