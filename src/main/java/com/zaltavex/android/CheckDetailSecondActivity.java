/*
 * Shows one examination report on a single screen, not a list. onCreate resolves the user, title
 * and report name, binds the views, then reads the records synchronously on the main thread before
 * filling them. The activity title serves both as the heading and as the filter: only form
 * sections whose "type" field equals it are kept. The first kept section supplies every displayed
 * value.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.model.FormData;
import com.zaltavex.android.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckDetailSecondActivity extends Activity {
	private RelativeLayout backlayout;
	private TextView title, reportnum,reportpoint,describe,result,sender, checker, recheck, recordtime,
			reporttime;

	private String activityTitle;

	private SQLHandle sqlHandle;

	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private String report;

	private int userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkseconddetail_main);

		initData();
		initView();
		getData();
		updateView();
		setLinstener();
	}

	private void initData() {
		if (getIntent().getExtras() != null) {
			userid = getIntent().getExtras().getInt("userid");
			activityTitle = getIntent().getExtras().getString("type");
			// The two-argument getString makes a missing report extra "" rather than null.
			report = getIntent().getExtras().getString("report", "");
		} else {
			String s = IhealthSharePreference.getStringData(
					CheckDetailSecondActivity.this, "uid");
			userid = "".equals(s) ? 0 : Integer.parseInt(s);
			activityTitle = "";
			report = "";
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText(activityTitle + "报告单");
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		reportnum = (TextView) findViewById(R.id.reportnum);
		reportpoint = (TextView) findViewById(R.id.checkpoint);
		describe = (TextView) findViewById(R.id.check_describe);
		result = (TextView) findViewById(R.id.check_result);
		sender = (TextView) findViewById(R.id.sender);
		checker = (TextView) findViewById(R.id.checker);
		recheck = (TextView) findViewById(R.id.recheck);
		recordtime = (TextView) findViewById(R.id.recordtime);
		reporttime = (TextView) findViewById(R.id.reporttime);
	
		

	}

	private void getData() {
		sqlHandle = new SQLHandle(CheckDetailSecondActivity.this);
		// Fetches examination-type records, not test-type ones, for this user and report name.
		List<IhealthData> advdatas = sqlHandle.getDataByReportName(IhealthConfig.F_CHECK, userid, report);

		int size = advdatas.size();
		if (size > 0) {
			for (int n = 0; n < size; n++) {
				FormData formData = JsonUtils.fromJson(advdatas
						.get(n).getGson(), FormData.class);
				Log.i("CheckDetailActivity", userid + " 获得的检验单信息  "
						+ advdatas.get(n).getGson());
				// Each section is scanned in full; one matching "type" field is enough, and the
				// scan goes on past it. For example, with title "CT", a section whose type field
				// is "CT" is kept and one with "MR" is skipped.
				int lenght = formData.getSections().size();
				for (int i = 0; i < lenght; i++) {

					
					
					int len = formData.getSections().get(i).getFields().size();
					Map<String, String> map = new HashMap<String, String>();
                    boolean flag = false;
					// keep only sections whose "type" field matches the title
					for (int j = 0; j < len; j++) {
						if ("type".equals(formData.getSections().get(i)
								.getFields().get(j).getText())) {
							if (activityTitle.equals(formData.getSections()
									.get(i).getFields().get(j).getValue())) {
								flag = true;
							}
						}
					}
					if (flag) {
						// A kept section's fields become one map, later duplicate texts
						// overwriting earlier ones. Sections of every record are gathered in
						// order.
						for (int j = 0; j < len; j++) {
							map.put(formData.getSections().get(i).getFields()
									.get(j).getText(), formData.getSections()
									.get(i).getFields().get(j).getValue());
						}
						list.add(map);
						
						

					}

				}

				
			}
			
		}

	}

	private void updateView() {
		int size = list.size();
		if (size > 0) {
			// Uses only the first kept section, and all nine keys must be in it, since toString is
			// called on each lookup. With no kept sections, the views keep their layout text.
			result.setText(list.get(0).get("Diagnosis").toString());
			reportnum.setText(list.get(0).get("reportNum").toString());
			reportpoint.setText(list.get(0).get("checkpoint").toString());
			describe.setText(list.get(0).get("Describe").toString());
			sender.setText(list.get(0).get("sender").toString());
			checker.setText(list.get(0).get("checker").toString());
			recheck.setText(list.get(0).get("reCheck").toString());
			reporttime.setText(list.get(0).get("reportTime").toString());
			recordtime.setText(list.get(0).get("recordTime").toString());
		}
	}

	
	private void setLinstener() {
		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 功能描述：点击退键返回
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first, non-repeated back press finishes with RESULT_OK. false is returned for
		// every key, so the key is always reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}


}
