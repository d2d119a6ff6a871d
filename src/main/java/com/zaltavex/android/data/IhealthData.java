/*
 * Plain mutable record for one row of the DATA table, with one getter and one setter per column
 * and no checks or derived values.
 */
package com.zaltavex.android.data;

/**
 * One stored record of the DATA table.
 */
public class IhealthData {

	private int id;
	private int functionId;
	private int uid;
	private String dateTime;
	/**
	 * Holds JSON text. The test stores a form of sections and fields here, together with a
	 * functionId and a uid, before inserting the record through SQLHandle.
	 */
	private String gson;
	private String report;
	private int isnew;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFunctionId() {
		return functionId;
	}

	public void setFunctionId(int functionId) {
		this.functionId = functionId;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getGson() {
		return gson;
	}

	public void setGson(String gson) {
		this.gson = gson;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}
}
