/*
 * Shows a hospital stay as an expandable list with one group per day from admission to the latest
 * fee date. Records cached in SQLHandle for the user id saved in preferences drive it: the account
 * record gives the admission date and diagnosis, and the fee record gives the latest fee date.
 * initData fills personMaps and dayMaps. initView reads both maps to work out the day count and
 * build plist and clist, and setLinstener needs the views initView found. Each child row carries a
 * drawable id under "image", and the child click handler switches on that id to choose which
 * detail screen to open.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthData;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.model.FormData;
import com.zaltavex.android.util.JsonUtils;
import com.zaltavex.android.util.ToolUtil;
import com.zaltavex.android.widget.MyExpandListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/******************************************************************************
- Class:EnterHospitalActivity  
- Extends Activity
- 详细描述：     首也入院天数
******************************************************************************/
public class EnterHospitalActivity extends Activity 
{
	private RelativeLayout backlayout;
	private ExpandableListView explist;
	private MyExpandListAdapter adapter;
	private SQLHandle sqlhandle;
	
	
	/**
	 * Group rows, one per day, each holding "title" (day number), "date" and "ischeck"; handed to
	 * MyExpandListAdapter together with clist.
	 */
	private List<Map<String, Object>> plist = new ArrayList<Map<String, Object>>();// 用来装载父列表数据
	/**
	 * Indexed by group position; the child click handler reads the row maps back from here, and
	 * getChildList reuses groups already filled.
	 */
	private List<List<Map<String, Object>>> clist = new ArrayList<List<Map<String, Object>>>();// 用来装载子列表数据
	/**
	 * Only the first group shows these intro rows, each paired by index with introImages; the
	 * image chosen here later picks WebActivity with msg 0 or 1.
	 */
	private String[] introTitles = { "医院简介", "科室简介" };
	private Integer[] introImages = { R.drawable.exp_hospital_bg, R.drawable.exp_room_bg, R.drawable.exp_doc_bg,
			R.drawable.exp_fee_bg, R.drawable.exp_focus_bg };
	private FormData headDates;// 首页数据
	private FormData dayfeeDatas;//首页今日费用数据
	private Map<String, String> personMaps = new HashMap<String, String>();// 首页数据
	private TextView numdays,disease;
	private RelativeLayout enterlayout;
 	private int userid;
	private boolean islogin;
	/**
	 * Formatting a Date and parsing it back with this pattern drops the time of day. This gives
	 * midnight timestamps, so endtime and todaytime can be compared with ==.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);// 获取日期
	private SimpleDateFormat dateFormat_ymd = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);// 获取日期
	/**
	 * Number of day groups; stays 0 when there is no account record, which leaves plist empty.
	 */
	private int daynum;
	/**
	 * Midnight timestamps of the admission day and of the last day shown; endtime stays 0 if the
	 * stored fee date fails to parse.
	 */
	private long entertime, endtime;

	private Button today;
	/**
	 * Midnight of today; when it equals endtime, the last group is labelled as today and the today
	 * button can open it.
	 */
	private long todaytime;
	
	//图片
	private Integer[] icons = new Integer[] { R.drawable.exp_doc_bg, R.drawable.exp_fee_bg, R.drawable.exp_check_bg,
			R.drawable.exp_check_bg, R.drawable.exp_alarm_bg, R.drawable.exp_notice_bg };
	//功能号
	private Integer[] fids = new Integer[] { IhealthConfig.F_ADVANCE_1, IhealthConfig.F_FEE, IhealthConfig.F_CHECK,IhealthConfig.F_TEST, 5402, 5402 };
	
