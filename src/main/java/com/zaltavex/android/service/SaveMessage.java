/*
 * Turns a server response of messages into IhealthData rows, saves them through SQLHandle and
 * raises the unread counters kept in preferences. saveMessage parses the "messages" array and, for
 * each entry, derives a function id, date text and optional report number before collecting the
 * row. All rows go to one saveData call, after which the handle is closed, so each instance serves
 * a single call whose counters are then added to the stored totals.
 */
package com.zaltavex.android.service;

import android.content.Context;

import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.model.FieldData;
import com.zaltavex.android.model.FormData;
import com.zaltavex.android.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveMessage {
	private String datatime;

	private Context mContext;
	
	private FormData formData;
	
	private String report;

	private int messageNum = 0;

	private int advicenum = 0;

	private int checkoutnum = 0;

	private SQLHandle handle;

	/**
	 * Turns a message's creation time into day-only text for F_ADVANCE_1 and 5402 messages.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINA);

	public SaveMessage(Context context) {
		mContext = context;
		handle = new SQLHandle(mContext);
	}

	public void saveMessage(Object s) {
		Date date = new Date();
		List<IhealthData> datas = new ArrayList<IhealthData>();
		List<IhealthData> datasNew = new ArrayList<IhealthData>();
		try {
			JSONObject jo = new JSONObject(s.toString());
			JSONArray messages = new JSONArray(jo.getString("messages"));
			int fId=0;
			int count = messages.length();
			for (int j = 0; j < count; j++) {
				// Nothing of an earlier message carries over: its type and report number are its own.
				fId = 0;
				report = null;
				try {
					IhealthData record = new IhealthData();
					JSONObject item = messages.getJSONObject(j);
					// getString throws JSONException for a missing key, so a message without
					// createDateTime is skipped by the inner catch; the raw millisecond text is
					// the default date value.
					if(item.getString("createDateTime")!= null){
				
						date = new Date(Long.parseLong(item.getString("createDateTime")));
						String tiem = new SimpleDateFormat("yyyy-MM-dd")
								.format(date);
						datatime = item.getString("createDateTime");
				
					}
					// org.json's getString returns the text "null" for a JSON null, so such
					// messages get function id 5409 and keep fId at 0.
					if (!"null".equals(item.getString("functionId"))) {
					
						fId = Integer.parseInt(item.getString("functionId"));
						if (fId == IhealthConfig.F_MSG_1) {
							messageNum++;
						}
						if (fId == IhealthConfig.F_ADVANCE_1) {
							advicenum++;
						}
						if (fId == IhealthConfig.F_ADVANCE_1 || fId == 5402) {
							datatime = dateFormat.format(date);
						}
						// For these types, the date is replaced by the trimmed checkTime field and
						// the report number by the trimmed reportNum field; a form lacking either
						// keeps the earlier value.
						if (fId == IhealthConfig.F_TEST|| fId== IhealthConfig.F_CHECK) {
							formData= JsonUtils.fromJson(item.getString("smartData"),
									FormData.class);
							int fieldCount=formData.getFields().size();
							for(int k=0;k<fieldCount;k++){
								if(formData.getFields().get(k).getText().equals("reportNum")){
									report=formData.getFields().get(k).getValue().trim();
								}
								if(formData.getFields().get(k).getText().equals("checkTime")){
									datatime=	formData.getFields().get(k).getValue().trim();
								}
							}
						
						}

						// For fee messages, the date becomes the feeDate field, untrimmed.
						if (fId == IhealthConfig.F_FEE) {
							formData= JsonUtils.fromJson(item.getString("smartData"),
									FormData.class);
							int fieldCount=formData.getFields().size();
							for(int k=0;k<fieldCount;k++){
								if(formData.getFields().get(k).getText().equals("feeDate")){
									datatime=	formData.getFields().get(k).getValue();
								
								}
							
							}
						
						}
						record.setFunctionId(Integer.parseInt(item
								.getString("functionId")));
					} else {
						record.setFunctionId(5409);
					}
					// The uid is parsed from the stored userid text; a non-numeric value throws
					// NumberFormatException, which neither catch handles, so it leaves saveMessage
					// before anything is saved.
					record.setUid(Integer.parseInt(IhealthSharePreference.getStringData(mContext, "userid")));
					record.setDateTime(datatime);
					record.setReport(report);
					if (item.getString("smartData") != null) {
						record.setGson(item.getString("smartData"));
					}
					datas.add(record);
					if(fId!=0){
						record.setFunctionId(fId);
					}
			
			
					datasNew.add(record);

				} catch (JSONException e) {
					// A message lacking a key is skipped; the rest of the batch is still saved.
					e.printStackTrace();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	
			// This runs even when the outer parse failed, with an empty list in that case; the
			// counters are added only after the rows are saved.
			handle.saveData(datas);
		handle.close();
		addCount(IhealthConfig.KEY_MESSAGENUM, messageNum);
		addCount(IhealthConfig.KEY_ADVICENUM, advicenum);

	}

	// The badges count what is not yet seen: their screens blank them when opened.
	private void addCount(String key, int num) {
		// An empty stored value counts as 0; for example, a stored "3" plus 2 new messages writes
		// "5".
		String old = IhealthSharePreference.getStringData(mContext, key);
		IhealthSharePreference.putStringData(mContext, key, ("".equals(old) ? 0 : Integer.parseInt(old)) + num + "");
	}
}
