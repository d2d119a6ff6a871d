/*
 * Holds app-wide constants and mutable static session state, such as the user id, access token,
 * credentials and flags, which any code can read and overwrite through C's static fields. It also
 * has helpers that turn a timestamp into a display label. getDateStringByDate measures the gap to
 * the current time and picks a format band by its size. getWeek, getHours and getDay each format
 * one field of a date with a new SimpleDateFormat in the default locale and time zone.
 */
package com.zaltavex.android.base;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class C {
	public static final boolean debug = true;	
	public static final boolean loginout = false;	
	public static final String SMARTMESSAGE = "smartmessage";
	
	public static final String debugTokenUrl = "http://203.0.113.10:9010/auth-server/oauth/token";
	public static final String tokenUrl = "http://203.0.113.10:9010/auth-server/oauth/token";	
	/**
	 * Returns the URL constant declared further down. Static final String constants are
	 * compile-time values, so declaration order does not matter.
	 */
	public static String getURL(){
		return URL;
	}
	public static final String changUrl = "http://203.0.113.10:9010/smart-security/account/";
	public static String getTokenUrl(){
		return tokenUrl;
	}
	
	public static final String PushMessage = "http://192.168.0.74:8082/smartmessage/message/create/{userId}";
	public static final String getMessage = "http://192.168.0.74:8082/smartmessage/message/{userId}";
	
	public static final int SPEED = 20;
	
	/**
	 * 保存用户ID
	 */
	public static String uid;
	/**
	 * 保存ACCESSTOKEN
	 */
	public static String access_token = "";
	/**
	 * 是否初次加载消息页面
	 */
	public static boolean loadMessage = false;
	/**
	 * 保存用户账号
	 */
	public static String userName = "";
	/**
	 * 保存用户的密码
	 */
	public static String passWord = "";
	public static boolean error = false;
	public static String NewVersion = "";
	public static final String HospitalIntroURL = "http://203.0.113.10:9010/smart-knowledge/hospital/";
	public static final String rsUrl = "http://203.0.113.10:9000/smartmessage/smartmessages/my/";
    public static final int MessageSelectCode = 20;
    public static final String feeback = "http://203.0.113.10:9010/smart-security/feedback/";
    
    public static final String CheckUpdateURL ="http://203.0.113.10:9010/smd/apk/version.json";
    public static final String DownLoadURL = "http://203.0.113.10:9010/smd/apk/download/zsyy.apk";
    public static final String DebugURL = "http://192.168.0.80:8080/smartmessage/contact/2012.json";
    
    public static final String URL = "http://192.168.0.80:8080/smartmessage/contact/2012.json";
    
    public static final String TagAllId = "-1";
    public static final String TagAllName = "全部(默认)";
    
    public static final String socket = "203.0.113.10";
	
	/**
	 * Picks the widest band the gap reaches, checked from largest to smallest. For example, a gap
	 * of 3 days gives the weekday name plus the time, and a gap of 150,000 ms gives 2 minutes ago.
	 */
	public static String getDateStringByDate(Date date){
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		Date nowdate = new Date();
		// Uses the absolute value, so a date in the future is labelled by its distance just like a
		// past one.
		long flagdate = Math.abs(nowdate.getTime()-date.getTime());
		Log.i("C",nowdate.getTime()+"========="+date.getTime()+"========"+flagdate);
		String datestring = "";
		// Seven days is 604,800,000 ms, which still fits in int arithmetic before it is widened to
		// long for the comparison.
		if(flagdate>=7*24*60*60*1000){
			datestring = sdf1.format(date);
		}else if(flagdate>=2*24*60*60*1000){
			datestring = getWeek(date)+" "+sdf2.format(date);
		}else if(flagdate>=24*60*60*1000){
			datestring = "昨天 "+sdf2.format(date);
		}else if(flagdate>=60*60*1000){
			// A gap of 1 to 24 hours can still cross midnight. For example, 23:30 seen at 01:00 is
			// a 1.5 hour gap, but the day-of-month values differ, so it gets the yesterday label.
			int day = Integer.parseInt(getDay(date));
			int nowday = Integer.parseInt(getDay(new Date()));
			if(Math.abs(day-nowday)>=1){
				datestring = "昨天 "+sdf2.format(date);
			}else{
				int hours = Integer.parseInt(getHours(date));
				// The "H" pattern gives 0–23. Hours 13 and up get the afternoon label, exactly 12
				// gets the noon label, and 0–11 get the morning label.
				if(hours>12){
					datestring = "下午";
				}else if(hours==12){
					datestring = "中午";
				}else{
					datestring = "上午";
				}
				datestring += " "+sdf2.format(date);
			}
		}else if(flagdate>=60*1000){
			// The cast applies to flagdate before the division. This band is under one hour, so
			// the value fits in an int; 150,000 / 60,000 gives 2.
			datestring = (int)flagdate/60000+"分钟前 ";
		}else if(flagdate>=5*1000){
			// Gaps of 5–59 seconds show whole seconds, so 42,300 ms shows 42.
			datestring = (int)flagdate/1000+"秒前 ";
		}else{
			// Gaps under 5 seconds show only the time of day.
			datestring = sdf2.format(date);
		}
		return datestring;
	}
	/**
	 * Returns the full weekday name in the default locale.
	 */
	public static String getWeek(Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE");
		return sdf2.format(c.getTime());
	}
	
	/**
	 * Returns the hour 0–23 without padding, so the caller can parse it with Integer.parseInt.
	 */
	public static String getHours(Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		SimpleDateFormat sdf2 = new SimpleDateFormat("H");
		return sdf2.format(c.getTime());
	}
	
	/**
	 * Returns the day of the month, 1–31, unpadded. It is compared only as a number against
	 * today's.
	 */
	public static String getDay(Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		SimpleDateFormat sdf2 = new SimpleDateFormat("d");
		return sdf2.format(c.getTime());
	}
}
