/*
 * Shows a patient home screen: a header with personal and fee details, fee bars scaled against the
 * advance payment, a list of health, day-fee and total-fee rows, and four shortcut buttons.
 * Startup binds views and shows placeholder rows. A worker thread then reads the account and fee
 * records through SQLHandle into the shared maps and the lists field and posts message 1 to
 * myHandler. On the main thread, resetHeadView fills the views from those maps and swaps the new
 * rows into the adapter. A second path, onLogin and onLoad, requests a token in LoginTask while a
 * Timer-driven dialog counts up until C.loadMessage turns true.
 */
package com.zaltavex.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavex.android.base.C;
import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.model.FieldData;
import com.zaltavex.android.model.FormData;
import com.zaltavex.android.service.UserLoginService;
import com.zaltavex.android.util.HttpHelper;
import com.zaltavex.android.util.JsonUtils;
import com.zaltavex.android.util.LocalMeth;
import com.zaltavex.android.util.MTAUtil;
import com.zaltavex.android.view.MyImageBtn;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.security.authentication.encoding.Md5PasswordEncoder;

public class IhealthFragmentCenter extends Fragment{
	
	private RelativeLayout homelayout;
	private ImageView photo,genderimage,advImagevView,payImageView,refundImageView,surplusImageView,personImageView;
	private TextView name,inpnum,age,entertime,advancefee,costfee,refundfee,surplusfee,
	hospitalarea,hospital,bed,diseasetype,personfee;
	private MyImageBtn enterhospitalbtn,diagnosisbtn,checkbtn,messagebtn;
	private ListView listView;
	private LinearLayout hospitalLayout;
	private MyHomeListAdapter adapter;
	/**
	 * sumMaps and dayMaps receive the same fee fields from one record; only their "title" differs,
	 * and sumMaps also feeds the header amounts and the bar ratios.
	 */
	private Map<String, String> sumMaps = new HashMap<String, String>();
	private Map<String, String> dayMaps = new HashMap<String, String>();
	private Map<String, String> personMaps = new HashMap<String, String>();
	private Map<String, String> ihealthMaps = new HashMap<String, String>();
	/**
	 * Row order matters: index 0 is the health row, 1 the day-fee row and 2 the total row, and
	 * onItemClick picks its target screen by these positions.
	 */
	private List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
	
