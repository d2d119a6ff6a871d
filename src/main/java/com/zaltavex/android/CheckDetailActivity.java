/*
 * Shows one lab test report as a list. Each form section of the stored records becomes one row,
 * with a fixed header row and a footer for report-level fields. onCreate resolves the user and
 * report, binds the views, then reads the database on a background thread. When the thread
 * finishes it sends message 1 to mHandler, and the UI is filled on the main thread. The row map
 * list and the footer map bottomlist are filled only by the background thread and read only after
 * that message. MyCheckDetailListAdapter turns each row map into a name, result, colored status
 * mark and reference range.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class CheckDetailActivity extends Activity {
	private RelativeLayout backlayout;
	private TextView title, reportnum, sender, checker, recheck, recordtime,
			reporttime;

	private String activityTitle;

	private SQLHandle sqlHandle;

	/**
	 * One map per form section across all records, field text to field value; these are the list
	 * rows.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	/**
	 * One map per record, built from the record's top-level fields; only the first is shown in the
	 * footer.
	 */
	private List<Map<String, String>> bottomlist = new ArrayList<Map<String, String>>();

	private ListView listView;

	private String report;

	private String stringtime;

	private int userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_detail);

		initData();
		initView();
		getData();
		setListener();
	}

	private void initData() {
		// Extras win when present. Without them the uid preference is used, "" maps to 0, and any
		// other value must parse as an int. Title and report both become "".
		if (getIntent().getExtras() != null) {
			userid = getIntent().getExtras().getInt("userid");
			activityTitle = getIntent().getExtras().getString("type");
			report = getIntent().getExtras().getString("report");
		} else {
			String s = IhealthSharePreference.getStringData(
					CheckDetailActivity.this, "uid");
			userid = "".equals(s) ? 0 : Integer.parseInt(s);
			activityTitle = "";
			report = "";
		}
	}

	private void getData() {
		sqlHandle = new SQLHandle(CheckDetailActivity.this);
		// The database read runs off the main thread; results reach the UI only through mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getFunctionData();
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created during field initialization, so it is bound to the thread that builds the activity
	 * and runs updateView and setAdapter there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				updateView();
				setAdapter();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void getFunctionData() {
		// Fetches the test-type records for this user and report name; an empty result leaves both
		// lists empty, giving an empty list and a blank footer.
		List<IhealthData> advdatas = sqlHandle.getDataByReportName(IhealthConfig.F_TEST, userid, report);

		int size = advdatas.size();
		if (size > 0) {
			for (int n = 0; n < size; n++) {
				FormData formData = JsonUtils.fromJson(advdatas
						.get(n).getGson(), FormData.class);
				Log.i("CheckDetailActivity", userid + " 获得的检验单信息  "
						+ advdatas.get(n).getGson());

				
				
				
				// Every section of every record becomes its own row in order. So two records with
				// 3 and 2 sections yield 5 rows. Duplicate field texts within a section keep the
				// last value.
				int len = formData.getSections().size();
				
					for (int j = 0; j < len; j++) {
						Map<String, String> map = new HashMap<String, String>();
						int flenght = formData.getSections().get(j).getFields()
								.size();
						for (int m = 0; m < flenght; m++) {
							Log.i("CheckDetailActivity-->getData",
									formData.getSections().get(j).getFields()
											.get(m).getText()
											+ "  &&  "
											+ formData.getSections().get(j)
													.getFields().get(m)
													.getValue());
							map.put(formData.getSections().get(j).getFields()
									.get(m).getText(), formData.getSections()
									.get(j).getFields().get(m).getValue());
						}
						list.add(map);
					}
				
				
				

				// The top-level fields go into a separate map, so report-level values never appear
				// as list rows.
				int flenght = formData.getFields().size();
				Map<String, String> fmap = new HashMap<String, String>();
				for (int i = 0; i < flenght; i++) {

					fmap.put(formData.getFields().get(i).getText(), formData
							.getFields().get(i).getValue());
				}
				bottomlist.add(fmap);

			}
		}

	}

	private void updateView() {
		int size = bottomlist.size();
		if (size > 0) {
			// Reads only the first record's footer map, and each of the six keys must be present,
			// since toString is called on the lookup result.
			reportnum.setText(bottomlist.get(0).get("reportNum").toString());
			sender.setText(bottomlist.get(0).get("sender").toString());
			checker.setText(bottomlist.get(0).get("checker").toString());
			recheck.setText(bottomlist.get(0).get("reCheck").toString());
			reporttime.setText(bottomlist.get(0).get("reportTime").toString());
			recordtime.setText(bottomlist.get(0).get("recordTime").toString());
		}
	}

	private void setAdapter() {
		Log.i("CheckDetailActivity", " 列表长度：" + list.size());
		MyCheckDetailListAdapter adapter = new MyCheckDetailListAdapter(
				CheckDetailActivity.this, list);
		listView.setAdapter(adapter);

	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText(activityTitle + "检验单");
		listView = (ListView) findViewById(R.id.list);
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		reportnum = (TextView) findViewById(R.id.reportnum);
		
		// The header reuses the row layout with the range hidden and title colors, so it lines up
		// with the rows as column labels.
		View headview = LayoutInflater.from(CheckDetailActivity.this).inflate(
				R.layout.check_detail_list_items, null);
		TextView standarin = (TextView) headview.findViewById(R.id.standard);
		standarin.setVisibility(View.GONE);
		TextView name = (TextView) headview.findViewById(R.id.name);
		name.setTextColor(getResources().getColor(R.color.text_title_bg));
		TextView result = (TextView) headview.findViewById(R.id.result);
		result.setTextColor(getResources().getColor(R.color.text_title_bg));
		TextView status = (TextView) headview.findViewById(R.id.status);
		status.setTextColor(getResources().getColor(R.color.text_title_bg));
		headview.setBackgroundColor(getResources().getColor(R.color.text_bg));
		listView.addHeaderView(headview);
		
		
		View bottom = LayoutInflater.from(CheckDetailActivity.this).inflate(
				R.layout.check_detail_bottom, null);
		sender = (TextView) bottom.findViewById(R.id.sender);
		checker = (TextView) bottom.findViewById(R.id.checker);
		recheck = (TextView) bottom.findViewById(R.id.recheck);
		recordtime = (TextView) bottom.findViewById(R.id.recordtime);
		reporttime = (TextView) bottom.findViewById(R.id.reporttime);
		// Header and footer are attached here, before setAdapter runs from the handler, so they
		// are in place when the adapter is set.
		listView.addFooterView(bottom);
		
		

	}

	private void setListener() {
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
	 * **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}

	/**
	 * Adapts the shared row list; getItemId is just the position.
	 */
	public class MyCheckDetailListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mlist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		private List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
		private Context mcontext;

		public MyCheckDetailListAdapter(Context context,
				List<Map<String, String>> list) {
			mcontext = context;
			mlist = list;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			CheckDetailHolder holder;
			// Recycles row views: a new view stores its holder in the tag, and a reused one reads
			// it back.
			if (arg1 == null) {
				holder = new CheckDetailHolder();
				arg1 = LayoutInflater.from(mcontext).inflate(
						R.layout.check_detail_list_items, null);
				holder.name = (TextView) arg1.findViewById(R.id.name);
				holder.result = (TextView) arg1.findViewById(R.id.result);
				holder.status = (TextView) arg1.findViewById(R.id.status);
				holder.standard = (TextView) arg1.findViewById(R.id.standard);
				arg1.setTag(holder);
			}

			else {
				holder = (CheckDetailHolder) arg1.getTag();
			}
			if (mlist.get(arg0).get("CheckName") != null) {
				holder.name.setText(mlist.get(arg0).get("CheckName").toString());
			} else {
				holder.name.setText("");
			}

			if (mlist.get(arg0).get("result") != null) {
				holder.result.setText(mlist.get(arg0).get("result").toString());
			} else {
				holder.result.setText("");
			}
			
			if (mlist.get(arg0).get("status") != null) {
				// Status "h" turns red and becomes "+" when the range contains 阴性, otherwise "↑".
				// So "h" with range "3.5-5.5" shows "↑". "l" mirrors this, with "-" for a range
				// containing 阳性, otherwise "↓".
				if ("h".equals(mlist.get(arg0).get("status").toString())) {
					holder.status.setTextColor(mcontext.getResources().getColor(
							R.color.red));
					if (mlist.get(arg0).get("standard") != null && mlist.get(arg0).get("standard").toString()
							.contains("阴性")) {
						holder.status.setText("+");
					} else {

						holder.status.setText("↑");
					}

				} else if ("l".equals(mlist.get(arg0).get("status").toString())) {
					holder.status.setTextColor(mcontext.getResources().getColor(
							R.color.red));
					if (mlist.get(arg0).get("standard") != null && mlist.get(arg0).get("standard").toString()
							.contains("阳性")) {
						holder.status.setText("-");
					} else {

						holder.status.setText("↓");
					}
				} else if ("-".equals(mlist.get(arg0).get("status").toString())) {
					holder.status.setTextColor(mcontext.getResources().getColor(
							R.color.red));
					holder.status.setText("-");
				} else if ("+".equals(mlist.get(arg0).get("status").toString())) {
					holder.status.setTextColor(mcontext.getResources().getColor(
							R.color.red));
					holder.status.setText("+");
				}else if ("".equals(mlist.get(arg0).get("status").toString())) {
					holder.status.setText("");
				} else if ("z".equals(mlist.get(arg0).get("status").toString())) {
					holder.status.setText("正常");
					holder.status.setTextColor(mcontext.getResources().getColor(
							R.color.black));
				} else {
					holder.status.setTextColor(mcontext.getResources().getColor(
							R.color.red));
					holder.status.setText(mlist.get(arg0).get("status")
							.toString());

				}
			} else {
				// A missing status is treated like "z": "正常" in black.
				holder.status.setText("正常");
				holder.status.setTextColor(mcontext.getResources().getColor(
						R.color.black));
			}

			if (mlist.get(arg0).get("standard") != null) {
				holder.standard.setText("参考范围："
						+ mlist.get(arg0).get("standard").toString());
			} else {
				holder.standard.setText("参考范围：");
			}

			return arg1;
		}

	}

	public class CheckDetailHolder {
		public TextView name, result, status, standard;
	}
}