	/**
	 * Field text to value from the fee record; only the "feeDate" key is read, to set endtime.
	 */
	private Map<String, String> dayMaps = new HashMap<String, String>();
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterhospital);
		// initData must run before initView, because initView reads the maps it fills;
		// setLinstener must come last, because it uses views found in initView.
		initData();
		initView();
		setLinstener();		
	}

	private void initData() 
	{

		String uid = IhealthSharePreference.getStringData(this, "uid");
		// An empty uid becomes 0; any other value must be numeric, or parseInt throws
		// NumberFormatException.
		userid = "".equals(uid) ? 0 : Integer.parseInt(uid);
		islogin = IhealthSharePreference.getBooleanData(this, "islogin");
		getData();
	}

	//获得数据
	private void getData() 
	{

		sqlhandle = new SQLHandle(EnterHospitalActivity.this);			
		
		
		// Only the first account record is used.
		List<IhealthData> personRecords = sqlhandle.getDataByFunctionId(IhealthConfig.F_ACCOUNT, userid, "");// 首页个人信息
		if(personRecords.size()>0)
		{
			headDates = JsonUtils.fromJson(personRecords.get(0).getGson(), FormData.class);
			Log.i("EnterHospitalActivity","获得的首页个人信息  "+personRecords.get(0).getGson());
			if(headDates.getFields().size()>0)
			{
				int slen = headDates.getFields().size();
				for (int n = 0; n < slen; n++) 
				{
					// If two fields have the same text, the later value overwrites the earlier
					// one.
					personMaps.put(headDates.getFields().get(n).getText(),headDates.getFields().get(n).getValue());
				}
			}
		}
		List<IhealthData> feeRecords = sqlhandle.getDataByFunctionId(IhealthConfig.F_FEE, userid, "");// 首页今日费用信息
		
		if(feeRecords.size()>0)
		{
			dayfeeDatas = JsonUtils.fromJson(feeRecords.get(0).getGson(), FormData.class);						
			int len = dayfeeDatas.getFields().size();
			for (int n = 0; n < len; n++) 
			{
				dayMaps.put(dayfeeDatas.getFields().get(n).getText(),dayfeeDatas.getFields().get(n).getValue());
			}
			Log.i("EnterHospitalActivity","获得的首页今日费用信息  "+feeRecords.get(0).getGson());
		}
		
		
	}
	
	private void initView()
	{	
		today = (Button)findViewById(R.id.today);
		
		enterlayout = (RelativeLayout)findViewById(R.id.enter_layout);
		numdays = (TextView)findViewById(R.id.enter_numdays);
		disease = (TextView)findViewById(R.id.enter_disease);
		
		try
		{
			//今天日期
			todaytime = dateFormat.parse(dateFormat.format(new Date())).getTime();
		} catch (ParseException e1) 
		{
			e1.printStackTrace();
		}
		// endtime is the stored feeDate when that key is present and non-empty; in every other
		// case it is today's midnight, so the list runs up to today.
		if (dayMaps.size() > 0)
		{
			if(dayMaps.get("feeDate")!=null)
			{
				if(!"".equals(dayMaps.get("feeDate")))
				{
					try
					{
						Log.i("EnterHospitalActivity"," 最近一天的时间 "+dayMaps.get("feeDate"));
						endtime = dateFormat.parse(dayMaps.get("feeDate")).getTime();
					} catch (ParseException e) 
					{
						e.printStackTrace();
					}
				}else
				{
					try 
					{
						endtime = dateFormat.parse(dateFormat.format(new Date())).getTime();
					} catch (ParseException e) 
					{
						e.printStackTrace();
					}
				}
			}else
			{
				try 
				{
					endtime = dateFormat.parse(dateFormat.format(new Date())).getTime();
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}	
			}
			
		}else
		{
			try 
			{
				endtime = dateFormat.parse(dateFormat.format(new Date())).getTime();
			} catch (ParseException e) 
			{
				e.printStackTrace();
			}		
		}

		if (personMaps.size() > 0) 
		{
			
			// equals(null) returns false, so a missing diagnosis reaches the null check and falls
			// through to the bare label.
			if(!"".equals(personMaps.get("diaganosis"))&&personMaps.get("diaganosis")!=null)
			{
				disease.setText("入院诊断:"+personMaps.get("diaganosis"));
			}else
			{
				disease.setText("入院诊断:");
			}
			String date = personMaps.get("enterTime");
			try
			{
				Log.i("initView", date+"&&&"+dateFormat.format(new Date()));
				entertime = dateFormat.parse(date).getTime();
				Log.i("initView", entertime+"&&&"+endtime+"&&"+(endtime-entertime)/86400000L);
				// Whole days between the two midnights, plus one so the admission day counts.
				// Example: endtime three days (3 × 86400000 ms) after entertime gives daynum 4.
				daynum = (int) ((endtime-entertime)/86400000L)+1;
				numdays.setText(String.valueOf(daynum));
			} catch (ParseException e) 
			{
				e.printStackTrace();
			}
			
		}else
		{
			// Without an account record the day-count header is hidden, and daynum stays 0, so no
			// groups are built.
			enterlayout.setVisibility(View.GONE);
		}

		int parent = 0;
		//今日
		if (dayMaps.size() > 0) 
		{
			// Each call rebuilds every group but queries the database only for group n. Groups
			// already filled in clist are copied forward. Example with daynum 3: call 0 fills
			// group 0; call 1 reuses it and fills group 1; call 2 fills group 2.
			plist = getParentList();// 得到父列表数据
			parent = plist.size();
			for (int n = 0; n < parent; n++) 
			{
				clist = getChildList(n);// 得到子列表数据
			}			
		}

		backlayout = (RelativeLayout)findViewById(R.id.backlayout);
		explist = (ExpandableListView)findViewById(R.id.enter_explist);
		// Passing null removes the default expand arrow.
		explist.setGroupIndicator(null);
		adapter = new MyExpandListAdapter(EnterHospitalActivity.this, plist, clist);
		explist.setAdapter(adapter);
		
		if(parent>0)
		{
			// Opens and scrolls to the last group, the most recent day.
			explist.expandGroup(plist.size()-1);
			explist.setSelection(plist.size()-1);	
		}
	}

	private void setLinstener() 
	{

		backlayout.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				// Sends back RESULT_OK with an empty intent; onKeyDown does the same for the back
				// key.
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		
		explist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() 
		{

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) 
			{	
				Log.i("setOnChildClickListener", "1111");
				int img=0;
				// Placeholder rows store "" as their image, so img stays 0, no case matches and
				// nothing is launched.
				if(!"".equals(clist.get(groupPosition).get(childPosition).get("image").toString()))
				{
					img = Integer.parseInt(clist.get(groupPosition).get(childPosition).get("image").toString());
				}
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				switch (img) 
				{
				case R.drawable.exp_doc_bg:
					// 医嘱界面
					intent.setClass(EnterHospitalActivity.this,DocListDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case R.drawable.exp_fee_bg:
					// 每日费用
					intent.setClass(EnterHospitalActivity.this,DayFeeDetailActivity.class);
					// Only fee rows set "time", and only fee rows carry exp_fee_bg, so this lookup
					// finds it.
					bundle.putString("title", clist.get(groupPosition)
							.get(childPosition).get("time").toString());
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				// Both lab record types map to exp_check_bg, and both put "report" and "type", so
				// these lookups find values.
				case R.drawable.exp_check_bg:
					// 检验或检查
					bundle.putString("report", clist.get(groupPosition)
							.get(childPosition).get("report").toString());
					bundle.putString("type", clist.get(groupPosition)
							.get(childPosition).get("type").toString());
					intent.setClass(EnterHospitalActivity.this,CheckDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case R.drawable.exp_alarm_bg:					
					// 用药提醒
					intent.setClass(EnterHospitalActivity.this,InfoDetailActivity.class);
					startActivity(intent);
					break;
				case R.drawable.exp_notice_bg:
					intent.setClass(EnterHospitalActivity.this,InfoDetailActivity.class);
					startActivity(intent);
					break;
				case R.drawable.exp_room_bg:
					// 科室简介
					intent.setClass(EnterHospitalActivity.this,WebActivity.class);
					bundle.putInt("msg", 1);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case R.drawable.exp_hospital_bg:
					// 医院简介
					intent.setClass(EnterHospitalActivity.this,WebActivity.class);
					bundle.putInt("msg", 0);
					intent.putExtras(bundle);
					startActivity(intent);
					break;

				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});

		explist.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() 
		{
			@Override
			public void onGroupExpand(int groupPosition) 
			{
				Log.i("setOnGroupExpandListener", "2222"+"&&&"+groupPosition);
				
			}
		});

		
		today.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setOpenToday();
			}
		});
		

	}
	
	private void setOpenToday()
	{
		Log.i("setOnGroupExpandListener", "1111&&&打开");
		int len = plist.size();
		// Acts only when the last day shown is today; it expands the last group if it is
		// collapsed, then scrolls to it.
		if(endtime==todaytime)
		{			
    		if(len>0)
			{
    			if(!explist.isGroupExpanded(len-1))
    			{
    				explist.expandGroup(len-1);  //展开最后一个group
    			}			
				explist.setSelection(len-1);
			}	
		}
    	    	
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> getParentList() 
	{

		List<Map<String, Object>> mGroupList = new ArrayList<Map<String, Object>>();
		for (int n = 0; n < daynum; n++) 
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", String.valueOf(n+1));
			// Only the last group, and only when it is today, gets the today label and "ischeck"
			// set to "yes". Every other group shows the admission date plus n days in the
			// year-month-day pattern.
			if((n==daynum-1)&&(endtime==todaytime))
			{
				map.put("date", "今日");	
				map.put("ischeck", "yes");	
			}else
			{
				map.put("ischeck", "no");
				//获得入院时间的后几天日期
				map.put("date", dateFormat_ymd.format(ToolUtil.getBeforeAfterDate(dateFormat.format(entertime), n)));
			}
				
			
			mGroupList.add(map);
		}
		return mGroupList;
	}

	
	
	@SuppressWarnings("unchecked")
	private List<List<Map<String, Object>>> getChildList(int groupPosition) 
	{

		// 考虑到执行查询条件的顺序，如果首先进行父级判断，然后进行子级查询拼装，会重复判断。
		// 因为，每条子级数据，遍历一次父类，相当于嵌套循环，比较没必要。
		// 因此，这里首先遍历，采用空处理
		List<List<Map<String, Object>>> mGroupChildList = new ArrayList<List<Map<String, Object>>>();// 子列表容器
		int size = 0;
		for (int n = 0; n < daynum; n++) 
		{
			List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
			
			
			if(n==0)
			{
				
				size = introTitles.length;
				for (int i = 0; i < size; i++) 
				{
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", introTitles[i]);
					map.put("image", introImages[i]);
					if(i==2)
					{
						map.put("num", "5");
					}
					
					else
					{
						map.put("num", "");
					}
					
					children.add(map);
				}
						
				
			}
			
			if (n == groupPosition) 
			{						
				
				// Date of group groupPosition: the admission date plus groupPosition days,
				// formatted yyyy-MM-dd for getDataByDate.
				String date = dateFormat.format(ToolUtil.getBeforeAfterDate(dateFormat.format(entertime), groupPosition));
				
				List<IhealthData> dayRecords = sqlhandle.getDataByDate(userid,date);
				
				if(dayRecords.size()>0)
				{
					int newTodo = 0;
					size = dayRecords.size();
					for(int i=0;i<size;i++)
					{
						Log.i("getChildList",dayRecords.size()+" "+dayRecords.get(i).getGson()+"  "+dayRecords.get(i).getFunctionId());
						Map<String, Object> map = new HashMap<String, Object>();
						int fid = dayRecords.get(i).getFunctionId();
						
						if(fid==fids[0])
						{
							// Records of this type add no row of their own. Instead, the count of
							// same-type records for the date is kept, and one summary row is added
							// after the loop.
							newTodo = sqlhandle.getDataByFunctionId(fid,userid,date).size();//新开医嘱
							
						}else if(fid==fids[1])
						{
							// Pieces are added in field order, so the text starts with a separator
							// when advanceFee is absent or comes later.
							String title="";
							
							FormData feeForm = JsonUtils.fromJson(dayRecords.get(i).getGson(), FormData.class);
							if(feeForm.getFields().size()>0)
							{
								int slen = feeForm.getFields().size();
								for (int m = 0; m < slen; m++) 
								{
									if("advanceFee".equals(feeForm.getFields().get(m).getText()))
									{
										title +="总预交：￥"+feeForm.getFields().get(m).getValue();
									}
									
									if("fee".equals(feeForm.getFields().get(m).getText()))
									{
										title +="，今日花费：￥"+feeForm.getFields().get(m).getValue();
									}
									
									if("surplusFund".equals(feeForm.getFields().get(m).getText()))
									{
										title +="，当前结余：￥"+feeForm.getFields().get(m).getValue();
									}
									
								}
									
							}
							
							map.put("title", title);
							map.put("time", date);
							map.put("image", getImage(fid));
							map.put("num", "");
							children.add(map);
						
						}else if(fid==fids[2])
						{		                                 						
							map.put("title", "检验检查");
							map.put("report", "");
							map.put("type", "");
							map.put("image", getImage(fid));
							map.put("num", "");
							children.add(map);							
						}else if(fid==fids[3])
						{
							String title="";
							String num="";
							String report="";
							String type="";
									
							FormData reportForm = JsonUtils.fromJson(dayRecords.get(i).getGson(), FormData.class);
							
							if(reportForm.getFields().size()>0)
							{
								int slen = reportForm.getFields().size();
								boolean isnum = false;
								for (int m = 0; m < slen; m++) 
								{
									// The type value feeds both the row title and the "type" extra
									// passed to CheckDetailActivity.
									if("type".equals(reportForm.getFields().get(m).getText()))
									{
										title += reportForm.getFields().get(m).getValue()+"检验";
										type = reportForm.getFields().get(m).getValue();
									}
									
									if("num".equals(reportForm.getFields().get(m).getText()))
									{
										isnum = true;
										num = reportForm.getFields().get(m).getValue();
										
									}
									
									if("reportNum".equals(reportForm.getFields().get(m).getText()))
									{
										
										report = reportForm.getFields().get(m).getValue().trim();
									}								
									
								}
								
								// A report without a "num" field shows a count of "0"; if the form
								// has no fields at all, num stays "".
								if(!isnum)
								{
									num="0";
								}
								
							}				
							
							map.put("title", title);
							map.put("report", report);
							map.put("type", type);
							map.put("image", getImage(fid));
							map.put("num", num);
							children.add(map);
							
						}else if(fid==fids[4])
						{							
							map.put("title", "用药提醒");
							map.put("image", getImage(fid));
							map.put("num", "");
							children.add(map);							
						}else if(fid==fids[5])
						{							
							map.put("title", "催费通知");
							map.put("image", getImage(fid));
							map.put("num", "");
							children.add(map);	
						}											
					
					}
					
					
					// One summary row for new orders; its image is the doc icon, so clicking it
					// opens DocListDetailActivity.
					if(newTodo>0)
					{
						Map<String, Object> map = new HashMap<String, Object>();
	    				map.put("title", "新开医嘱");
	    				map.put("image", getImage(fids[0]));
	    				map.put("num", String.valueOf(newTodo));
	    				children.add(map);
					}
					
				}else
				{
					// A day with no records keeps only the intro rows for group 0. Any other day
					// gets two blank placeholder rows, flagged "small" no and yes.
					if(n!=0)
					{
						for(int i = 0;i<2;i++)
						{							
								if(i==1)
								{
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("title", "");
									map.put("image", "");
									map.put("num", "");
									map.put("small", "yes");
									children.add(map);
								}else
								{
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("title", "");
									map.put("image", "");
									map.put("num", "");
									map.put("small", "no");	
									children.add(map);
								}					
							
						}
					
					}
							
					
				}				
				
			}
			// On the first call clist is empty, so every freshly built list is taken. Later calls
			// keep any group already filled and use the new list only for groups still empty.
			if(clist.isEmpty())
			{
				mGroupChildList.add(children);				
			}else
			{
				if(clist.get(n).isEmpty())
				{
					mGroupChildList.add(children);
				}else
				{
					mGroupChildList.add(clist.get(n));
				}
			}
		}
		return mGroupChildList;
	}
	
	/**
	 * Returns 0 when val matches no entry in fids.
	 */
	private int getImage(int val)
	{
		int image = 0;
		int len = fids.length;
		for(int n =0 ;n<len;n++ )
		{
			if(val==fids[n])
			{
				image = icons[n];
				break;
			}
		}
		
		return image;
	}
	
	
    /**
	 * 点击实体键CallBack
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the first press of the back key, not auto-repeats, closes the screen. Both branches
		// return false, so the key is never reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{

			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			return false;
		}
		return false;
	}
}
