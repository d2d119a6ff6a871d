/*
 * Lists the current user's messages from the local database, ten rows per page, with pull-down
 * reload and pull-up or footer-tap paging. getData queries SQLHandle and formats the rows into
 * infolist, then updateViewOfHeadRrefesh shows the first page. Paging raises page and, through
 * mHandler message 2, updateViewOfBottomRrefesh widens the shown prefix of infolist. The page
 * field and infolist are shared by these paths, and every display is a sublist starting at row 0,
 * so list positions map straight to infolist indexes. Each load waits one second through
 * postDelayed on the refresh view.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.service.FormatMessage;
import com.zaltavex.android.view.PullToRefreshView;
import com.zaltavex.android.widget.MessageListViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InfoDetailActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private RelativeLayout backlayout;
	private List<Map<String, String>> infolist = new ArrayList<Map<String,String>>();
	private PullToRefreshView mPullToRefreshView;
	private ListView listView;
	private MessageListViewAdapter adapter;
	/**
	 * Number of ten-row pages currently shown; reset to 1 by each reload and raised by one per
	 * paging request.
	 */
	private int page = 1;
	private View bottomView;
	private int userid;
	private SQLHandle sqlHandle;
	private TextView norecord;
	
	/**
	 * Created on the main thread during field initialisation, so its messages run there: what 1
	 * redraws the first page, what 2 the current page, and other codes do nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateViewOfHeadRrefesh();
				break;
			case 2:
				updateViewOfBottomRrefesh();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.info_detail_main);
		initData();
		initView();
		setListener();
	}
	private void initData(){
		String uid = IhealthSharePreference.getStringData(InfoDetailActivity.this, "uid");
		// An empty uid maps to user 0; any other value must parse as an int or parseInt throws
		// NumberFormatException.
		userid = "".equals(uid)?0:Integer.parseInt(uid);
		// Opening this screen clears the stored "messagenum" value.
		IhealthSharePreference.putStringData(InfoDetailActivity.this, "messagenum", "");
	}
	
	private void getData(){
		sqlHandle = new SQLHandle(InfoDetailActivity.this);
		infolist.clear();
		// infolist is cleared and then replaced by the list formatMessage returns, so the adapter
		// only sees the new rows once updateViewOfHeadRrefesh passes them in with setList.
		List<IhealthData> list = sqlHandle.getDataByFunctionId(IhealthConfig.F_MSG_1, userid, "");
		FormatMessage fmessage = new FormatMessage();
		infolist = fmessage.formatMessage(list);
		updateViewOfHeadRrefesh();
	}
	
	private void initView(){
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView)findViewById(R.id.listview);
		// Stays hidden until the first load finishes and the first update makes it visible.
		listView.setVisibility(View.INVISIBLE);
		norecord = (TextView)findViewById(R.id.norecord);
		LayoutInflater mInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				 RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomView = mInflater.inflate(R.layout.bottom, null);
		bottomView.setVisibility(View.GONE);
		// The footer is added while no adapter is set yet, as older ListView versions require; it
		// stays hidden until there are more than ten rows.
		listView.addFooterView(bottomView);
		adapter = new MessageListViewAdapter(InfoDetailActivity.this, infolist);		
		mPullToRefreshView.headerRefreshing(false);
		// initial load after a short delay
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getData();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		backlayout = (RelativeLayout)findViewById(R.id.backlayout);
	}
	
	private void updateViewOfHeadRrefesh(){
		if (listView.getVisibility() != View.VISIBLE) {
			listView.setVisibility(View.VISIBLE);
		}
		// Example: 25 rows show rows 0 to 9 with the footer; 7 rows show all seven without it; 0
		// rows show the placeholder text and hide the list.
		page = 1;
		int listNumberCount = infolist.size();
		if(listNumberCount>10){
			norecord.setVisibility(View.GONE);
			bottomView.setVisibility(View.VISIBLE);
			adapter.setList(infolist.subList(0, 10));
		}else if(listNumberCount>0){
			norecord.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
			adapter.setList(infolist);
		}else{
			norecord.setText("暂无记录!");
			norecord.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		listView.setSelection(0);
		// The adapter is attached on the first update only; later updates just notify it of the
		// new sublist.
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();			
		}
		
	}
	
	private void updateViewOfBottomRrefesh(){
		if (listView.getVisibility() == View.INVISIBLE) {
			listView.setVisibility(View.VISIBLE);
		}
		int listNumberCount = infolist.size();
		// For example, 25 rows gives (25 + 9) / 10 = 3 pages. Page 2 shows 20 rows with the footer;
		// page 3 shows all 25 and hides it. 20 rows give 2 pages.
		int allPageCount = (listNumberCount + 9) / 10;
		if(page<allPageCount){
			bottomView.setVisibility(View.VISIBLE);
		}else{
			bottomView.setVisibility(View.GONE);
		}
	
		// With zero rows allPageCount is 0, so this branch runs and an empty sublist is shown.
		if(page>=allPageCount){
			adapter.setList(infolist.subList(0, listNumberCount));
		}else{
			adapter.setList(infolist.subList(0, page*10));			
		}
		// Scrolls to the first row of the page just added, e.g. row 10 for page 2.
		listView.setSelection((page-1)*10);
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	private void setListener(){
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentData = new Intent();
				setResult(Activity.RESULT_OK, intentData);
				InfoDetailActivity.this.finish();
			}
			
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				ArrayList<String> fields = new ArrayList<String>();
				// arg2 indexes infolist directly; this lines up because the adapter always shows a
				// prefix of infolist starting at row 0.
				fields.add(infolist.get(arg2).get("sender"));
				fields.add(infolist.get(arg2).get("receiver"));
				fields.add(infolist.get(arg2).get("sendTime"));
				fields.add(infolist.get(arg2).get("content"));
				
				Intent intent = new Intent(InfoDetailActivity.this,DetailOfInfoActivity.class);
				Bundle bundle = new Bundle();
				// The four values go under the single key "content" in the order sender, receiver,
				// sendTime, content.
				bundle.putStringArrayList("content", fields);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
		
		bottomView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPullToRefreshView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Log.i("InfoDetailActivity", "底部加载数据");
						// page changes on the main thread here, since postDelayed runs the
						// runnable there; the redraw itself goes through mHandler as message 2.
						page++;
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}, 1000);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {    
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {    
        	Intent intentData = new Intent();
        	InfoDetailActivity.this.setResult(Activity.RESULT_OK, intentData);
        	InfoDetailActivity.this.finish();
        }    
        return false;    
    }  

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Log.i("InfoDetailActivity", "底部加载数据");
				page++;
				// Unlike the footer tap, this path also ends the pull-up animation before the page
				// grows.
				mPullToRefreshView.onFooterRefreshComplete();
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Log.i("InfoDetailActivity", "头部加载数据");
				// Reloading reads the database again and resets page to 1 through
				// updateViewOfHeadRrefesh.
				getData();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
}
