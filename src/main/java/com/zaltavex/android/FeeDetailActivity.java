/*
 * Shows one user's fee records from the local database as a list with one row per fee date, under
 * a header that shows five amounts taken from the first kept record, each with a bar animated in
 * proportion to the advance fee. onCreate reads the user id and optional date range, builds the
 * views, and after 1000 ms calls getData, which rebuilds the full list and calls setAnim and
 * updateViewOfHeadRrefesh. A pull-down refresh runs getData again. The footer's "more" button
 * raises the page count and, through mHandler, shows ten more rows. The adapter always shows a
 * leading slice of sumlistMaps, so list positions and the full list stay in step.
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
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.model.FieldData;
import com.zaltavex.android.model.FormData;
import com.zaltavex.android.util.JsonUtils;
import com.zaltavex.android.view.PullToRefreshView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeeDetailActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener{

	private RelativeLayout backlayout,selectlayout,more;
	private PullToRefreshView mPullToRefreshView; //列表控件下拉和上拉刷新
	private ListView feelist;
	private MyFeeListAdapter adapter;
	private ImageView back,select,advImagevView,payImageView,refundImageView,surplusImageView,personImageView;
	private TextView advTextView,payTextView,refundTextView,surplusTextView,personfee;
	private ScaleAnimation advcaleAnimation,payScaleAnimation,refScaleAnimation,surScaleAnimation,perScaleAnimation;
	/**
	 * page counts 10-row pages from 1; a head refresh resets it and each footer click adds one.
	 */
	private int page = 1,userid;
	/**
	 * Holds each feeDate already added during the current getData run, so only the first record
	 * for a date is kept.
	 */
	private List<String> times = new ArrayList<String>();//记录同一天
	private View  headview,bottomView;//列表头部视图、底部视图
	private String startDate="",endDate = "";
	private FormData sumfeeForm;//套餐费用信息 对象
	private Map<String , String> sumMaps = new HashMap<String , String>();;//当前套餐费用信息 Map对象
	private List<Map<String, String>> sumlistMaps= new ArrayList<Map<String , String>>();//所有套餐费用信息 Map对象集合
	private SQLHandle sqlHandle;
	/**
	 * Whole-number parts of the parsed amounts; sumfund is the base that the other bars are scaled
	 * against.
	 */
	private int sumfund = 0,costfund = 0,refund = 0,surfund = 0;    //分别代表 预交-已消费-可报-结余
	private boolean isrefresh = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private int perfund = 0;//个人自付
	private int totalfund = 0;
	/**
	 * Prints at most two decimals and drops trailing zeros, for example 12.50 as "12.5" and 3.456
	 * as "3.46".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fee_detail_main);	
		initData();
		initView();
		setListener();	
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		
		// Launched with extras, the id and range come from them, and a missing key gives 0 or
		// null; without extras the id comes from shared preferences and the range is empty.
		if(getIntent().getExtras()!= null){
			userid = getIntent().getExtras().getInt("userid");
			startDate = getIntent().getExtras().getString("start");
			endDate = getIntent().getExtras().getString("end");
		}else{
			String uid = IhealthSharePreference.getStringData(FeeDetailActivity.this, "uid");
		    userid = uid== ""?0:Integer.parseInt(uid);
		    startDate = "";
			endDate = "";
		}
	}
	
	/**    
	 * 初始化界面
	 */
	private void initView(){
		
		feelist = (ListView) findViewById(R.id.feelist);
		// Stays hidden until the first data load makes it visible.
		feelist.setVisibility(View.INVISIBLE);
		bottomView = LayoutInflater.from(FeeDetailActivity.this).inflate(R.layout.bottom, null);
		more = (RelativeLayout) bottomView.findViewById(R.id.bottom_refresh);
		feelist.addFooterView(bottomView);   //添加底部视图  必须在setAdapter前   
		bottomView.setVisibility(View.GONE);
		
		headview = LayoutInflater.from(FeeDetailActivity.this).inflate(R.layout.fee_detail_head_view, null);
		advImagevView = (ImageView) headview.findViewById(R.id.advancefee_color);
		advTextView = (TextView) headview.findViewById(R.id.advancefee);
		payImageView = (ImageView) headview.findViewById(R.id.payfee_color);
		payTextView = (TextView) headview.findViewById(R.id.costfee);
		refundImageView = (ImageView) headview.findViewById(R.id.refundfee_color);
		refundTextView = (TextView) headview.findViewById(R.id.refundfee);
		surplusImageView = (ImageView) headview.findViewById(R.id.surplusfee_color);
		surplusTextView = (TextView) headview.findViewById(R.id.surplusfee);
		personfee = (TextView) headview.findViewById(R.id.personfee);
		personImageView = (ImageView) headview.findViewById(R.id.personfee_color);
		TextView titlehead = (TextView) headview.findViewById(R.id.fee_date);
		android.view.ViewGroup.LayoutParams params = titlehead.getLayoutParams();  
        // Sets the header's date column to half the screen width, for example 540 px on a 1080 px
        // screen.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.5);  
        titlehead.setLayoutParams(params);
		// The header becomes list position 0, so every data row sits one position later; the click
		// handler subtracts one.
		feelist.addHeaderView(headview);
		adapter = new MyFeeListAdapter(FeeDetailActivity.this, sumlistMaps);
		
		select = (ImageView) findViewById(R.id.select);
		back = (ImageView) findViewById(R.id.back);
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		selectlayout = (RelativeLayout) findViewById(R.id.selectayout);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setFooterViewGone();
		// 显示头部刷新状态，延迟加载数据
		mPullToRefreshView.headerRefreshing(false);  
		mPullToRefreshView.postDelayed(new Runnable() { 
			@Override 
			public void run() { 
				getData();
				mPullToRefreshView.onHeaderRefreshComplete();
			} 
		}, 1000); 
		mPullToRefreshView.setOnHeaderRefreshListener(this);
	}
	
	/**    
	 * 界面控件监听事件
	 */
	private void setListener(){
		
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with an empty intent, the same as the back key in onKeyDown.
				Intent intent = new Intent();     
                setResult(RESULT_OK,intent);   
				FeeDetailActivity.this.finish();
			}
		});
		
		selectlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the filter screen with only the user id; no result is awaited.
				Intent intent = new Intent(FeeDetailActivity.this , FeeSelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("userid",userid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		 feelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header view and opens nothing.
				if(position != 0){
					Intent intent = new Intent(FeeDetailActivity.this , DayFeeDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("userid",userid);
					try {
						// Indexes the full list, which matches because the adapter shows a prefix
						// of it. Parsing and formatting again rewrites the date in the yyyy-MM-dd
						// pattern, and any text after a parsable start is dropped.
						bundle.putString("title",dateFormat.format(dateFormat.parse(sumlistMaps.get(position - 1).get("feeDate"))));
					} catch (ParseException e) {
						// The stored date is passed as it is when it cannot be parsed.
						bundle.putString("title",sumlistMaps.get(position - 1).get("feeDate"));
						e.printStackTrace();
					}
					intent.putExtras(bundle);					
					startActivity(intent);
				}
			}
		});
		 
		 more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After 1000 ms it raises page and posts message 2, which makes mHandler call
				// updateViewOfBottomRrefesh.
				mPullToRefreshView.postDelayed(new Runnable() { 
					@Override 
					public void run() { 
						Log.i("FeeDetailActivity","底部加载数据");
						page++;
						Message message = new Message();
						message.what = 2;
						mHandler.sendMessage(message);
					} 
				}, 1000); 
			}
		});
	}
	
	/**    
	 * 更新数据UI
	 */
	private void updateViewOfHeadRrefesh(){
		
		if(feelist.getVisibility() != View.VISIBLE){
			feelist.setVisibility(View.VISIBLE);
		}
		// A fresh load always restarts at the first page of ten rows.
		page = 1;
		int size = sumlistMaps.size();
		if(size > 0){
			headview.setVisibility(View.VISIBLE);
			findViewById(R.id.norecord).setVisibility(View.GONE);
		}else{
			// With no rows the list is hidden and the no-record text is shown instead.
			feelist.setVisibility(View.GONE);
			TextView norecord = (TextView) findViewById(R.id.norecord);
			norecord.setText("暂无记录！");
			norecord.setVisibility(View.VISIBLE);
		}
		// For example, 15 rows show the first 10 with the footer visible, while exactly 10 rows
		// show all of them with the footer hidden.
		if(size > 10) {
			bottomView.setVisibility(View.VISIBLE);
			// subList is a view over sumlistMaps, not a copy; the next getData run replaces it
			// through setList after rebuilding.
			adapter.setList(sumlistMaps.subList(0, 10));
		}else{
			bottomView.setVisibility(View.GONE);
			adapter.setList(sumlistMaps);
		}
		feelist.setSelection(0);
		// The adapter is attached on the first load only; later loads just notify it.
		if(feelist.getAdapter() == null) {
			feelist.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**    
	 * 更多
	 */
	private void updateViewOfBottomRrefesh(){
		
		if(feelist.getVisibility() == View.INVISIBLE){
			feelist.setVisibility(View.VISIBLE);
		}
		int size = sumlistMaps.size();
		if(size > 0){
			headview.setVisibility(View.VISIBLE);
		}
		// Number of pages, counting a partial last page. For example, 25 rows give 3 pages: page 2
		// shows 20 rows with the footer, and page 3 shows all 25 with the footer hidden; 20 rows
		// give 2 pages.
		int pagenum = (size + 9)/10;
		if(page < pagenum){
			bottomView.setVisibility(View.VISIBLE);
		}else{
			bottomView.setVisibility(View.GONE);
		}
		if(page >= pagenum){
			adapter.setList(sumlistMaps.subList(0, size));
		}else{
			// For example, page 2 of 25 rows shows the first 20.
			adapter.setList(sumlistMaps.subList(0, page*10));
		}
		
		// The position counts the header view as well, so page 3 moves to position 20.
		feelist.setSelection((page - 1)*10);
		if(feelist.getAdapter() == null) {
			feelist.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**    
	 * 获取数据
	 */
	private void getData(){
		// Each call rebuilds the lists from the local store, so earlier rows and dates are dropped.
		sqlHandle = new SQLHandle(FeeDetailActivity.this);
		sumMaps.clear();
		sumlistMaps.clear();
		times.clear();
		Boolean flag = true;
		// Reads every fee record for this user, limited by the date range, in the order the query
		// returns them.
		List<IhealthData>sumdatalist = sqlHandle.getDataByFunctionId(IhealthConfig.F_FEE, userid,startDate,endDate);
		int size = sumdatalist.size();
		if(size > 0){
			for(int j = 0; j < size;j++){
				// Each record's JSON fields become one map from field text to value; if a text
				// appears twice, the later value wins.
				sumfeeForm = JsonUtils.fromJson(sumdatalist.get(j).getGson(), FormData.class);	
				int lenght = sumfeeForm.getFields().size();		
				Map<String, String> map = new HashMap<String, String>();
				for(int n = 0;n< lenght;n++){    
					map.put(sumfeeForm.getFields().get(n).getText(),sumfeeForm.getFields().get(n).getValue());
					if(sumfeeForm.getFields().get(n).getText().equals("feeDate")){
						sumfeeForm.getFields().get(n).getValue();
					}
				}
				
				// Only the first record returned for each date is kept, so this depends on the
				// query's order.
				for (String time : times) {  //滤除同一天的数据
					if(time.equals(map.get("feeDate"))){
						flag = false;
					}
				}
				if(flag){
					times.add(map.get("feeDate"));
					sumlistMaps.add(map);
				}
				flag = true;
				// Header amounts always come from the first kept row. An empty value shows and
				// stores 0, and a missing key keeps the value from an earlier load. A value of
				// "123.456" shows "￥123.46" and stores 123, while a non-numeric value makes
				// parseFloat throw.
				if(sumlistMaps.get(0).get("personalFee") != null){  //个人自付费用
    				if("".equals(sumlistMaps.get(0).get("personalFee").toString())){
    					perfund = 0;
    					personfee.setText("￥" + perfund);
    				}else{
    					personfee.setText("￥" + df.format(Float.parseFloat(sumlistMaps.get(0).get("personalFee").toString())));
    					perfund = (int) Float.parseFloat(sumlistMaps.get(0).get("personalFee").toString());
    				}
    			}else{
    				personfee.setText("￥" + perfund);
    			}
				
				if(sumlistMaps.get(0).get("sumFee") != null){  //套餐总费用
    				if("".equals(sumlistMaps.get(0).get("sumFee").toString())){
    					costfund = 0;
    					payTextView.setText("￥" + costfund);
    				}else{
    					payTextView.setText("￥" +df.format(Float.parseFloat(sumlistMaps.get(0).get("sumFee").toString())));
    					costfund = (int) Float.parseFloat(sumlistMaps.get(0).get("sumFee").toString());
    				}
    			}else{
    				payTextView.setText("￥" + costfund);
    			}
				
				// The insurance amount shows " -" instead of a price when it is empty or missing.
				if(sumlistMaps.get(0).get("insuranceFee") != null){  //医保可报费用
    				if("".equals(sumlistMaps.get(0).get("insuranceFee").toString())){
    					refund = 0;
    					refundTextView.setText(" -");
    				}else{
    					refundTextView.setText("￥" + df.format(Float.parseFloat(sumlistMaps.get(0).get("insuranceFee").toString())));
    					refund = (int) Float.parseFloat(sumlistMaps.get(0).get("insuranceFee").toString());
    				}
    			}else{
    				refundTextView.setText(" -");
    			}
				
				if(sumlistMaps.get(0).get("advanceFee") != null){   //历史预交费用
    				if("".equals(sumlistMaps.get(0).get("advanceFee").toString())){
    					sumfund = 0;
    					advTextView.setText("￥" + sumfund);
    				}else{
    					advTextView.setText("￥" +df.format(Float.parseFloat(sumlistMaps.get(0).get("advanceFee").toString())));
    					sumfund = (int) Float.parseFloat(sumlistMaps.get(0).get("advanceFee").toString());
    				}
    			}else{
    				advTextView.setText("￥" + sumfund);
    			}	
				
				if(sumlistMaps.get(0).get("surplusFund") != null){   // 结余
    				if("".equals(sumlistMaps.get(0).get("surplusFund").toString())){
    					surfund = 0;
    					surplusTextView.setText("￥" + surfund);
    				}else{
    					surplusTextView.setText("￥" +df.format(Float.parseFloat(sumlistMaps.get(0).get("surplusFund").toString())));
    					surfund = (int) Float.parseFloat(sumlistMaps.get(0).get("surplusFund").toString());
    				}
    			}else{
    				surplusTextView.setText("￥" + surfund);
    			}
				Log.i("FeeDetailActivity",userid+" 获得的费用详细页总费用列表信息  " + sumdatalist.get(j).getGson());
			}
		}
		// Runs even when no records were found, so an empty result still updates the bars and
		// shows the no-record text.
		setAnim();
		updateViewOfHeadRrefesh();
	}
	
	/**
	 * 设置动画
	 */
	private void setAnim(){
		
		// With no advance fee the animations are built but never started, which also avoids
		// dividing by zero.
		if(sumfund == 0){
			advcaleAnimation = getScaleAnim(0f);
			payScaleAnimation = getScaleAnim(0f);
		    refScaleAnimation = getScaleAnim(0f);
		    surScaleAnimation = getScaleAnim(0f);											
			perScaleAnimation = getScaleAnim(0f);
		}else{
			Log.i("FeeDetailActivity","获得的首页总费用:预交：  " + sumfund + " &&消费：" + costfund + " &&可报：" + refund + " &&结余：" + surfund);
			// Each bar's target scale is its amount divided by the advance fee, times 150; for
			// example, with an advance of 1000, a cost of 400 gives 60 and the advance bar itself
			// gets 150.
			float payscale = ((float)(costfund)/(float)(sumfund))* 150f;
		    float refscale = ((float)(refund)/(float)(sumfund)) * 150f;											
			float surscale = ((float)(surfund)/(float)(sumfund)) * 150f;
			float perscale = ((float)(perfund)/(float)(sumfund)) * 150f;
			advcaleAnimation = getScaleAnim(150f);
			payScaleAnimation = getScaleAnim(payscale);
			refScaleAnimation = getScaleAnim(refscale);
			surScaleAnimation = getScaleAnim(surscale);	
			perScaleAnimation = getScaleAnim(perscale);													
			advImagevView.startAnimation(advcaleAnimation);
			payImageView.startAnimation(payScaleAnimation);
			refundImageView.startAnimation(refScaleAnimation);
			surplusImageView.startAnimation(surScaleAnimation);
			personImageView.startAnimation(perScaleAnimation);
		}
	}
	
	/**
	 * 设置默认动画
	 * @param x
	 * @return
	 */
	private ScaleAnimation getScaleAnim(float x) {
		// Scales only the width, from 1 to x. This constructor takes the pivot in absolute pixels,
		// so the bar grows from its left edge; it runs for 2000 ms and keeps its final size.
		ScaleAnimation animation = new ScaleAnimation(1, x, 1, 1, 0.5f, 0.5f);
		animation.setDuration(2000);
		animation.setFillAfter(true);
		animation.setInterpolator(FeeDetailActivity.this,android.R.anim.decelerate_interpolator);
		return animation;
	}
	
	/**    
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press acts, not repeats from holding the key; the method returns
		// false for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){	
			Intent intent = new Intent();     
            setResult(RESULT_OK,intent);         
            finish();
		}
		return false;
	}
	

	/**
	 * ListView 数据适配器
	 *
	 */
	public class MyFeeListAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * setList swaps in the caller's list without copying it or notifying; callers call
		 * notifyDataSetChanged or setAdapter afterwards.
		 */
		private List<Map<String, String>> mdayFees = new ArrayList<Map<String , String>>();

		public void setList(List<Map<String, String>> list) {
			mdayFees = list;
		}

		public MyFeeListAdapter(Context context, List<Map<String, String>> list) {
			mContext = context;
			mdayFees = list;
		}

		@Override
		public int getCount() {
			return mdayFees.size();
		}

		@Override
		public Object getItem(int position) {
			return mdayFees.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			MyFeeHolder holder = null;
			// Reuses recycled rows through the holder stored in the view's tag, so findViewById
			// runs only when a row is first inflated.
			if (convertView == null) {
				holder = new MyFeeHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fee_list_items, null);
				holder.day = (TextView) convertView.findViewById(R.id.fee_date);
				holder.pay = (TextView) convertView.findViewById(R.id.fee_pay);
				convertView.setTag(holder);
			} else {
				holder = (MyFeeHolder) convertView.getTag();
			}
				
				try {
					// An unparsable date leaves the day text blank.
					holder.day.setText(dateFormat.format(dateFormat.parse(mdayFees.get(position).get("feeDate"))));
				} catch (ParseException e) {
					e.printStackTrace();
					holder.day.setText("");
				}
				
				// An empty fee is shown as is, without the currency sign.
				if("".equals(mdayFees.get(position).get("fee"))){
					holder.pay.setText(mdayFees.get(position).get("fee"));
				}else{
					holder.pay.setText("￥" +mdayFees.get(position).get("fee"));
				}
				
			return convertView;
		}
	}
	
	/**
	 * 列表项视图缓存
	 *
	 */
	public static class MyFeeHolder {
		public TextView day, pay,refund;
	}

	/**    
	 * 刷新监听事件
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down waits 1000 ms, reloads everything through getData and then ends the header
		// indicator.
		mPullToRefreshView.postDelayed(new Runnable() { 
			@Override 
			public void run() { 
				Log.i("FeeDetailActivity","头部加载数据");
				isrefresh = true;
				getData();
				mPullToRefreshView.onHeaderRefreshComplete();
			} 
		}, 1000); 	
	}
	

	/**    
	 * 消息处理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 2 comes from the footer's "more" click; message 1 redraws the bars and the
			// first page without reading the database again.
			switch (msg.what) {
			case 1: {   //头部刷新
				setAnim();
				updateViewOfHeadRrefesh();
				break;
			}			
			case 2: {  //更多刷新
				updateViewOfBottomRrefesh();
				break;
			}			
			default:
				break;
			}
		}
	};
}
