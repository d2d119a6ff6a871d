/*
 * Lets the user pick a date range for fee records and hands it to FeeDetailActivity. onCreate
 * resolves the user id, reads the enterTime value from the first locally stored record for
 * function 5001, fills the start and end views, then wires the listeners. A preset dialog rewrites
 * both date views and the isCustom flag. Only while isCustom is true do taps on those views open a
 * wheel picker that writes a yyyy-MM-dd date back into the tapped view. Submitting passes the user
 * id and both view texts as extras and finishes this page.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.model.FormData;
import com.zaltavex.android.util.JsonUtils;
import com.zaltavex.android.util.ToolUtil;
import com.zaltavex.android.view.wheelview.NumericWheelAdapter;
import com.zaltavex.android.view.wheelview.OnWheelChangedListener;
import com.zaltavex.android.view.wheelview.WheelView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * 费用查询条件选择页面
 * */
public class FeeSelectActivity extends Activity{
	/**
	 * Bounds of the year wheel, both inclusive; a wheel index i stands for year START_YEAR + i, so
	 * 1990 sits at index 90.
	 */
	private static int START_YEAR = 1900, END_YEAR = 2048;
	private TextView select_date_text,start,end;//下拉被文字显示、开始、结束的TEXTVIEW日期
	private LinearLayout selectlayout;//选择日期的下拉布局
	private RelativeLayout backlayout,submitlayout;//返回按钮、提交布局(跳到明细列表)
	/**
	 * Every date this page writes goes through this pattern, which the picker later splits on its
	 * first and last dash.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);//时间格式
	/**
	 * Parsed form of the stored record; getDate scans its fields for the one whose text is
	 * enterTime.
	 */
	private FormData headDates;
	private String enterTime;//入住时间
	private SQLHandle sqlhandle;//调取数据库
	/**
	 * Wheel picker dialog, replaced each time showDateTimePicker runs; its confirm and cancel
	 * buttons dismiss whichever instance is current.
	 */
	private Dialog dialog;
	private int userid;//用户id
	private Boolean isCustom=false;//是否是滚轮自定义选择
	private String startdate="";//开始日期
	private String enddate="";//截止日期
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.fee_select);
			// Order matters: initData must set userid before getDate queries by it, getDate must
			// set enterTime before initView writes it into the start view, and setListener needs
			// the views that initView looks up.
			initData();//初始化一些参数
			getDate();//获取数据库内容
			initView();//初始化组件
			setListener();//设置监听		
	}
	
	

	private void initView(){
		selectlayout=(LinearLayout) findViewById(R.id.select_date);
		select_date_text=(TextView) findViewById(R.id.select_date_txt);
		start=(TextView) findViewById(R.id.starttime);
		end=(TextView) findViewById(R.id.endtime);
		backlayout=(RelativeLayout) findViewById(R.id.backlayout);
		submitlayout=(RelativeLayout) findViewById(R.id.submitayout);
		//设置起始日期 结束日期  初始值
		start.setText(enterTime);
		// End date defaults to today, so the first screen shows the same range as the first preset
		// option.
		end.setText(dateFormat.format(new Date()));
	}
	
	private void initData(){
		// Extras take priority over the preference; getInt returns 0 when the bundle has no userid
		// key.
		if(getIntent().getExtras()!=null){
			this.userid=getIntent().getExtras().getInt("userid");
		}else{
			//从配置信息文件中获取userid
			String uid=IhealthSharePreference.getStringData(FeeSelectActivity.this, "uid");
			// An empty stored uid maps to 0; any other value must be a decimal integer or parseInt
			// throws NumberFormatException.
			this.userid="".equals(uid) ? 0:Integer.parseInt(uid);
		}
	}
	
	/*
	 * 访问本地数据库拿到入学时间
	 * */
	private void getDate(){	
		sqlhandle=new SQLHandle(FeeSelectActivity.this);
		// Only the first returned row is used; with no rows enterTime stays null and the start
		// view shows no text.
		List<IhealthData> templist = sqlhandle.getDataByFunctionId(5001, userid,"");
		if(templist.size()>0){
			//查询到数据,进行解析
			headDates=JsonUtils.fromJson(templist.get(0).getGson(), FormData.class);
			Log.i("FeeSelectActivity", "获得的首页个人信息  "+templist.get(0).getGson());
			// Every field is checked, so if several carry the enterTime text the last one wins.
			for(int i=0;i<headDates.getFields().size();i++){
				String key=headDates.getFields().get(i).getText();
				//获取enterTime  值  即入住时间(入学时间)
				if("enterTime".equals(key)){
					enterTime=headDates.getFields().get(i).getValue();
				}
			}
		}
	}
	
	/*
	 * 设置监听
	 * */
	private void setListener() {
		// 返回按钮
		backlayout.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent();
				// Returns RESULT_OK with an empty intent, the same result the hardware back key
				// gives in onKeyDown.
				setResult(RESULT_OK, i);
				finish();
			}});
		//	选择布局  弹出选择框
		selectlayout.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showDialog();
			}});
		//点击开始时间   选择日期
		start.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Preset ranges are fixed; the start and end views open the picker only after the
				// custom option has set isCustom.
				if(isCustom){
					showDateTimePicker((TextView)v);
				}
			}});
		//点击结束时间   选择日期
		end.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(isCustom){
					showDateTimePicker((TextView)v);
				}
			}});
		//提交此次选择的条件  到财务明细列表页
				submitlayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					//获的开始时间、结束时间
					startdate=start.getText().toString();
					enddate=end.getText().toString();
					//跳转界面并传递参数
					Intent intent=new Intent(FeeSelectActivity.this, FeeDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("userid", userid);
					bundle.putString("start", startdate);
					bundle.putString("end", enddate);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing here removes this page from the back stack, so backing out of the
					// detail page does not return to it.
					finish();
				}});
	}
	/*
	 * 下拉框显示
	 * */
	private void showDialog(){
	
		 //得到当前显示设备的宽度，单位是像素
	    int width = getResources().getDisplayMetrics().widthPixels-50;
		View layout = LayoutInflater.from(FeeSelectActivity.this).inflate(R.layout.dialog_items, null);
		ListView listView=(ListView) layout.findViewById(R.id.dialog_list);
		Button cancel=(Button) layout.findViewById(R.id.cancel);
		final String[] lists=getResources().getStringArray(R.array.select_array);//从配置文件拿到选项值
		MyArrayAdapter adapter=new MyArrayAdapter(this, lists);//定义ADAPTER
		listView.setAdapter(adapter);
		final Dialog mdialog=new Dialog(this);
		mdialog.setContentView(layout);
		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		// The width is the screen width in pixels minus 50, so a 1080-pixel screen gives a
		// 1030-pixel dialog.
		lp.width = width;
		dialogWindow.setAttributes(lp);
		mdialog.show();
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The label shows the chosen option text; the switch relies on select_array
				// listing the options in the order of the cases: all, today, this week, this
				// month, custom.
				select_date_text.setText(lists[position]);
				//根据传过来的选项值  判断是哪一项  改变最终时间筛选的依据
				switch(position){
				case 0://全部
					start.setText(enterTime);
					end.setText(dateFormat.format(new Date()));
					isCustom=false;
					break;
				case 1://今天
					String today=dateFormat.format(new Date());
					start.setText(today);
					end.setText(today);
					isCustom=false;
					break;
				case 2://本周
					// Week bounds come from ToolUtil.getWeekSunday and ToolUtil.getWeekSatueday,
					// formatted like every other date here.
					start.setText(dateFormat.format(ToolUtil.getWeekSunday()));
					end.setText(dateFormat.format(ToolUtil.getWeekSatueday()));
					isCustom=false;
					break;
				case 3://本月
					SimpleDateFormat monthformat=new SimpleDateFormat("yyyy-MM", Locale.CHINA);
					String todatString=monthformat.format(new Date());
					// The month range is built from the yyyy-MM prefix: day 01 through the day
					// count ToolUtil.getDateMonthDays returns, appended as given.
					start.setText(todatString+"-01");
					end.setText(todatString+"-"+ToolUtil.getDateMonthDays());
					isCustom=false;
					break;
				case 4://自定义选择
					// The placeholder has no dash, so when the picker opens on it the text parse
					// is skipped and the wheels stay on today.
					String select="选择日期";
					start.setText(select);
					end.setText(select);
					isCustom=true;
					break;
				// Any position past the five known options falls back to the full range from
				// enterTime to today.
				default:
					//默认选择 入住至今
					start.setText(enterTime);
					end.setText(dateFormat.format(new Date()));
					isCustom=false;
					break;
				}
				// The dialog closes for every option, but only after the views and isCustom have
				// been updated.
				mdialog.dismiss();
			}
			
		});
		//点击取消按钮     取消隐藏DIALOG
		cancel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				mdialog.dismiss();
			}
			});
	}
	
	/*
	 * 自定义  滚轮日期选择
	 * */
	private void showDateTimePicker(final TextView textView) {
		 //得到当前显示设备的宽度，单位是像素
	    int width = getResources().getDisplayMetrics().widthPixels-50;
		// Today's date seeds the wheels; Calendar.MONTH is zero-based, which matches the month
		// wheel, where index 0 shows 1.
		Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Month numbers kept as strings and compared against String.valueOf(month + 1); a month in
		// neither list is February.
		final String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		final String[] months_little = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		// 获取日期时间选择器对话框的布局文件
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_layout, null);
		dialog = new Dialog(FeeSelectActivity.this);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		lp.width = width;
		dialogWindow.setAttributes(lp);
		dialog.show();
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据
		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);
		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		// Day range: 31 for months_big, 30 for months_little, otherwise 29 in a Gregorian leap
		// year and 28 else; 2000 is divisible by 400 so it gets 29, while 1900 is divisible by 100
		// but not by 400 so it gets 28.
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1)))
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		else if (list_little.contains(String.valueOf(month + 1)))
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		else
			wv_day.setAdapter(new NumericWheelAdapter( 1, ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) ? 29 : 28));
		wv_day.setLabel("日");
		// Day wheel index is the day of month minus one, so day 1 is index 0.
		wv_day.setCurrentItem(day - 1);
		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the wheel index back to a year, so index 100 gives 1900 + 100 = 2000;
				// only February depends on the year, and the month wheel's current item picks the
				// branch.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1)))
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				else if (list_little.contains(String.valueOf(wv_month
						.getCurrentItem() + 1)))
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				else
					wv_day.setAdapter(new NumericWheelAdapter(
							1,
							((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) ? 29: 28));
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Index 1 becomes month 2, February, the only case that reads the year wheel.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num)))
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				else if (list_little.contains(String.valueOf(month_num)))
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// Each listener rebuilds the day adapter from the other wheel's current item, so the day
		// range follows changes to both year and month.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		// 选择器字体的大小
		  int textSize = 23;
		// TEXT_SIZE is set directly on each wheel instance.
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;
		// When the tapped view already holds a date, the wheels move to it: year 1990 goes to
		// index 90, month 7 to index 6 and day 5 to index 4.
		String time=textView.getText().toString().trim();
		if(!time.equals("")){
			int firstDash=time.indexOf('-');
			int lastDash=time.lastIndexOf('-');
			// Both dash positions must be past index 0; text with no dash, such as the
			// placeholder, leaves the wheels on today.
			if(firstDash>0&&lastDash>0){
				int y=Integer.parseInt(time.substring(0, firstDash));
				int m=Integer.parseInt(time.substring(firstDash+1, lastDash));
				int d=Integer.parseInt(time.substring(lastDash+1));
				wv_year.setCurrentItem(y - START_YEAR);
				wv_month.setCurrentItem(m-1);
				wv_day.setCurrentItem(d-1);
			}
		}
		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		// 确定
		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 如果是个数(像09月)则在前面补一个0
				DecimalFormat decimal = new DecimalFormat("00");
				textView.setText(new StringBuilder().append(wv_year.getCurrentItem() + START_YEAR).append("-")
								.append(decimal.format((wv_month.getCurrentItem() + 1))).append("-")
								.append(decimal.format((wv_day.getCurrentItem() + 1))).toString());
				dialog.dismiss();
				// Clears any error marker on the view once a date has been picked.
				textView.setError(null);
			}
		});
		// 取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {dialog.dismiss();}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is handled, giving the same result as the back
		// layout.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent i = new Intent();
			setResult(RESULT_OK, i);
			finish();
		}
		// Returns false for every key, including a back key it has just handled.
		return false;
	}
	
	/**
	 * Feeds the preset option strings to the dialog list; each item id is simply its position.
	 */
	public class MyArrayAdapter extends BaseAdapter{
		private Context mContext;
		private String[] list=new String[]{};
		
		public MyArrayAdapter(Context context, String[] list){
			this.mContext=context;
			this.list=list;
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new dialog_list_items row, ignoring convertView, and shows the
			// option at that position.
			View view=LayoutInflater.from(mContext).inflate(R.layout.dialog_list_items, null);
			TextView textView=(TextView) view.findViewById(R.id.txt);
			textView.setText(list[position]);
			return view;
		}
		
	}
	
}
