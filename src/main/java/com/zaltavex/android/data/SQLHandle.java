/*
 * Stores and reads IhealthData records in the DATA table of the database opened through
 * SqliteHelp, using one writable connection from the constructor until close(). Queries filter by
 * uid plus a date, functionId or report value, and copy each cursor row into a new IhealthData.
 * For two functionIds, insertData first runs checkDatatime or checkReportName. Those methods
 * overwrite any matching rows and clear the shared allowInsert flag, which then decides whether a
 * new row is inserted. Other methods count or mark rows by isnew, rewrite rows by functionId, and
 * empty or test the DATA and HYY tables.
 */
package com.zaltavex.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作类
 */
public class SQLHandle {
	
	/**
	 * One writable connection, opened in the constructor and shared by every method; any call made
	 * after close() fails on it.
	 */
	private SQLiteDatabase db;
	private SqliteHelp help;
	private Context mContext;
	/**
	 * Set to true at the start of each insertData call and cleared by checkDatatime or
	 * checkReportName when they update an existing row; it only has meaning between those calls
	 * inside one insertData.
	 */
	private boolean allowInsert;
	
	public SQLHandle(Context context) {
		mContext = context;
		// The helper gets IhealthConfig.DATABASE_NEWVERSION, so opening the database on the next
		// line can run SqliteHelp.onCreate or onUpgrade inside this constructor.
		help = new SqliteHelp(context, IhealthConfig.DATABASE_NEWVERSION);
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
	 * @param dataList
	 */
	public void saveData(List<IhealthData> dataList) {
		// Each element goes through insertData, so F_FEE and F_TEST items may replace existing
		// rows instead of adding new ones; an empty list does nothing and a null list throws on
		// size().
		int lenght = dataList.size();
		if(lenght > 0)
		{
			for(int n = 0;n < lenght;n++)
			{
				insertData(dataList.get(n));
			}
		}
	}
	
	/**
	 * 获取当天测量数据(所有类型)
	 * @param uid 用户id
	 * @param dateTime 查询时间
	 * @return
	 */
	public List<IhealthData> getDataByDate(int uid,String dateTime) {
		List<IhealthData> dataList = new ArrayList<IhealthData>();
		// updateTime is matched as exact text, so dateTime must be written in the same format as
		// the stored values.
		String selection = "updateTime=? and uid=?";
		String[] selectionArgs = { dateTime, String.valueOf(uid) };
		// distinct is true, but _id, the primary key, is among the selected columns, so no rows
		// are merged; _id DESC puts the newest insert first.
		Cursor cr = db.query(true, "DATA", new String[] { "_id", "updateTime",
				"json","uid", "functionId","report","isnew" }, selection, selectionArgs, null, null,
				"_id DESC", null);
		// An empty result skips the loop and returns an empty list, never null; moveToFirst is
		// required because a new cursor sits before the first row.
		if(cr.getCount() != 0)
		{
			cr.moveToFirst();
			do{
				IhealthData lData = new IhealthData();
				// Columns are looked up by name, so the order of the projection does not matter
				// here.
				lData.setId(cr.getInt(cr.getColumnIndex("_id")));
				lData.setFunctionId(cr.getInt(cr.getColumnIndex("functionId")));
				lData.setDateTime(cr.getString(cr.getColumnIndex("updateTime")));
				lData.setGson(cr.getString(cr.getColumnIndex("json")));
				lData.setUid(cr.getInt(cr.getColumnIndex("uid")));
				lData.setReport(cr.getString(cr.getColumnIndex("report")));
				lData.setIsnew(cr.getInt(cr.getColumnIndex("isnew")));
				dataList.add(lData);
			} while (cr.moveToNext());
		}
		cr.close();
		return dataList;
	}
	
	/**
	 * 根据functionId查询历史测量数据
	 * @param functionId
	 * @return
	 */
	public List<IhealthData> getDataByFunctionId(int functionId,int uid,String dateTime) {
		List<IhealthData> dataList = new ArrayList<IhealthData>();
		// 查询所有
		String selection = "functionId=? and uid=?";
		// An empty dateTime returns every row of this functionId and uid; any other value, null
		// included, adds an exact updateTime match.
		if(!"".equals(dateTime))
			selection += " and updateTime=?";
		String[] selectionArgs = { String.valueOf(functionId),String.valueOf(uid)};
		if(!"".equals(dateTime))
			selectionArgs = new String[] { String.valueOf(functionId),String.valueOf(uid), dateTime };
		// updateTime is a TEXT column, so the DESC order is string order, not date arithmetic.
		Cursor cr = db.query("DATA", new String[] { "_id", "functionId",
				"updateTime", "json","uid","report","isnew" }, selection, selectionArgs, null, null,
				"updateTime DESC");
		if(cr.getCount() != 0)
		{
			cr.moveToFirst();
			do{
				IhealthData lData = new IhealthData();
				lData.setId(cr.getInt(cr.getColumnIndex("_id")));
				lData.setFunctionId(cr.getInt(cr.getColumnIndex("functionId")));
				lData.setDateTime(cr.getString(cr.getColumnIndex("updateTime")));
				lData.setGson(cr.getString(cr.getColumnIndex("json")));
				lData.setUid(cr.getInt(cr.getColumnIndex("uid")));
				lData.setReport(cr.getString(cr.getColumnIndex("report")));
				lData.setIsnew(cr.getInt(cr.getColumnIndex("isnew")));
				dataList.add(lData);
			} while (cr.moveToNext());
		}
		cr.close();
		return dataList;
	}
	
	/**
	 * 根据报告名称查询历史测量数据
	 * @param directId
	 * @return
	 */
	public List<IhealthData> getDataByReportName(int directId,int uid,String dateTime) {
		List<IhealthData> dataList = new ArrayList<IhealthData>();
		// 查询所有
		String selection = "functionId=? and uid=?";
		// The third argument, named dateTime, is compared with the report column, not updateTime;
		// when it is empty, all rows for directId and uid are returned.
		if(!"".equals(dateTime))
			selection += " and report=?";
		String[] selectionArgs = { String.valueOf(directId),String.valueOf(uid)};
		if(!"".equals(dateTime))
			selectionArgs = new String[] { String.valueOf(directId),String.valueOf(uid), dateTime };
		Cursor cr = db.query("DATA", new String[] { "_id", "functionId",
				"updateTime", "json","uid","report","isnew" }, selection, selectionArgs, null, null,
				"updateTime DESC");
		if(cr.getCount() != 0)
		{
			cr.moveToFirst();
			do{
				IhealthData lData = new IhealthData();
				lData.setId(cr.getInt(cr.getColumnIndex("_id")));
				lData.setFunctionId(cr.getInt(cr.getColumnIndex("functionId")));
				lData.setDateTime(cr.getString(cr.getColumnIndex("updateTime")));
				lData.setGson(cr.getString(cr.getColumnIndex("json")));
				lData.setUid(cr.getInt(cr.getColumnIndex("uid")));
				lData.setReport(cr.getString(cr.getColumnIndex("report")));
				lData.setIsnew(cr.getInt(cr.getColumnIndex("isnew")));
				dataList.add(lData);
			} while (cr.moveToNext());
		}
		cr.close();
		return dataList;
	}
	
	/**
	 * 根据时间段和functionId查询历史测量数据
	 * @param functionId
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<IhealthData> getDataByFunctionId(int functionId,int uid,String startTime,String endTime) {
		List<IhealthData> dataList = new ArrayList<IhealthData>();
		// 判断是否按时间段查询
		String selection = "functionId=? and uid=?";
		String[] selectionArgs = { String.valueOf(functionId),String.valueOf(uid)};
		// There are four cases: no bound, > startTime only, BETWEEN both bounds (inclusive at both
		// ends), or < endTime only. With bounds S and E, a row whose updateTime equals S is
		// returned when E is also given but not when only S is given.
		if ("".equals(startTime) && "".equals(endTime)) {
			// 查询所有
		} else if (!"".equals(startTime) && "".equals(endTime)) {
			// 大于startTime
			selection = "functionId=? and uid=? and updateTime > ?";
			selectionArgs = new String[] { String.valueOf(functionId),String.valueOf(uid), startTime };
		} else if (!"".equals(startTime) && !"".equals(endTime)) {
			// 大于startTime小于endTime
			selection = "functionId=? and uid=? and updateTime between ? and ?";
			selectionArgs = new String[] { String.valueOf(functionId),String.valueOf(uid), startTime, endTime };
		} else if ("".equals(startTime) && !"".equals(endTime)) {
			// 小于endTime
			selection = "functionId=? and uid=? and updateTime < ?";
			selectionArgs = new String[] { String.valueOf(functionId),String.valueOf(uid), endTime };
		}
		Cursor cr = db.query("DATA", new String[] { "_id", "functionId",
				"updateTime", "json","uid", "report", "isnew" }, selection, selectionArgs, null, null,
				"updateTime DESC");
		if(cr.getCount() != 0)
		{
			cr.moveToFirst();
			do{
				IhealthData lData = new IhealthData();
				lData.setId(cr.getInt(cr.getColumnIndex("_id")));
				lData.setFunctionId(cr.getInt(cr.getColumnIndex("functionId")));
				lData.setDateTime(cr.getString(cr.getColumnIndex("updateTime")));
				lData.setGson(cr.getString(cr.getColumnIndex("json")));
				lData.setUid(cr.getInt(cr.getColumnIndex("uid")));
				lData.setReport(cr.getString(cr.getColumnIndex("report")));
				lData.setIsnew(cr.getInt(cr.getColumnIndex("isnew")));
				dataList.add(lData);
			} while (cr.moveToNext());
		}
		cr.close();
		return dataList;
	}
	
	/**
	 * 保存数据
	 * @param data
	 * @return
	 */
	public long insertData(IhealthData data) {
		// Reset on every call so that a false left by an earlier update cannot block this insert.
		allowInsert = true;
		ContentValues cv = new ContentValues();
		// 已有相同记录时改为更新，不再插入
		if (data.getFunctionId() == IhealthConfig.F_FEE) {
			checkDatatime(data);
		} else if (data.getFunctionId() == IhealthConfig.F_TEST) {
			checkReportName(data);
		}
		// cv is filled after the check, because the check methods build their own values and write
		// them themselves.
		cv.put("updateTime", data.getDateTime());
		cv.put("functionId", data.getFunctionId());
		cv.put("json", data.getGson());
		cv.put("uid", data.getUid());
		cv.put("report", data.getReport());
		cv.put("isnew", data.getIsnew());
		long value = 0;
		// Returns the new row id from insert (-1 if SQLite rejects the row), or 0 when an existing
		// row was updated instead; autoincrement ids start at 1, so 0 marks the update path.
		if (allowInsert) {
			value = db.insert("DATA", null, cv);
		}
		return value;
	}
	
	/**
	 * 根据updateTime确保数据的唯一性
	 * @param data
	 */
	public void checkDatatime(IhealthData data) {
		// 查询所有
		String selection = "functionId=? and uid=?";
		// With an empty dateTime the filter is only functionId and uid, so any earlier row of this
		// user and function counts as a match.
		if (!"".equals(data.getDateTime()))
			selection += " and updateTime=?";
		String[] selectionArgs = { String.valueOf(data.getFunctionId()),String.valueOf(data.getUid()) };
		if (!"".equals(data.getDateTime()))
			selectionArgs = new String[] { String.valueOf(data.getFunctionId()),String.valueOf(data.getUid()),data.getDateTime() };
		// Only the row count of this cursor is used; the selected columns and the order are never
		// read.
		Cursor cr = db.query("DATA", new String[] { "_id", "functionId",
				"updateTime", "json","uid", "report" ,"isnew"}, selection, selectionArgs, null,null,
				"_id DESC");
		if (cr.getCount() != 0) {
			// Tells the calling insertData to skip its own insert for this record.
			allowInsert = false;
			ContentValues cv = new ContentValues();
			cv.put("updateTime", data.getDateTime());
			cv.put("functionId", data.getFunctionId());
			cv.put("json", data.getGson());
			cv.put("uid", data.getUid());
			cv.put("report", data.getReport());
			cv.put("isnew", data.getIsnew());
			// Overwrites every row the query matched (all of them when updateTime is empty), not only
			// the newest, and sets every column, isnew included. _id values are kept.
			db.update("DATA", cv, selection, selectionArgs);
		}
		cr.close();
	}
	
	/**
	 * 根据ReportName确保Report的唯一性
	 * @param data
	 */
	public void checkReportName(IhealthData data) {
		// 查询所有
		String selection = "functionId=? and uid=?";
		// Follows the same pattern as checkDatatime but is keyed on report: an empty report
		// matches every row of this functionId and uid.
		if (!"".equals(data.getReport()))
			selection += " and report=?";
		String[] selectionArgs = { String.valueOf(data.getFunctionId()),String.valueOf(data.getUid()) };
		if (!"".equals(data.getReport()))
			selectionArgs = new String[] { String.valueOf(data.getFunctionId()),String.valueOf(data.getUid()),data.getReport() };
		Cursor cr = db.query("DATA", new String[] { "_id", "functionId",
				"updateTime", "json","uid", "report" ,"isnew"}, selection, selectionArgs, null,null,
				"_id DESC");
		if (cr.getCount() != 0) {
			allowInsert = false;
			ContentValues cv = new ContentValues();
			cv.put("updateTime", data.getDateTime());
			cv.put("functionId", data.getFunctionId());
			cv.put("json", data.getGson());
			cv.put("uid", data.getUid());
			cv.put("report", data.getReport());
			cv.put("isnew", data.getIsnew());
			// Overwrites every matched row with the same values, updateTime and isnew included;
			// the _id values are kept.
			db.update("DATA", cv, selection, selectionArgs);
		}
		cr.close();
	}
	
	/**
	 * 判断未查看的数据个数
	 * @param fid
	 * @return
	 */
	public int queryNewOfCheck(int fid,int uid) {
		int count = 0;
		// 查询所有
		String selection = "functionId=? and uid=? and isnew=?";
		String[] selectionArgs = { String.valueOf(fid),String.valueOf(uid), "0" };
		Cursor cr = db.query("DATA", new String[] { "_id", "functionId",
				"updateTime", "json","uid", "report" ,"isnew"}, selection, selectionArgs, null, null,
				"_id DESC");
		if(cr.getCount() != 0)
		{
			count = cr.getCount();
		}
		cr.close();
		return count;
	}
	
	/**
	 * Marks every DATA row of functionId fId as seen (isnew = 1) for all users, since no uid
	 * filter is applied; the query only decides whether the update runs.
	 */
	public void updateDataOfCheck(int fId) {
		String selection = "functionId=?";
		String[] selectionArgs = { String.valueOf(fId) };
		Cursor cr = db.query("DATA", new String[] { "_id", "functionId",
				"updateTime", "json","uid", "report" ,"isnew"}, selection, selectionArgs, null, null,
				"_id DESC");
		String sql = "";
		if(cr.getCount() > 0)
		{
			sql = "update DATA set isnew = 1 where functionId =" + fId;
			db.execSQL(sql);
		}
		cr.close();
	}
	
	/**
	 * 根据条件进行变更
	 * @param data
	 * @return
	 */
	public int updateDataByFunctionId(IhealthData data) {
		ContentValues cv = new ContentValues();
		cv.put("updateTime", data.getDateTime());
		cv.put("functionId", data.getFunctionId());
		cv.put("json", data.getGson());
		cv.put("uid", data.getUid());
		cv.put("report", data.getReport());
		cv.put("isnew", data.getIsnew());
		// Rewrites every row with this functionId, whatever its uid, with the given values and
		// returns the number of rows changed, 0 when none match.
		return db.update("DATA", cv, "functionId=?", new String[]{String.valueOf(data.getFunctionId())});
	}
	
	/**
	 * Deletes every DATA row for all users; the count query only skips the delete when the table
	 * is already empty.
	 */
	public void clearData() {
		Cursor cr = db.query("DATA", new String[] { "_id", "functionId",
				"updateTime", "json","uid","report","isnew" }, null, null, null, null,
				null);
		if(cr.getCount() > 0)
		{
			db.delete("DATA", null, null);
		}
		cr.close();
	}
	
	/**
	 * Does the same as clearData for the HYY table, queried here with the DATA column names.
	 */
	public void clearData2() {
		Cursor cr = db.query("HYY", new String[] { "_id", "functionId",
				"updateTime", "json","uid","report","isnew" }, null, null, null, null,
				null);
		if(cr.getCount() > 0)
		{
			db.delete("HYY", null, null);
		}
		cr.close();
	}
	
	/**
	 * 判断数据库是否为空
	 */
	public boolean isDataBaseEmpty(){
		// Starts as false and becomes true only when the query returns no rows; the cursor is
		// closed on both branches.
		boolean result = false;
		Cursor cr = db.query("DATA", new String[] { "_id", "functionId",
				"updateTime", "json","uid","report","isnew" }, null, null, null, null,
				null);
		if(cr.getCount() > 0)
		{
			cr.close();
		}
		else {
			result = true;
			cr.close();
		}
		return result;
	}
	
	/**
	 * 判断数据库是否为空
	 */
	public boolean isDataBaseEmpty2(){
		// Runs the same empty test against the HYY table.
		boolean result = false;
		Cursor cr = db.query("HYY", new String[] { "_id", "functionId",
				"updateTime", "json","uid","report","isnew" }, null, null, null, null,
				null);
		if(cr.getCount() > 0)
		{
			cr.close();
		}
		else {
			result = true;
			cr.close();
		}
		return result;
	}
	
}