	private FormData headDates;
	private FormData dayfeeDatas;
	/**
	 * Integer parts of the fee amounts, used as ratios in setAnim; a sumfund of 0 or 1 means there
	 * is no usable advance amount, so no bars are animated.
	 */
	private int sumfund = 1,costfund = 1,refund = 1,surfund = 1,checknum;
	private ScaleAnimation advcaleAnimation,payScaleAnimation,refScaleAnimation,surScaleAnimation,perScaleAnimation;
	/**
	 * Used both to parse and to format; parse reads only the leading "yyyy-MM-dd" part, so
	 * "2013-09-01 10:30" is normalized to "2013-09-01".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	/**
	 * Shared by handler and mHandler, so each counts the other's ticks as well.
	 */
	private int count = 0;
	private float advanceSweep = 0,paySweep = 0,refundSweep = 0;
	private Canvas canvas;
	private TextView mBarNum,mBarMsg;
	private ProgressBar mProgressBar;
	/**
	 * Set by getImageBitmap and read by the three arc methods to place their ovals around the
	 * drawn photo.
	 */
	private int canvasW,canvasH;
	/**
	 * Title of the day-fee row; the adapter compares each row title against it to pick the day-fee
	 * styling.
	 */
	private String datestring = "",enterTime;
	private Timer timer;
	private SQLHandle sqlhandle;
	private boolean islogin = false;
	/**
	 * base comes from the launching intent, and a value of 1 selects the alternate dialog text in
	 * showDialog.
	 */
	private int base,userid;
	private Md5PasswordEncoder passwordEncoder = new Md5PasswordEncoder();
	private Dialog mDialog;
	/**
	 * Up to two decimals with no trailing zeros: 3.456 becomes "3.46", 12.50 becomes "12.5" and
	 * 7.0 becomes "7".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	private int perfund = 1;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// The order below matters: initData sets userid before any query, both init methods bind
		// views before isAutoLogin touches listView, and setListener runs last because it needs
		// every bound view.
		super.onActivityCreated(savedInstanceState);
		initData();
		initBottomView();
		initHeadView();
		isAutoLogin();
		setListener();
		
	}
	
	private void isAutoLogin() {
		
			// Placeholder rows go in first so the list is not empty while the worker thread loads
			// the real rows.
			setListExampleData();

			System.out.println("ISAUTOLOGIN:"+IhealthSharePreference.getBooleanData(getActivity(),"isautologin"));
			showDialog();	
				
		}
	
	private void showDialog() {
		// Loading always starts; the login flag decides only whether the prompt dialog is also
		// shown.
		islogin = IhealthSharePreference.getBooleanData(getActivity(),"islogin");
		getHeadData();
		if(!islogin){
			
			// The dialog width is the screen width minus 50 pixels, set through the window's
			// layout params after setContentView.
			int w = getResources().getDisplayMetrics().widthPixels;
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final View view = inflater.inflate(R.layout.dialog_main, null);
			TextView titleview = (TextView) view.findViewById(R.id.dialog_title);
			TextView contentview = (TextView) view.findViewById(R.id.dialog_content);
			Button cancelbtn = (Button) view.findViewById(R.id.dialog_cancel);
			Button surebtn = (Button) view.findViewById(R.id.dialog_sure);
			titleview.setText("提示");
			// With base 1 the cancel button is hidden, so the confirm button is the only way to
			// close the dialog.
			if(base==1){
				contentview.setText("修改密码成功，请重新登录！");
				cancelbtn.setVisibility(View.GONE);
			}else{
				contentview.setText("您还未登录，请先登录！");
			}
			
			final Dialog dialog = new Dialog(getActivity());
			dialog.setContentView(view);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);  
			lp.width = w-50;
			dialogWindow.setAttributes(lp);
			dialog.show();
			
			cancelbtn.setOnClickListener(
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();				
						}
					});
			surebtn.setOnClickListener(
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							((IhealthFragmentActivity) getActivity()).showLeft();
						}
					});
			
		}
		
	}
	
	private void initData() {
		
		islogin = IhealthSharePreference.getBooleanData(getActivity(),"islogin");
		// When the activity was started with extras, userid must come as a decimal string under
		// "userid", or Integer.parseInt throws; a missing "base" reads as 0.
		if(getActivity().getIntent().getExtras()!=null){
			String s = getActivity().getIntent().getExtras().getString("userid");
			base = getActivity().getIntent().getExtras().getInt("base");
			userid = Integer.parseInt(s);
		}else{
			String s = IhealthSharePreference.getStringData(getActivity(),"uid");
			userid = (s=="")?0:Integer.parseInt(s);
		}
		
	}

	private void initHeadView(){
		
		// getView() is only non-null after onCreateView, which is why this runs from
		// onActivityCreated.
		homelayout = (RelativeLayout) getView().findViewById(R.id.home_layout);
		photo = (ImageView) getView().findViewById(R.id.image);
		genderimage = (ImageView) getView().findViewById(R.id.gander);
		name = (TextView) getView().findViewById(R.id.name);
		inpnum = (TextView) getView().findViewById(R.id.inpnum);
		age = (TextView) getView().findViewById(R.id.age);
		entertime = (TextView) getView().findViewById(R.id.enterdate);
		hospitalarea = (TextView) getView().findViewById(R.id.hospital_area);
		hospital = (TextView) getView().findViewById(R.id.hospital);
		bed = (TextView) getView().findViewById(R.id.bed);
		diseasetype = (TextView) getView().findViewById(R.id.disease_type);
		advancefee = (TextView) getView().findViewById(R.id.advancefee);
		costfee = (TextView) getView().findViewById(R.id.costfee);
		refundfee = (TextView) getView().findViewById(R.id.refundfee);
		surplusfee = (TextView) getView().findViewById(R.id.surplusfee);
		listView = (ListView) getView().findViewById(R.id.list);
		hospitalLayout = (LinearLayout) getView().findViewById(R.id.hosptial_msg);	
		advImagevView = (ImageView) getView().findViewById(R.id.advancefee_color);
		payImageView = (ImageView) getView().findViewById(R.id.payfee_color);
		refundImageView = (ImageView) getView().findViewById(R.id.refundfee_color);
		surplusImageView = (ImageView) getView().findViewById(R.id.surplusfee_color);
		personfee = (TextView) getView().findViewById(R.id.personfee);
		personImageView = (ImageView) getView().findViewById(R.id.personfee_color);
	}
	
	private void getHeadData(){
		
		// lists is replaced rather than cleared, so the adapter keeps showing the placeholder rows
		// until resetHeadView hands it the new list.
		sqlhandle = new SQLHandle(getActivity());
		lists = new ArrayList<Map<String, String>>();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// The count is stored as a string preference so other screens can read it.
				checknum = sqlhandle.queryNewOfCheck(IhealthConfig.F_TEST, userid);
				IhealthSharePreference.putStringData(getActivity(),"checkoutnum",checknum+"");
				List<IhealthData> idata;
				Map<String, String> hmap = new HashMap<String, String>();
				List<FieldData> ifed = new ArrayList<FieldData>();
				// The account record's fields are flattened into a text-to-value map; the maps are
				// fields and are never cleared, so a later load overwrites keys but keeps ones
				// that disappear.
				idata = sqlhandle.getDataByFunctionId(IhealthConfig.F_ACCOUNT, userid, "");
				if (idata.size()>0) {
					FormData ihealthdatas = JsonUtils.fromJson(idata.get(0).getGson(), FormData.class);
					Log.i("IhealthFragmentCenter", "获得的首页个人信息  "+idata.get(0).getGson());
					if(ihealthdatas.getFields().size()>0){
						int slen = ihealthdatas.getFields().size();
						for (int n = 0; n < slen; n++) {
							ihealthMaps.put(ihealthdatas.getFields().get(n).getText(), ihealthdatas.getFields().get(n).getValue());
						}
						
					}
					
				}
				hmap.put("title", "健康信息");
				hmap.put("fee", "");
				
				// There are three outcomes for the health row: the diagnosis value when the key
				// exists, a fixed placeholder when account fields exist without it, or another
				// placeholder when no account fields were loaded.
				if(ihealthMaps.size()>0){
					if(ihealthMaps.get("diaganosis")!=null){
						hmap.put("feeDate", ihealthMaps.get("diaganosis"));
						IhealthSharePreference.putStringData(getActivity(),"diaganosis", ihealthMaps.get("diaganosis"));
					}else{
						hmap.put("feeDate", "暂无诊断信息");
						IhealthSharePreference.putStringData(getActivity(),"diaganosis", "暂无诊断信息");
					}				
				}else{
					hmap.put("feeDate", "无诊断记录");
				}				
				lists.add(hmap);
				
				Log.i("IhealthFragmentcenter","获得的个人信息  "+userid);
				// The same account query is run again, this time to fill personMaps for the
				// header.
				List<IhealthData> data = sqlhandle.getDataByFunctionId(IhealthConfig.F_ACCOUNT, userid, "");
				if (data.size()>0) {
					
					headDates = JsonUtils.fromJson(data.get(0).getGson(), FormData.class);
					Log.i("IhealthFragmentCenter", "获得的首页个人信息  "+data.get(0).getGson());
					if(headDates.getFields().size()>0){
						int slen = headDates.getFields().size();
						for (int n = 0; n < slen; n++) {
							personMaps.put(headDates.getFields().get(n).getText(), headDates.getFields().get(n).getValue());
						}
						
					}					
				}
					 new ArrayList<FieldData>();
			         // The date filter is today's date in "yyyy-MM-dd" form; an empty filter is
			         // used by the fallback branch, and in both cases only the first returned
			         // record is read.
			         List<IhealthData> todayFeeRecords = sqlhandle.getDataByFunctionId(IhealthConfig.F_FEE, userid,dateFormat.format(new Date()));
                    if(todayFeeRecords.size()>0){
                         dayfeeDatas = JsonUtils.fromJson(todayFeeRecords.get(0).getGson(), FormData.class);
                         int length = dayfeeDatas.getFields().size();
                         for (int j = 0; j < length; j++) {
                        	 dayMaps.put(dayfeeDatas.getFields().get(j).getText(), dayfeeDatas.getFields().get(j).getValue());
                        	 sumMaps.put(dayfeeDatas.getFields().get(j).getText(), dayfeeDatas.getFields().get(j).getValue());
 						}
                         
                         Log.i("IhealthFragmentCenter","获得的首页今日费用信息  "+todayFeeRecords.get(0).getGson());
                    }else{
                    	// No fee record for today: fall back to the latest one
                    	List<IhealthData> latestFeeRecords = sqlhandle.getDataByFunctionId(IhealthConfig.F_FEE, userid, "");
                        if(latestFeeRecords.size()>0){
                             dayfeeDatas = JsonUtils.fromJson(latestFeeRecords.get(0).getGson(), FormData.class);
                             int length = dayfeeDatas.getFields().size();
                             for (int j = 0; j < length; j++) {
                            	 dayMaps.put(dayfeeDatas.getFields().get(j).getText(), dayfeeDatas.getFields().get(j).getValue());
                            	 sumMaps.put(dayfeeDatas.getFields().get(j).getText(), dayfeeDatas.getFields().get(j).getValue());
     						}
                             
                             Log.i("IhealthFragmentCenter","获得的首页今日费用信息  "+latestFeeRecords.get(0).getGson());
                        }
                     }					
					try {
						// An empty feeDate or one on today's date gives the today title; any other
						// date gives that date followed by the fee suffix. A missing key or a
						// ParseException leaves datestring at its previous value.
						if(dayMaps.get("feeDate")!=null){
							if("".equals(dayMaps.get("feeDate").toString())){
								datestring = "今日费用";
							}else if(dateFormat.format(new Date()).equals(dateFormat.format(dateFormat.parse(dayMaps.get("feeDate").toString())))){
								datestring = "今日费用";
							}else{
								datestring = dateFormat.format(dateFormat.parse(dayMaps.get("feeDate").toString()))+"费用";
							}
						}					
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					dayMaps.put("title", datestring);
					lists.add(dayMaps);

				sumMaps.put("title", "总费用");
				lists.add(sumMaps);
							
				// Views must not be touched from this thread, so the result is handed to
				// myHandler, which calls resetHeadView on the main thread.
				Message msg = new Message();
				msg.what = 1;
				myHandler.sendMessage(msg);
			}
		}).start();
		
	}
	
	private void setListExampleData(){
		
		// This empties the current list in place, so an adapter already holding the same list sees
		// the change.
		lists.removeAll(lists);
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", "健康信息");
		map.put("fee", "");
		map.put("feeDate", "病毒性肝炎");
		lists.add(map);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("title", "今日费用");
		map2.put("fee", "");
		map2.put("feeDate", "2013-09-01");
		lists.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("title", "总费用");
		map3.put("fee", "");
		map3.put("feeDate", "2013-09-01");
		lists.add(map3);
		// A new adapter is always created here; resetHeadView later reuses it through setList.
		adapter = new MyHomeListAdapter(getActivity(), lists);
		listView.setAdapter(adapter);
		
	}
	
	private void resetHeadView(){
		
		Log.i("IhealthFragmentCenter", "加载个人信息");
		setPhoto();
		// The name is also saved to the "username" preference for other screens.
		if(personMaps.get("name")!=null){
			name.setText(personMaps.get("name").toString());
			IhealthSharePreference.putStringData(getActivity(),"username", personMaps.get("name").toString());
		}
		if(personMaps.get("inpNo")!=null){
			inpnum.setText(personMaps.get("inpNo").toString());
		}else{
			inpnum.setText("");
		}
		if(personMaps.get("gander")!=null){
			if("男".equals(personMaps.get("gander"))){
				genderimage.setBackgroundDrawable(getView().getResources().getDrawable(R.drawable.man));
				}else{
					genderimage.setBackgroundDrawable(getView().getResources().getDrawable(R.drawable.woman));
				}
		}
		if(personMaps.get("age")!=null){
			if("".equals(personMaps.get("age").toString())){
				age.setText("");
			}else{
				age.setText(personMaps.get("age").toString()+"岁");
			}
		}
		if(personMaps.get("enterTime")!=null){
			// enterTime keeps the normalized admission date for the adapter's total-row range; if
			// parsing fails it keeps the raw string and the view text is left unchanged.
			enterTime = personMaps.get("enterTime").toString();
			if ("".equals(enterTime)) {
				entertime.setText("时间未知");
				enterTime = "时间未知";
			} else {
				try {
					entertime.setText(dateFormat.format(dateFormat.parse(enterTime)));
					enterTime = dateFormat.format(dateFormat.parse(enterTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}			
		}
		if(personMaps.get("hospital")!=null){
			hospital.setText(personMaps.get("hospital").toString());
		}
		// The "room" value goes into the diseasetype view and is also saved under "deaptermen".
		if(personMaps.get("room")!=null){  
			diseasetype.setText(personMaps.get("room").toString());
			IhealthSharePreference.putStringData(getActivity(),"deaptermen",personMaps.get("room").toString());
		}else{
			diseasetype.setText("");
		}
		if(personMaps.get("endemic")!=null){
			hospitalarea.setText(personMaps.get("endemic").toString());
		}else{
			hospitalarea.setText("");
		}
		if(personMaps.get("bed")!=null){
			bed.setText(personMaps.get("bed").toString()+"床");
		}else{
			bed.setText("");
		}
		// The worker always puts "title" into sumMaps, so a size above 1 means at least one fee
		// field was loaded as well.
		if(sumMaps.size()>1){
			if("".equals(sumMaps.get("advanceFee").toString())){
				advancefee.setText("￥"+0);
				sumfund = 0;
			}else{
				// Amounts are shown to two decimals but stored truncated: "1234.56" displays as
				// "￥1234.56" and sets sumfund to 1234.
				float s = Float.parseFloat(sumMaps.get("advanceFee").toString());
				advancefee.setText("￥"+df.format(s));
				sumfund = (int) s;
			}			
			
			 if(sumMaps.get("sumFee")!=null&&!"".equals(sumMaps.get("sumFee").toString())){
				float f = Float.parseFloat(sumMaps.get("sumFee").toString());
				costfee.setText("￥"+df.format(f));
				costfund = (int) Float.parseFloat(sumMaps.get("sumFee").toString());
			}else{
				costfee.setText("￥"+0);
				// An empty or missing total falls back to 1 rather than 0, matching the defaults
				// of the other ratios.
				costfund = 1;
			}
			
			 if(sumMaps.get("insuranceFee")!=null){
				if("".equals(sumMaps.get("insuranceFee").toString())){
					refundfee.setText("-");
					refund = 1;
				}else{
					float r = Float.parseFloat(sumMaps.get("insuranceFee").toString());
					refundfee.setText("￥"+df.format(r));
					refund = (int) Float.parseFloat(sumMaps.get("insuranceFee").toString());
				}
			}
			if(sumMaps.get("surplusFund")!=null){
				if("".equals(sumMaps.get("surplusFund").toString())){
					surplusfee.setText("￥"+0);
					surfund = 1;
				}else{
					float r = Float.parseFloat(sumMaps.get("surplusFund").toString());
					surplusfee.setText("￥"+df.format(r));
					surfund = (int) Float.parseFloat(sumMaps.get("surplusFund").toString());
				}
			}
			if(sumMaps.get("personalFee")!=null){
				if("".equals(sumMaps.get("personalFee").toString())){
					personfee.setText("￥"+0);
					perfund = 1;
				}else{
					float r = Float.parseFloat(sumMaps.get("personalFee").toString());
					personfee.setText("￥"+df.format(r));
					perfund = (int) Float.parseFloat(sumMaps.get("personalFee").toString());
				}
			}
			 // Badges are shown only when the stored count is neither empty nor "0".
			 if(!"".equals(IhealthSharePreference.getStringData(getActivity(), "advicenum"))&&!"0".equals(IhealthSharePreference.getStringData(getActivity(), "advicenum"))){
				diagnosisbtn.setNum(IhealthSharePreference.getStringData(getActivity(), "advicenum"));
			}
			if(!"".equals(IhealthSharePreference.getStringData(getActivity(), "messagenum"))&&!"0".equals(IhealthSharePreference.getStringData(getActivity(), "messagenum"))){
				messagebtn.setNum(IhealthSharePreference.getStringData(getActivity(), "messagenum"));
			}
		}		
		
		// Bars are set after all fund values are updated, since setAnim divides by sumfund.
		setAnim();
		
		if(adapter!=null){
			// The adapter holds a list reference, so setList plus notifyDataSetChanged swaps in
			// the freshly built rows.
			adapter.setList(lists);
			adapter.notifyDataSetChanged();
		}else{
			adapter = new MyHomeListAdapter(getActivity(), lists);
			listView.setAdapter(adapter);
		}
		
		
	}
	
	private void initBottomView(){
		
		enterhospitalbtn = (MyImageBtn) getView().findViewById(R.id.enterhospital);
		enterhospitalbtn.setText("日程");
		// setImage receives positions 1 to 4, one per button, alongside each label.
		enterhospitalbtn.setImage(1);
		diagnosisbtn = (MyImageBtn) getView().findViewById(R.id.diagnosis);
		diagnosisbtn.setText("医嘱");
		diagnosisbtn.setImage(2);
		
		checkbtn = (MyImageBtn) getView().findViewById(R.id.check);
		checkbtn.setText("检验");
		checkbtn.setImage(3);
		messagebtn = (MyImageBtn) getView().findViewById(R.id.message);
		messagebtn.setText("消息");
		messagebtn.setImage(4);
		
	}
	
	/**
	 * Handler() binds to the looper of the thread that constructs the fragment; message 1 is the
	 * only one acted on.
	 */
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				resetHeadView();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	
	private void setPhoto(){
		
		String name = IhealthSharePreference.getStringData(getActivity(),"photoname");
		// A photo is loaded only when a photo name is stored, and the file is looked up by userid,
		// not by that name.
		if(!"".equals(name)&&name!=null){
			
			Bitmap bitmap = LocalMeth.getMyBitmap(getActivity(), String.valueOf(userid));
			if (bitmap == null) {
				Toast.makeText(getActivity(), "原文件丢失", Toast.LENGTH_SHORT);
				photo.setImageResource(R.drawable.gridview_leady);
			}else {
				
				
				photo.setImageBitmap(LocalMeth
						.zoomBitmap(bitmap));
				// The zoomed bitmap is what the ImageView keeps, so the decoded original can be
				// recycled right away.
				bitmap.recycle();
				System.gc();
			}
			
		}else{
			photo.setImageResource(R.drawable.gridview_leady);
		}
		
	}
	
