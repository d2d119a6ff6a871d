/*
 * Loads a user's stored form records from the local database on a worker thread and lists them.
 * Each form section becomes one map from field text to field value. The worker hands the finished
 * list to the main thread through mHandler, where setAdapter shows it. Rows that share an orderNo
 * form a group: only the group's first row shows the date and type badge, and the group color
 * cycles through three resources. onCreate runs initData, initView and setListener in that order,
 * and the first load starts one second later; each pull-to-refresh repeats that delayed load.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.model.FormData;
import com.zaltavex.android.util.JsonUtils;
import com.zaltavex.android.view.PullToRefreshView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DocListDetailActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener {
	private RelativeLayout backlayout;
	private TextView title;
	private ListView listView;
	private TextView norecord;
	private LinearLayout line;

	/**
	 * Header view inflated in initView and kept GONE until setAdapter finds at least one row.
	 */
	private View view;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Comes from the "userid" extra, or from the stored "uid" preference when the intent has no
	 * extras.
	 */
	private int userid;
	private SQLHandle sqlHandle;
	/**
	 * Replaced as a whole by each finished load, not merged, and shared with the adapter built
	 * from it.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	/**
	 * Created on the main thread, so message 1 from the loader thread runs setAdapter where views
	 * may be touched, and only after the list it carries is filled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// This list is the one the worker filled in getData.
				list = (List<Map<String, String>>) msg.obj;
				setAdapter();
				break;
			}

			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_list_detail);
		// Sets userid before initView schedules the delayed load that reads it.
		initData();
		initView();
		setListener();
	}

	private void initData() {
		if (getIntent().getExtras() != null) {
			// Bundle.getInt gives 0 when the "userid" key is absent.
			userid = getIntent().getExtras().getInt("userid");
		} else {
			String uid = IhealthSharePreference.getStringData(this, "uid");
			// An empty preference maps to 0; any other non-numeric text makes parseInt throw
			// NumberFormatException.
			userid = "".equals(uid) ? 0 : Integer.parseInt(uid);
		}
		// The "advicenum" preference is reset to empty every time this screen is created.
		IhealthSharePreference.putStringData(this, "advicenum", "");

	}

	private void getData() {
		// A fresh handle for each load; getFunctionData reads this field on the worker thread.
		sqlHandle = new SQLHandle(this);
		// A new list is made here on the main thread for this load alone; the worker then
		// appends to it, and list and the adapter only get it once message 1 arrives.
		final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				getFunctionData(IhealthConfig.F_ADVANCE_1, rows);

				/** 发完成消息 */
				Message msg = new Message();
				msg.what = 1;
				msg.obj = rows;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Each stored record is parsed from JSON into FormData, and each of its sections is added to
	 * list as one map. Example: 2 records with 3 sections each add 6 maps. No records adds
	 * nothing, so setAdapter shows the empty state.
	 */
	private void getFunctionData(int fid, List<Map<String, String>> list) {
		List<IhealthData> advdatas;
		advdatas = sqlHandle.getDataByFunctionId(fid, userid, "");
		int size = advdatas.size();
		if (size > 0) {
			for (int n = 0; n < size; n++) {
				Log.i("DocListDetailActivity", advdatas.get(n).getGson());
				FormData formData = JsonUtils.fromJson(advdatas.get(n)
						.getGson(), FormData.class);
				int lenght = formData.getSections().size();
				for (int j = 0; j < lenght; j++) {
					int len = formData.getSections().get(j).getFields().size();
					// A HashMap, so when two fields in a section share the same text, the later
					// value replaces the earlier one.
					Map<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < len; i++) {
						map.put(
								formData.getSections().get(j).getFields()
										.get(i).getText(),
								formData.getSections().get(j).getFields()
										.get(i).getValue());
					}
					list.add(map);
				}

			}
		}

	}

	/**
	 * The list, header and divider appear only when at least one row exists. Otherwise the list
	 * is hidden and the empty-state text is shown.
	 */
	private void setAdapter() {
		if (list.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			norecord.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			// A new adapter is built for every load, so its group colors start again from the
			// first row.
			MyDocListAdapter adapter = new MyDocListAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
			norecord.setVisibility(View.VISIBLE);
			norecord.setText("暂无记录！"); // 暂无记录
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);

		title.setText("医嘱");
		listView = (ListView) findViewById(R.id.doclist);
		view = LayoutInflater.from(this).inflate(R.layout.doc_list_detail_head,
				null);
		view.setVisibility(View.GONE);
		norecord = (TextView) findViewById(R.id.norecord);
		// The header is attached before setAdapter ever runs. Adapter positions in getView do not
		// count it.
		listView.addHeaderView(view);
		line = (LinearLayout) findViewById(R.id.line);
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setFooterViewGone();
		mPullToRefreshView.headerRefreshing(false);

		// Posts to the main thread after 1000 ms. getData only starts the worker and returns at
		// once, so the refresh indicator is closed before the rows arrive through mHandler.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

	}

	private void setListener() {
		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Back, by button or key, finishes with RESULT_OK and an empty intent.
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		// Returns false for every key, so none is reported as consumed.
		return false;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("DocListDetailActivity", "头部加载数据");
				// 从数据库中拿数据
				getData();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	public class MyDocListAdapter extends BaseAdapter {
		private List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
		private Context mcontext;
		/**
		 * Parses startTime in yyyy-MM-dd form; the two formats below show the year and the MM-dd
		 * part in separate views.
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		private SimpleDateFormat dateFormaty = new SimpleDateFormat("yyyy",
				Locale.CHINA);
		private SimpleDateFormat dateFormatd = new SimpleDateFormat("MM-dd",
				Locale.CHINA);
		private Date date;
		private Integer[] colors = new Integer[] { R.color.doc_line_1,
				R.color.doc_line_2, R.color.doc_line_3 };
		/**
		 * Index into colors. It stays in 0..2 because it wraps at 3 below, and getView counts it
		 * again from the first row, so a row keeps its group's color however rows are rebound.
		 */
		private int code = 0;

		public MyDocListAdapter(Context context,
				List<Map<String, String>> list) {
			mcontext = context;
			mlist = list;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DocListHolder holder = null;
			if (convertView == null) {
				// The holder is stored as the tag, so the findViewById calls run once per inflated
				// row and recycled rows reuse them.
				holder = new DocListHolder();
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.doc_list_detail_items, null);
				holder.docdate = (TextView) convertView
						.findViewById(R.id.doc_date);
				holder.doccontent = (TextView) convertView
						.findViewById(R.id.doc_content);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.docdateyear = (TextView) convertView
						.findViewById(R.id.doc_date_year);
				holder.newmsg = (ImageView) convertView
						.findViewById(R.id.newmsg);
				holder.typelayout = (RelativeLayout) convertView
						.findViewById(R.id.typelayout);
				holder.color = (ImageView) convertView
						.findViewById(R.id.groupcolor);
				holder.line = (LinearLayout) convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (DocListHolder) convertView.getTag();
			}
			// Counts orderNo changes among rows 0 to position-1. The branches below add the change
			// at position itself. Example: orderNo 5,5,7,7,9 at position 4 sees one change at i=2,
			// so code is 1. Row 4 differs from row 3, so it gets code 2.
			code = 0;
			for (int i = 1; i < position; i++) {
				// A missing or non-numeric orderNo makes parseInt throw.
				if (Integer.parseInt(mlist.get(i).get("orderNo")) != Integer.parseInt(mlist.get(i - 1).get("orderNo"))) {
					code = (code + 1) % 3;
				}
			}
			int orderNo = Integer.parseInt(mlist.get(position).get("orderNo")
					.toString());
			// The first row always starts a group, so it shows the date and badge with color 0.
			if (position == 0) {
				holder.line.setVisibility(View.VISIBLE);
				holder.color.setBackgroundResource(colors[code]);
				try {
					date = dateFormat.parse(mlist.get(position).get("startTime")
							.toString());
					holder.docdate.setText(dateFormatd.format(date));
					holder.docdateyear.setText(dateFormaty.format(date));
					holder.typelayout.setVisibility(View.VISIBLE);
				} catch (ParseException e) {
					e.printStackTrace();
				}

			} else if (orderNo == Integer.parseInt(mlist.get(position - 1)
					.get("orderNo").toString())) {
				holder.color.setBackgroundResource(colors[code]);
				holder.line.setVisibility(View.INVISIBLE);

				holder.docdate.setText("");
				holder.docdateyear.setText("");
				holder.typelayout.setVisibility(View.INVISIBLE);

			} else {
				// New group: moves to the next color, wrapping from 2 back to 0.
				code++;
				if (code == 3) {
					code = 0;
				}
				holder.line.setVisibility(View.VISIBLE);
				holder.color.setBackgroundResource(colors[code]);
				try {
					date = dateFormat.parse(mlist.get(position).get("startTime")
							.toString());
					holder.docdate.setText(dateFormatd.format(date));
					holder.docdateyear.setText(dateFormaty.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				holder.typelayout.setVisibility(View.VISIBLE);
			}
			System.out.println("doc         w"
					+ mcontext.getResources().getDisplayMetrics().widthPixels);

			// 动态设置
			int w = (int) (mcontext.getResources().getDisplayMetrics().widthPixels * 0.4);

			ViewGroup.LayoutParams params = holder.doccontent.getLayoutParams();
			// 设置控件的宽度
			params.width = w;
			holder.doccontent.setLayoutParams(params);

			holder.doccontent.setText(mlist.get(position).get("content")
					.toString());

			// The raw type is shown first. Only "1" and "0" are replaced below with a label and
			// background.
			holder.type.setText(mlist.get(position).get("type").toString());

			if ("1".equals(mlist.get(position).get("type").toString())) {
				holder.type.setText("长期医嘱");
				holder.typelayout.setBackgroundResource(R.drawable.doc_long_bg);
			} else if ("0".equals(mlist.get(position).get("type").toString())) {
				holder.type.setText("临时医嘱");
				holder.typelayout.setBackgroundResource(R.drawable.message_type);
			}
			return convertView;
		}
	}

	/**
	 * Cached child views of one row, reached through the row's tag.
	 */
	public class DocListHolder {
		public TextView docdate;
		public TextView doccontent;
		public TextView type;
		public TextView docdateyear;
		public ImageView newmsg;
		public ImageView color;
		public RelativeLayout typelayout;
		public LinearLayout line;

	}

}
