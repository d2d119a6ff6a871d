package com.zaltavex.android.util;

import com.zaltavex.android.json.JsonDateDeserilize;
import com.zaltavex.android.json.JsonDateSerilize;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

/**
 * Date fields go through the project's own Date adapters rather than Gson's default; each call
 * builds a new Gson.
 */
public class JsonUtils {

	public static String toJson(Object src,Type typeOfSrc){
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateSerilize())
				.setDateFormat(DateFormat.LONG)
				.create();
		
		return gson.toJson(src, typeOfSrc);
	}
	
	/**
	 * Dates are read by JsonDateDeserilize; the result comes back as the type the caller assigns
	 * it to, which must match typeOfTo.
	 */
	public static <T> T fromJson(String json,Type typeOfTo){
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserilize())
				.setDateFormat(DateFormat.LONG)
				.create();
		return gson.fromJson(json, typeOfTo);
	}
}