	private void setListener(){
		
		// This listener only logs whether the left panel is showing.
		homelayout.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.i("IhealthFragmentCenter", "首页背景被点击");
						Log.i("IhealthFragmentCenter", " "+((IhealthFragmentActivity) getActivity()).getIsLeftShow());
					}
				});
		
		enterhospitalbtn.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Taps are ignored while the left panel is showing; the diagnosis, message
						// and check buttons skip this test.
						if(!((IhealthFragmentActivity) getActivity()).getIsLeftShow()){	
							
							new MTAUtil(getActivity()).onSendEvent(5);
							Intent intent 
							= new Intent(getActivity(),EnterHospitalActivity.class);
							Bundle bundle 
							= new Bundle();
							bundle.putInt("userid", userid);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
		
		diagnosisbtn.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent 
						= new Intent(getActivity(), DocListDetailActivity.class);
						Bundle bundle 
						= new Bundle();
						bundle.putInt("userid", userid);
						intent.putExtras(bundle);
						// Request codes 0, 1 and 2 from the three buttons are matched in
						// onActivityResult to hide the right badge.
						startActivityForResult(intent, 0);
					}
				});
		
		messagebtn.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						new MTAUtil(getActivity()).onSendEvent(6);
						Intent intent 
						= new Intent(getActivity(), InfoDetailActivity.class);
						startActivityForResult(intent, 1);
					}
				});
		
		checkbtn.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new MTAUtil(getActivity()).onSendEvent(9);
						Intent intent 
						= new Intent(getActivity(), CheckDocListActivity.class);
						Bundle bundle 
						= new Bundle();
						bundle.putInt("userid", userid);
						intent.putExtras(bundle);
						startActivityForResult(intent, 2);
					}
				});
		
		listView.setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(!((IhealthFragmentActivity) getActivity()).getIsLeftShow()){	
						// Positions follow the row order built in getHeadData: 0 diagnosis, 1 day
						// fees, 2 totals.
						if(position==0){
							new MTAUtil(getActivity()).onSendEvent(11);
							Intent intent 
							= new Intent(getActivity(), DiagnoseActivity.class);
							Bundle bundle 
							= new Bundle();
							bundle.putInt("userid", userid);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						
						if(position==1){
							new MTAUtil(getActivity()).onSendEvent(12);
							Intent intent 
							= new Intent(getActivity(), DayFeeDetailActivity.class);
							Bundle bundle 
							= new Bundle();
							bundle.putInt("userid", userid);
							try {
								
								// The day screen gets the row's feeDate normalized to
								// "yyyy-MM-dd"; if parsing fails, the title extra is omitted and
								// the screen still opens.
								if(lists.get(position).get("feeDate")!=null){
									   bundle.putString("title", dateFormat.format(dateFormat.parse(lists.get(position).get("feeDate").toString())));
								}
							
							} catch (ParseException e) {
								e.printStackTrace();
							} 
							intent.putExtras(bundle);
							startActivity(intent);
						}
						
						if(position==2){
							new MTAUtil(getActivity()).onSendEvent(12);
							Intent intent 
							= new Intent(getActivity(), FeeDetailActivity.class);
							Bundle bundle 
							= new Bundle();
							bundle.putInt("userid", userid);
							// Empty start and end strings are passed for the total-fee screen.
							bundle.putString("start", "");
							bundle.putString("end", "");
							intent.putExtras(bundle);
							startActivity(intent);
						}
						
						// Any row past the third passes its title as the "user" extra.
						if(position>2){
							Intent intent 
							= new Intent(getActivity(), DoctorDetailActivity.class);
							Bundle bundle 
							= new Bundle();
							bundle.putInt("userid", userid);
							bundle.putString("user", lists.get(position).get("title").toString());
							intent.putExtras(bundle);
							startActivity(intent);
						}
						}
					}
					
				});
	
		hospitalLayout.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(!((IhealthFragmentActivity) getActivity()).getIsLeftShow()){	
							new MTAUtil(getActivity()).onSendEvent(10);
							Intent intent 
							= new Intent(getActivity(), HospitalActivity.class);
							startActivity(intent);
						}
					}
				});
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching it; the fragment manager adds it to container.
		return inflater.inflate(R.layout.ihealth_fragment_center, container, false);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:
				// RESULT_OK from the returned screen hides the badge on the button that launched
				// it.
				if(getActivity().RESULT_OK==resultCode){
					diagnosisbtn.setInvisbile();
				}
				break;
			case 1:
				if(getActivity().RESULT_OK==resultCode){
					messagebtn.setInvisbile();
				}
				break;
			case 2:
				if(getActivity().RESULT_OK==resultCode){
					checkbtn.setInvisbile();
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Caches a row's views in the view tag so recycled rows skip findViewById.
	 */
	public class DocListHolder {
		
		public TextView title,datetime,fee;
		public ImageView image;
		
	}
	
	public class MyHomeListAdapter extends BaseAdapter{
		
		/**
		 * Holds the caller's list itself, as the constructor and setList show, so the rows follow
		 * changes made to that list.
		 */
		private List<Map<String, String>> mlist = new ArrayList<Map<String,String>>();
		private Context mcontext;
		
		public MyHomeListAdapter(Context context,List<Map<String, String>> list ) {
			
			mcontext = context;
			mlist = list;
			
		}
		
		public void setList(List<Map<String, String>> list){
			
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
		public long getItemId(int id) {
			// Ids are just the positions.
			return id;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			DocListHolder holder;
			// Rows are inflated once and then reused through the tag, so every branch below must
			// set the fields it relies on.
			if (view == null) {
				holder = new DocListHolder();
				view = LayoutInflater.from(mcontext).inflate(R.layout.home_list_items, null);
				holder.title = (TextView) view.findViewById(R.id.sumfee_txt);
				holder.datetime = (TextView) view.findViewById(R.id.sumfee_date);
				holder.fee = (TextView) view.findViewById(R.id.sumfee);
				holder.image = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);

			} else {
				holder = (DocListHolder) view.getTag();
			}
			// A missing or empty title falls back to the today title.
			if(mlist.get(position).get("title")!=null){
				if("".equals(mlist.get(position).get("title").toString())){
					holder.title.setText("今日费用");
				}else{
					holder.title.setText(mlist.get(position).get("title").toString());
				}				
			}else{
				holder.title.setText("今日费用");
			}
			
			if(mlist.get(position).get("feeDate")!=null){
				if("".equals(mlist.get(position).get("feeDate").toString())){
					holder.fee.setText("");
				}else{
					holder.datetime.setText(mlist.get(position).get("feeDate").toString());
				}				
			}else{
				holder.fee.setText("");
			}
			if(mlist.get(position).get("fee")!=null){
				if("".equals(mlist.get(position).get("fee").toString())){
					holder.fee.setText("");
				}else{
					// The total row shows its "sumFee" field instead of "fee"; an empty or missing
					// sumFee shows "￥0".
					if("总费用".equals(mlist.get(position).get("title").toString())){
						float sumFee = 0;
						if(mlist.get(position).get("sumFee")!=null&&!"".equals(mlist.get(position).get("sumFee").toString())){
							 sumFee = Float.parseFloat(mlist.get(position).get("sumFee").toString());
						}
						holder.fee.setText("￥"+df.format(sumFee));
					}else{
						float f = Float.parseFloat(mlist.get(position).get("fee").toString());
						holder.fee.setText("￥"+df.format(f));
					}
				}				
			}
			try {
				// A row whose title equals datestring gets the day styling and its date
				// normalized, for example "2013-09-01 08:00" shown as "2013-09-01".
				if(datestring.equals(mlist.get(position).get("title").toString())){
 					holder.datetime.setText(dateFormat.format(dateFormat.parse(mlist.get(position).get("feeDate").toString())));
					holder.image.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.fee_today_bg));
					holder.fee.setTextColor(mcontext.getResources().getColor(R.color.text_green_bg));
                }else if("总费用".equals(mlist.get(position).get("title").toString())){
                	if(mlist.get(position).get("feeDate")!=null){
                		if(enterTime==null){
                    		holder.datetime.setText(dateFormat.format(dateFormat.parse(mlist.get(position).get("feeDate").toString())));
            			}else{
							// When the admission date is known, the total row shows a range, for
							// example "2013-08-20~2013-09-01".
							holder.datetime.setText(enterTime+"~"+dateFormat.format(dateFormat.parse(mlist.get(position).get("feeDate").toString())));
            			}
                		holder.image.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.fee_sum_bg));
    					holder.fee.setTextColor(mcontext.getResources().getColor(R.color.text_orange_bg));
                	}
				}else if("健康信息".equals(mlist.get(position).get("title").toString())){
                	if(mlist.get(position).get("feeDate")!=null){
						holder.datetime.setText(mlist.get(position).get("feeDate").toString());
                	}else{
                		holder.datetime.setText("无诊断信息");
                	}
					holder.image.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.home_list_enter_bg));
					holder.fee.setTextColor(mcontext.getResources().getColor(R.color.text_green_bg));
				}else{
					holder.image.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.fee_today_bg));
					holder.fee.setTextColor(mcontext.getResources().getColor(R.color.text_green_bg));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
		
	}
	
	// Updates the loading progress dialog on each timer tick
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The timer posts message 0 every 10 ms; each tick adds one to count, and the text is
			// capped, so tick 150 still shows "100%".
			switch (msg.what) {
			case 0:
				boolean loadmsg = C.loadMessage;
				count++;
				Log.i("IhealthFragmentCenter", "计数："+count+" &&是否加载完："+loadmsg);
				// Once C.loadMessage is true, the timer stops and the dialog carried in msg.obj is
				// dismissed.
				if(loadmsg){
					timer.cancel();
					((Dialog) msg.obj).dismiss();
				}else{
					if(count>100){
						mBarNum.setText("100%");
					}else{
						mBarNum.setText(String.valueOf(count)+"%");

					}
					mBarNum.invalidate();
						
				}
				break;

			default:
				break;
			}
		}
		
		
	};
	
	public Boolean onLogin(){
		Log.i("onLogin---->", "onLogin");
		// The method returns true as soon as the task is queued, before the login result is known.
		new LoginTask().execute("1");
		return true;
	}
	
	public void onLoad(){		
		// The dialog must exist first, because each timer tick passes mDialog along in its
		// message.
		showloadDialog();
		startProgressTimer();
	}
	
	private void showloadDialog(){
		
		int w = getResources().getDisplayMetrics().widthPixels;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View view = inflater.inflate(R.layout.load_data_item, null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		mBarNum = (TextView) view.findViewById(R.id.number);
		mBarMsg = (TextView) view.findViewById(R.id.message);
		mBarNum.setText("0%");
		mBarMsg.setText("数据正在努力加载中...");
		mDialog = new Dialog(getActivity());
		mDialog.setContentView(view);
		// The dialog cannot be cancelled by the user, so only the handler's dismiss closes it.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);  
		lp.width = w-50;
		dialogWindow.setAttributes(lp);
		mDialog.show();
	}
	
	private void startProgressTimer(){
		
		timer = new Timer();
		// TimerTask runs on the timer's own thread, so it posts to handler instead of touching
		// views.
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				Message m = new Message();
				m.what = 0;
				m.obj = mDialog;
				handler.sendMessage(m);
			}
		};
		// The first tick comes after 500 ms, then one every 10 ms; each call replaces the timer
		// field.
		timer.schedule(task, 500, 10);		
	}
	
	private void setAnim(){
		
		// With no usable advance amount, zero-width animations are created but never started.
		if(sumfund==1||sumfund==0){
			advcaleAnimation = getScaleAnim(0);
			payScaleAnimation = getScaleAnim(0);
			refScaleAnimation = getScaleAnim(0);
			surScaleAnimation = getScaleAnim(0);
			perScaleAnimation = getScaleAnim(0);
		}else{
			Log.i("FeeDetailActivity", "获得的首页总费用:预交：  "+sumfund+" &&消费："+costfund+" &&可报："+refund);
			// Each bar is its amount divided by the advance, times 50; the advance bar is always
			// 50. For example, sumfund 2000 and costfund 1500 give payscale 37.5, and refund 600
			// gives 15.
			float payscale = (float)costfund/sumfund*50;
			float refscale = (float)refund/sumfund*50;
			float surscale = (float)surfund/sumfund*50;
			float perscale = (float)perfund/sumfund*50;
			advcaleAnimation = getScaleAnim(50);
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
	
	private ScaleAnimation getScaleAnim(float x){
		
		// Only the x scale changes, from 1 to x, around the view's centre; setFillAfter keeps the
		// final width after the animation ends.
		ScaleAnimation animation = new ScaleAnimation(1, x, 1, 1, 0.5f, 0.5f);
		animation.setDuration(2000);// 设置动画持续时间
		animation.setFillAfter(true);
		animation.setInterpolator(getActivity(), android.R.anim.decelerate_interpolator);
		return animation;
		
	}
	
	private Bitmap getImageBitmap() {
		Bitmap mBitmap = null;
		// The stored "userid" preference must be numeric; the user's own id gets the unscaled
		// image, and any other id gets a copy scaled by 1.4.
		if(userid==Integer.parseInt(IhealthSharePreference.getStringData(getActivity(),"userid"))){
			mBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.gridview_leady);
		}else{
			
			Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.gridview_leady);
			Matrix matrix = new Matrix();
			float scaleWidth = (float) 1.4;
			float scaleHeight = (float) 1.4;
			matrix.postScale(scaleWidth, scaleHeight);
			mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		canvasW = mBitmap.getWidth();
		canvasH = mBitmap.getHeight();
		Log.i("MainActivity", "   "+canvasW+"  "+canvasH);
		// The canvas is 80 px wider and 70 px taller than the image, leaving room for the three
		// arcs around it.
		Bitmap contactIcon = Bitmap.createBitmap(canvasW + 80, canvasH + 70,
				Config.ARGB_8888); // 背景图片
		canvas = new Canvas(contactIcon);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, canvasW, canvasH);
		// The destination rectangle is 3 px larger than the source in each direction, so the image
		// is drawn slightly stretched at offset 38,35.
		Rect dst = new Rect(38, 35, canvasW + 41, canvasH + 38);
		canvas.drawBitmap(mBitmap, src, dst, paint); 
		// The canvas and sizes set above are what the arc methods draw on, so this must run before
		// any of them.
		startProgressTimer();
		return contactIcon;
    }
	
	private void drawAdvanceArc(float degree){
		
		Paint paint1 = new Paint(); //设置画笔
		paint1.setStyle(Paint.Style.STROKE);
        paint1.setAntiAlias(true);
		paint1.setColor(getView().getResources().getColor(R.color.advance_fee_color));
		paint1.setStrokeWidth(10);
		// This oval sits 7 px outside the image rectangle; each next arc moves 12 px further out,
		// so 10 px strokes leave 2 px gaps. Sweeps start at 130 degrees.
		RectF oval1 = new RectF(31, 28, canvasW + 48,canvasH + 45);
		canvas.drawArc(oval1, 130, degree, false, paint1); 
		photo.invalidate();
		
	}
	
	private void drawPayArc(float degree){
		
		Paint paint2 = new Paint(); //设置画笔
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setAntiAlias(true);
        paint2.setColor(getView().getResources().getColor(R.color.pay_fee_color));
        paint2.setStrokeWidth(10);
        RectF oval2 = new RectF(19, 16, canvasW + 60, canvasH + 57);
        canvas.drawArc(oval2, 130, degree, false, paint2); 
        photo.invalidate();
		
	}
	
	private void drawRefundArc(float degree){
		
		Paint paint3 = new Paint(); //设置画笔
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setAntiAlias(true);
        paint3.setColor(getView().getResources().getColor(R.color.refund_fee_color));
        paint3.setStrokeWidth(10);
        RectF oval3 = new RectF(7, 4, canvasW + 72, canvasH + 69);
        canvas.drawArc(oval3, 130, degree, false, paint3); 
        photo.invalidate();
		
	}
	
	// Advances the three arcs around the photo on each tick
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The counter is shared with handler. The timer is cancelled after the 200th step, by
			// which point the sweeps have reached 180, 100 and 80 degrees.
			count++;
			if(count>200){
				timer.cancel();
			}else{
				advanceSweep += 0.9f;
				drawAdvanceArc(advanceSweep);
				paySweep +=0.5f;
				drawPayArc(paySweep);
				refundSweep +=0.4f;
				drawRefundArc(refundSweep);				
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Requests an access token with the remembered credentials, then records the login and
	 * restarts the host activity once loading finishes; onPostExecute runs on the main thread.
	 */
	class LoginTask extends AsyncTask<String, Void, String> {

		private String key_houseName_firstPart = "";
		private String key_houseName_secondPart = "";
		private String key_action = "";
		private String url = "";

		@Override
		protected void onPostExecute(String result) {
			// An empty or null result, which includes any exception in doInBackground, is reported
			// as no connection and sets C.loadMessage so the loading dialog closes.
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(getActivity(), "服务器连接不上！", Toast.LENGTH_SHORT).show();
				C.loadMessage = true;
			} else {
				String uid = IhealthSharePreference.getStringData(getActivity(),"uid");
				String name = IhealthSharePreference.getStringData(getActivity(),"rename");
				String pwd = IhealthSharePreference.getStringData(getActivity(),"repassword");
				Log.i("登录名与密码---->", "-->"+name);
				try {									
					JSONObject success =  new JSONObject(result);
					// getString throws JSONException when the token key is absent, so that case
					// ends in the catch below.
					if(success.getString("access_token")!=null){
						
						Toast.makeText(getActivity(), "正在拼命加载中", Toast.LENGTH_SHORT).show();
						C.access_token = success.getString("access_token");
						// The remembered uid and password are copied into the current-user
						// preferences that other code reads.
						IhealthSharePreference.putStringData(getActivity(),"userid", uid);
						IhealthSharePreference.putStringData(getActivity(),"password", pwd);
						IhealthSharePreference.putStringData(getActivity(),"uid", uid);
						if(IhealthSharePreference.getBooleanData(getActivity(),"isremember")){
							
							IhealthSharePreference.putStringData(getActivity(),"rename", name);
							IhealthSharePreference.putStringData(getActivity(),"repassword", pwd);				
						}
						Intent intent = new Intent(getActivity(),UserLoginService.class);								
						getActivity().startService(intent);
						Log.i("UserLoginService---->", "access_token received");
						// The login flag is stored before the restart, so the restarted screen's
						// showDialog skips the prompt.
						IhealthSharePreference.putBooleanData(getActivity(),"islogin", true);
						// The password just stored is compared with a fixed value, and the user is
						// told to change it when they match.
						if("111111".equals(IhealthSharePreference.getStringData(getActivity(),"password"))){
							Toast.makeText(getActivity(), "请及时修改密码，谨慎使用初始密码！", Toast.LENGTH_SHORT).show();
						}
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Wait until the data load has finished before restarting the main activity
								while (!C.loadMessage) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// The restarted activity receives the uid as a string "userid"
								// extra, which initData parses.
								Intent inte = new Intent();
								inte.setClass(getActivity(), IhealthFragmentActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("userid", IhealthSharePreference.getStringData(getActivity(),"uid"));
								inte.putExtras(bundle);
								startActivity(inte);
								getActivity().finish();
							}
						}).start();
						
					}else{
						Toast.makeText(getActivity(), "用户名或密码错误！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getActivity(), "用户名或密码错误！", Toast.LENGTH_SHORT).show();
					C.loadMessage = true;
					e.printStackTrace();
				}				
				
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			String result = null;
			try {
				String name = IhealthSharePreference.getStringData(getActivity(),"rename");
				String pwd = IhealthSharePreference.getStringData(getActivity(),"repassword");
				// The remembered name is passed as the encoder's salt, and the encoded value
				// replaces the plain password in the form.
				String password = passwordEncoder.encodePassword(pwd, name);
				BasicNameValuePair usernamePair = new BasicNameValuePair("username",
						name);
				BasicNameValuePair passwordPair = new BasicNameValuePair("password",
						password);
				// The form sends username, password, grant_type "password" and scope "read,write"
				// to the token URL.
				BasicNameValuePair grantType = new BasicNameValuePair(
						"grant_type", "password");
				BasicNameValuePair scope = new BasicNameValuePair("scope",
						"read,write");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				url = C.getTokenUrl();
				params.add(usernamePair);
				params.add(passwordPair);
				params.add(grantType);
				params.add(scope);
				result = HttpHelper.invoke(url, params);
			} catch (Exception e) {
			}
			return result;
		}
	}
}
