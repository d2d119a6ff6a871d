/*
 * Shows one day's fees for a user as a list with one row per fee type, and opens a per-fee detail
 * screen when a row is tapped. onCreate reads the title and user id from the intent, then initView
 * turns the title into a yyyy-MM-dd date string. getData then queries that date's fee records on a
 * worker thread. The worker fills dayfeelist and posts message 1 to mHandler, whose handleMessage
 * runs updateView on the main thread to bind MyDayFeeListAdapter or show the empty notice.
 * namelist is shared across all records, so each fee type is listed once.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.model.FieldData;
import com.zaltavex.android.model.FormData;
import com.zaltavex.android.model.SectionData;
import com.zaltavex.android.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DayFeeDetailActivity extends Activity{
	
	private String title;
	private int userid;
	private RelativeLayout backlayout;
	private ListView listView;
	private LinearLayout line;
	private View view;
	/**
	 * One map per listed fee section, keyed by every field's text plus an "image" resource id; it
	 * is filled by the worker thread and read by the adapter and the item click handler.
	 */
	private List<Map<String, Object>> dayfeelist=new ArrayList<Map<String, Object>>();
	
	/**
	 * Parallel to names: the icon at index n belongs to the fee type names[n], so both arrays must
	 * keep the same length (13 each) for getImage.
	 */
	private Integer images[] = {R.drawable.fee_drug,
								R.drawable.check_bg,
								R.drawable.fee_search,
								R.drawable.fee_radiate,
								R.drawable.fee_diagnosis,
								R.drawable.fee_operation,
								R.drawable.fee_other,
								R.drawable.fee_huli_bg,
								R.drawable.fee_shuxue_bg,
								R.drawable.fee_zhongchengyao_bg,
								R.drawable.fee_zhongyao_bg,
								R.drawable.check_bg,
								R.drawable.fee_other};
	private String names[] = {"西药费","化验费","检查费","放射费","诊查费","手术费",
							  "其他费","护理费","输血费","中成药费","中药费","诊察费","床位费"};
	/**
	 * Fee types already listed; getListName adds each new one here so a later section with the
	 * same feeType is skipped.
	 */
	private List<String> namelist=new ArrayList<String>();
	
	private SQLHandle sqlHandle;
	
	private TextView topTitle;
	private TextView norecord;
	
	 private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_fee_detail);
		
		initData();
		// initView must run before getData: it rewrites title from the today label to a date
		// string, and getData's query uses title.
		initView();
		getData();
		setListener();
	}
	private void initData(){
		// If extras exist but lack "title", title can become null, which initView replaces with
		// today's date.
		if(getIntent().getExtras()!=null){
			title=getIntent().getExtras().getString("title");
			userid=getIntent().getExtras().getInt("userid");
		}else{
			title="";
			userid=0;
		}
		
	}
	private void getData(){
		sqlHandle=new SQLHandle(DayFeeDetailActivity.this);
		
		// The database read runs off the main thread, and its result reaches the UI only through
		// mHandler.
		new Thread(new Runnable() {
			public void run() {
				// Records are selected by the fee function id, the user id and the date string
				// held in title.
				List<IhealthData> datas=sqlHandle.getDataByFunctionId(IhealthConfig.F_FEE,userid,title);
				int size=datas.size();
				if(size>0){
					for(int n=0;n<size;n++){
						
						Log.i("DayFeeDetailActivity-->getData", datas.get(n).getGson());
						
						formData=JsonUtils.fromJson(datas.get(n).getGson(),FormData.class);
						int lenght=formData.getSections().size();
						for(int i=0;i<lenght;i++){
							int len=formData.getSections().get(i).getFields().size();
							Log.i("DayFeeDetailActivity-->getData", String.valueOf(len));	
							Map<String, Object> map=new HashMap<String, Object>();
							int image=0;
							Boolean flag=false;
							// only the first section of each fee type is listed
							for(int j=0;j<len;j++){
								if("feeType".equals(formData.getSections().get(i).getFields().get(j).getText())){
									// getListName returns true only the first time a feeType value
									// is seen, across all records.
									if(getListName(formData.getSections().get(i).getFields().get(j).getValue()))
										flag=true;
								}
							}
							if(flag){
							// Every field of the chosen section is copied, e.g. feeType=检查费 and
							// fee=12.5 give {feeType, fee, image=images[2]}; the adapter later
							// needs the "feeType" and "fee" keys.
							for(int j=0;j<len;j++){
								Log.i("DayFeeDetailActivity-->getData", formData.getSections().get(i).getFields().get(j).getText()+"  &&  "+formData.getSections().get(i).getFields().get(j).getValue());
								map.put(formData.getSections().get(i).getFields().get(j).getText(), formData.getSections().get(i).getFields().get(j).getValue());
								if("feeType".equals(formData.getSections().get(i).getFields().get(j).getText())){
									image=getImage(formData.getSections().get(i).getFields().get(j).getValue());
								}
							}
							map.put("image", image);
							dayfeelist.add(map);
							}
						}
					}
				}
				// Sent even when no record matched, so updateView still runs and shows the empty
				// notice.
				Message msg=new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	private FormData formData;
	
	/**
	 * Linear search of names; an unknown fee type falls back to images[0]. val must not be null
	 * because equals is called on it.
	 */
	private int getImage(String val){
		int len=names.length;
		for(int n=0;n<len;n++){
			if(val.equals(names[n])){
				return images[n];
			}
		}
		return images[0];
	}
	
	/**
	 * Returns true and records val on first sight, false for a duplicate.
	 */
	private boolean getListName(String val){
		boolean flag=false;
		if(namelist.contains(val)){
			flag=false;
		}else{
			namelist.add(val);
			flag=true;
		}
		return flag;
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				updateView();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private void initView(){
		
		topTitle=(TextView)findViewById(R.id.title);
		// A title equal to today's formatted date also gets the today heading; any other title is
		// shown with the fee suffix and kept for the query.
		if(title!=null){
			if("今日费用".equals(title)){
				topTitle.setText("今日费用");
				title=dateFormat.format(new Date());
			}else{
				if(title.equals(dateFormat.format(new Date())))
					topTitle.setText("今日费用");
				else
					topTitle.setText(title+"费用");
					
			}
		}else{
			title=dateFormat.format(new Date());
		}
		
		backlayout=(RelativeLayout)findViewById(R.id.backlayout);
		listView=(ListView)findViewById(R.id.dayfeelist);
		// The header is added before any adapter is set and stays hidden until updateView finds
		// data.
		view=LayoutInflater.from(DayFeeDetailActivity.this).inflate(R.layout.day_fee_detail_list_head, null);
		listView.addHeaderView(view);
		view.setVisibility(View.GONE);
		line=(LinearLayout)findViewById(R.id.line);
		norecord=(TextView)findViewById(R.id.norecord);
	}
	
	private void updateView(){
		if(dayfeelist.size()>0){
			line.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			MyDayFeeListAdapter adapter=new MyDayFeeListAdapter(DayFeeDetailActivity.this, dayfeelist);
			listView.setAdapter(adapter);
		}else{
			listView.setVisibility(View.GONE);
			norecord.setVisibility(View.VISIBLE);
			norecord.setText("暂无记录！");
		}
	}
	
	
	private void setListener(){
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if(position!=0){
				Intent intent=new Intent(DayFeeDetailActivity.this,DayCostDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("timedate", title);
				bundle.putInt("userid", userid);
				// The header shifts positions by one, so list position 3 reads dayfeelist index 2;
				// the date in title and that row's fee type go to the detail screen.
				bundle.putString("feename", dayfeelist.get(position-1).get("feeType").toString());
				intent.putExtras(bundle);
				startActivity(intent);
				}
			}
		
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Returns false for every key; a first back press (no auto-repeat) finishes with RESULT_OK
		// and an empty intent.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			//按下返回键触发的事件
			Intent intent =new Intent();
			setResult(RESULT_OK, intent);
			this.finish();
		}	
		return false;
	}
	
	
	public class DayFeeListHolder{
		public TextView name,dayfee;
		public ImageView image,more;
		public TextView refund;
		}
	
	/**
	 * Holds the same list it is given, so each row's map must contain "image", "feeType" and "fee"
	 * entries.
	 */
	public class MyDayFeeListAdapter extends BaseAdapter{

		private Context mContext;
		private List<Map<String, Object>> mdayfeelist=new ArrayList<Map<String, Object>>();
		public MyDayFeeListAdapter(Context context,List<Map<String, Object>> list){
			this.mContext=context;
			mdayfeelist=list;
		}
		
		@Override
		public int getCount() {
			return mdayfeelist.size();
		}

		@Override
		public Object getItem(int position) {
			return mdayfeelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DayFeeListHolder holder=null;
			// New rows are inflated once and their child views cached in a DayFeeListHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new DayFeeListHolder();
				convertView = LayoutInflater.from(mContext).inflate(
										R.layout.day_fee_detail_list_items, null);
				holder.image=(ImageView)convertView.findViewById(R.id.day_fee_image);
				holder.name =(TextView)convertView.findViewById(R.id.day_fee_name);
				holder.dayfee=(TextView)convertView.findViewById(R.id.day_fee_cost);
				holder.more=(ImageView)convertView.findViewById(R.id.more);
				convertView.setTag(holder);
			} else {
				holder = (DayFeeListHolder) convertView.getTag();
			}
			// The stored Integer resource id is turned back into an int through its string form.
			holder.image.setBackgroundResource(Integer.parseInt(mdayfeelist.get(position).get("image").toString()));
			holder.name.setText(mdayfeelist.get(position).get("feeType").toString());
			holder.dayfee.setText("￥"+mdayfeelist.get(position).get("fee").toString());
			
			return convertView;
		}
		
		
	}
}
