/*
 * Lists hospital information rows, each a map with a "title" and a "key" text, and opens
 * WebActivity when a row is tapped. onCreate reads the user id and department name from shared
 * preferences, then fills listMap with three fixed rows before initView builds the adapter over
 * it. getData is a separate path that appends rows from the first cached record for this user,
 * parsed from JSON into a FormData. The back area and the back key both finish with RESULT_OK.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

public class HospitalActivity extends Activity {

	private RelativeLayout backlayout;
	private ListView myListView;
	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
	private String deaptermen;
	private int userid;
	private SQLHandle sqlHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_main);
		initData();
		getInitData();
		initView();
		setLinstener();
	}

	private void initData() {
		sqlHandle = new SQLHandle(HospitalActivity.this);
		String uid = IhealthSharePreference.getStringData(
				HospitalActivity.this, "uid");
		// An empty stored uid means 0; any other value must be a decimal int, or parseInt throws
		// NumberFormatException and onCreate fails.
		userid = "".equals(uid) ? 0 : Integer.parseInt(uid);
		deaptermen = IhealthSharePreference.getStringData(
				HospitalActivity.this, "deaptermen");
	}

	private void getInitData() {
		Map<String, String> hospitalRow = new HashMap<String, String>();
		hospitalRow.put("title", "医院介绍");
		hospitalRow.put("key", "示例医院");
		listMap.add(hospitalRow);
		Map<String, String> departmentRow = new HashMap<String, String>();
		departmentRow.put("title", "科室简介");
		// The department text comes from the preference read in initData, so initData must run
		// before this.
		departmentRow.put("key", deaptermen);
		listMap.add(departmentRow);
		Map<String, String> trafficRow = new HashMap<String, String>();
		trafficRow.put("title", "交通概况");
		trafficRow.put("key", "示例省示例市示例路1号");
		listMap.add(trafficRow);
	}

	//获取院科简介
	private void getData() {
		FormData form;
		Map<String, String> map;
		List<IhealthData> listTemp = sqlHandle
				.getDataByFunctionId(IhealthConfig.F_HOSP, userid, "");
		// Only the first matching record is used; a null or empty result returns without adding
		// any row.
		if (listTemp != null && listTemp.size() > 0) {
			form = JsonUtils.fromJson(listTemp.get(0).getGson(), FormData.class);
		} else {
			return;
		}
		// Walks every field of every section. A field whose text is "name" adds a hospital row and
		// one whose text is "type" adds a department row, each keyed by the field's value, so
		// several matches add several rows.
		for (int i = 0, count = form.getSections().size(); i < count; i++) {
			for (int j = 0, len = form.getSections().get(i).getFields().size(); j < len; j++) {
				// getText() is called without a null check, so every field needs a text here.
				if (form.getSections().get(i).getFields().get(j).getText()
						.equals("name")) {
					map = new HashMap<String, String>();
					map.put("title", "医院简介");
					map.put("key",
							form.getSections().get(i).getFields().get(j)
									.getValue());

					listMap.add(map);
				} else if (form.getSections().get(i).getFields().get(j)
						.getText().equals("type")) {
					map = new HashMap<String, String>();
					map.put("title", "科室简介");
					map.put("key",
							form.getSections().get(i).getFields().get(j)
									.getValue());

					listMap.add(map);
				}

			}
		}
		// These two fixed rows are appended after the parsed ones, so they end the list whenever a
		// record was found.
		Map<String, String> trafficRow = new HashMap<String, String>();
		trafficRow.put("title", "交通概况");
		trafficRow.put("key", "示例市示例路2号");
		listMap.add(trafficRow);
		Map<String, String> navigationRow = new HashMap<String, String>();
		navigationRow.put("title", "科室导航");
		navigationRow.put("key", "B楼2层");
		listMap.add(navigationRow);
	}

	private void initView() {
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		myListView = (ListView) findViewById(R.id.hospital_list);
		// An empty list hides the ListView and shows the no-record text in its place.
		if (listMap.size()>0) {
			MyHosptialListAdapter adapter = new MyHosptialListAdapter(
					HospitalActivity.this, listMap);
			myListView.setAdapter(adapter);
		} else {
			myListView.setVisibility(View.GONE);
			TextView norecord =(TextView)findViewById(R.id.norecord);
			norecord.setVisibility(View.VISIBLE);
			norecord.setText("暂无记录！");
		}
	}

	private void setLinstener() {
		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				HospitalActivity.this.setResult(RESULT_OK, intent);
				HospitalActivity.this.finish();
			}
		});
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Positions 0 to 3 pass the same number as "msg", and a tap at any later position
				// starts WebActivity with an empty bundle.
				if (arg2 == 0) {
					bundle.putInt("msg", 0);
				} else if (arg2 == 1) {
					bundle.putInt("msg", 1);
				} else if (arg2 == 2) {
					bundle.putInt("msg", 2);
				} else if (arg2 == 3) {
					bundle.putInt("msg", 3);
				}
				intent.setClass(HospitalActivity.this, WebActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			HospitalActivity.this.setResult(RESULT_OK, intent);
			HospitalActivity.this.finish();
		}
		return false;
	}

	public static class MyHolder {
		public TextView title;
		public TextView keywd;
	}

	/**
	 * Shows each row's "title" and "key" texts. It keeps a reference to the given list rather than
	 * a copy, so mRows and listMap are one list.
	 */
	public class MyHosptialListAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, String>> mRows = new ArrayList<Map<String, String>>();

		public MyHosptialListAdapter(Context context,
				List<Map<String, String>> list) {
			mContext = context;
			mRows = list;
		}

		public void setList(List<Map<String, String>> list) {
			mRows = list;
		}

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			MyHolder holder;
			// A recycled row view carries its holder in its tag, so findViewById runs only when a
			// new row is inflated.
			if (convertView == null) {
				holder = new MyHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.hospital_list_items, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.items_title);
				holder.keywd = (TextView) convertView
						.findViewById(R.id.items_keywd);
				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}

			holder.title.setText(mRows.get(position).get("title"));
			holder.keywd.setText(mRows.get(position).get("key"));
			return convertView;
		}
	}
}
