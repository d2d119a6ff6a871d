/*
 * Collects fixed names and ids as compile-time constants: database names, table names and
 * versions, a settings name with its key strings, numeric function ids, and column names. Nothing
 * here has state or behavior. Data saved under a key is found only through the same string, so
 * changing a value leaves entries saved under the old string unreachable.
 */
package com.zaltavex.android.data;

public class IhealthConfig {

	public static final String DATABASE_NAMENEW = "IhealthBasenew";
	/**
	 * Two version numbers, 1 and 2, sit beside two database names and two table names. Keep each
	 * version number paired with the database it belongs to.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final int DATABASE_NEWVERSION = 2;
	public static final String DATA_TABLE_NAME = "DATA";
	public static final String DATA_TABLE_NEWNAME = "PROGRAMME";
	public static final String SHAREPREFERENCE_SETTING = "IhealthSetting";

	public static final String KEY_VERSION = "version";
	public static final String GSON = "json";
	public static final String KEY_UPDATETIME = "updatetime";
	public static final String KEY_ISLOGIN = "islogin";

	public final static String KEY_USERID = "userid";
	public final static String KEY_PASSWORD = "password";
	public final static String KEY_NAME = "username";
	public final static String KEY_REPASSWORD = "repassword";
	public static final String KEY_YCNAME = "ycname";
	public static final String KEY_RENAME = "rename";

	public final static String KEY_PHOTO_NAME = "photoname";
	public final static String KEY_PARERSID = "parersid";
	public final static String KEY_NOFIRST = "nofirst";
	public final static String KEY_ISAUTOLOGIN = "isautologin";
	public final static String KEY_ISREMBER = "isremember";
	public final static String KEY_UID = "uid";
	public final static String KEY_EXPIRES = "expires_in";
	public final static String KEY_TOKEN = "token";
	public final static String KEY_REMIND = "remind_in";

	public final static String KEY_ADVICENUM = "advicenum";
	public final static String KEY_CHECKOUTNUM = "checkoutnum";
	public final static String KEY_DEAPTERMEN = "deaptermen";
	public final static String KEY_DIAGANOSIS = "diaganosis";
	public final static String KEY_MESSAGENUM = "messagenum";

	/**
	 * Ids in the 5000 range are grouped by hundreds, such as 5001–5002 and 5101–5103. Ids from
	 * 10000 up mostly step by 100, except F_CHECK at 10310. Every value is distinct, so each id
	 * tells one function apart.
	 */
	public static final int F_HOME_1 = 5001;
	public static final int F_HOME_2 = 5002;
	public static final int F_FEE_1 = 5101;
	public static final int F_FEE_2 = 5102;
	public static final int F_FEE_3 = 5103;

	public static final int F_MSG_1 = 5401;

	public static final int F_CHECK_1 = 5301;
	public static final int F_ACCOUNT = 10000;

	public static final int F_FEE = 10100;
	public static final int F_ADVANCE_1 = 10200;
	public static final int F_TEST = 10300;
	public static final int F_CHECK = 10310;
	public static final int F_HOSP = 10500;
	public static final int F_IHEALTH = 10600;

	public static final String FUNCTION_ID = "functionId";

	/**
	 * Holds the same string as KEY_UID, so the two names address the same entry wherever either is
	 * used as a key.
	 */
	public static final String UID = "uid";

	// 数据库中的字段
	public static final String ID = "_id";

	public static final String ISNEW = "isnew";
	/**
	 * Differs from DATABASE_NAMENEW only by the suffix, so the two names point to two separate
	 * databases.
	 */
	public static final String DATABASE_NAME = "IhealthBase";
	public static final String REPORT = "report";
	public static final String UPDATETIME = "updateTime";
}
