/*
 * Shows a user's health summary (name, gender, birthday and the stored diagnosis text) and links
 * to screens for base info, the diagnosis, allergies, hereditary and infectious conditions.
 * initData resolves the user id and diagnosis text. getData then synchronously loads the first
 * account record and flattens its top-level fields into ihealthMaps, and initView fills the text
 * views from that map. A shared click listener hands the extracted values to the chosen screen.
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
import com.zaltavex.android.model.FieldData;
import com.zaltavex.android.model.FormData;
import com.zaltavex.android.util.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DiagnoseActivity extends Activity{
	
	//数据库操作
	private SQLHandle sqlhandle;
	private int userid;
	/**
	 * Field text to value from the account record; keys are looked up exactly as spelled, such as
	 * "gander", "weigut" and "Sysntrophus".
	 */
	private Map<String, String> ihealthMaps=new HashMap<String, String>();
	/**
	 * Base info in the fixed order name, gander, birthday, bloodType, weigut, height, which the
	 * receiving screen reads by position; a missing key leaves a null in its slot.
	 */
	private ArrayList<String> baseinfo=new ArrayList<String>();
	private String irritability,inheritance,infect,diagan_text;

	private RelativeLayout backlayout;
	private RelativeLayout baseLayut;  //基本信息
	private RelativeLayout diagnoseLayout; //最近诊断
	private RelativeLayout irrLayout;  //过敏信息
	private RelativeLayout inhLayout;  //遗传病
	private RelativeLayout infectLayout; //传染疾病
	
	private TextView name,gander,birthday,weight;  //基本信息

	 private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnose_mian);
		initData();
		getData();
		initView();
		setLinstener();
	}
	
	private void initData(){
		if(getIntent().getExtras()!=null){
			userid=getIntent().getExtras().getInt("userid");
		}else{
			String uid = IhealthSharePreference.getStringData(this, "uid");
			// An empty stored uid maps to user id 0; any other value must parse as an integer.
			userid =("".equals(uid))?0:Integer.parseInt(uid);
		}
		diagan_text = IhealthSharePreference.getStringData(this, "diaganosis");
	}
	
	private void getData(){
		sqlhandle=new SQLHandle(DiagnoseActivity.this);
		ArrayList<String> jsons=new ArrayList<String>();
		// Account data is read on the main thread with an empty title, and only the first returned
		// record is used.
		final List<IhealthData> idata=sqlhandle.getDataByFunctionId(IhealthConfig.F_ACCOUNT, userid, "");
		FormData formData;
		if(idata.size()>0){
			formData=JsonUtils.fromJson(idata.get(0).getGson(), FormData.class);
			Log.i("DiagnoseActivity", "健康信息"+"  "+idata.get(0).getGson());
			int size=formData.getFields().size();
			if(size>0){
				int slen=formData.getFields().size();
				for(int n=0;n<slen;n++){
					ihealthMaps.put(formData.getFields().get(n).getText(), formData.getFields().get(n).getValue());
				}
			}
		}
		
		// With no fields, the three text extras become empty strings and baseinfo stays empty.
		if(ihealthMaps.size()>0){
			baseinfo.add(ihealthMaps.get("name"));
			baseinfo.add(ihealthMaps.get("gander"));
			baseinfo.add(ihealthMaps.get("birthday"));
			baseinfo.add(ihealthMaps.get("bloodType"));
			baseinfo.add(ihealthMaps.get("weigut"));
			baseinfo.add(ihealthMaps.get("height"));
			irritability=ihealthMaps.get("allergicList");
			inheritance=ihealthMaps.get("Sysntrophus");
			infect=ihealthMaps.get("infection");
		}else{
			irritability="";
			inheritance="";
			infect="";
		}
	}
	
	private void initView(){
		backlayout=(RelativeLayout)findViewById(R.id.backlayout);
		baseLayut=(RelativeLayout)findViewById(R.id.dia_base_layout);
		diagnoseLayout=(RelativeLayout)findViewById(R.id.dia_diagnose_layout);
		irrLayout=(RelativeLayout)findViewById(R.id.dia_irr_layout);
		inhLayout=(RelativeLayout)findViewById(R.id.dia_inh_layout);
		infectLayout=(RelativeLayout)findViewById(R.id.dia_infect_layout);
		
		name=(TextView)findViewById(R.id.base_name);
		gander=(TextView)findViewById(R.id.base_gander);
		birthday=(TextView)findViewById(R.id.base_birth);
		weight=(TextView)findViewById(R.id.dia_result);
		
		if(ihealthMaps.get("name")!= null){
			name.setText(ihealthMaps.get("name"));
		}else{
			name.setText("");
		}
		
		if(ihealthMaps.get("gander")!= null){
			gander.setText(ihealthMaps.get("gander"));
		}else{
			gander.setText("");
		}
		
		if(ihealthMaps.get("birthday")!= null){
			try {
				// Parsing and reformatting normalizes the birthday to yyyy-MM-dd, so single-digit
				// months and days come out zero-padded; on a parse error the view keeps its layout
				// text.
				birthday.setText(dateFormat.format(dateFormat.parse(ihealthMaps.get("birthday"))));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			birthday.setText("");
		}
		
		// The view held in weight shows the stored diagnosis text.
		weight.setText(diagan_text);
		
	}
	
	private void setLinstener(){
		// One listener serves all five entry layouts and picks the target by view identity; the
		// final else covers infectLayout, the only other view it is attached to.
		View.OnClickListener open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (v == baseLayut) {
					intent.setClass(DiagnoseActivity.this, AccountBaseMsgActivity.class);
					intent.putStringArrayListExtra("list", baseinfo);
				} else if (v == diagnoseLayout) {
					intent.setClass(DiagnoseActivity.this, DiagnoseIntroActivity.class);
				} else if (v == irrLayout) {
					intent.setClass(DiagnoseActivity.this, IrritabilityActivity.class);
					intent.putExtra("msg", irritability);
				} else if (v == inhLayout) {
					intent.setClass(DiagnoseActivity.this, InheritanceActivity.class);
					intent.putExtra("msg", inheritance);
				} else {
					intent.setClass(DiagnoseActivity.this, InfectActivity.class);
					intent.putExtra("msg", infect);
				}
				startActivity(intent);
			}
		};
		baseLayut.setOnClickListener(open);
		diagnoseLayout.setOnClickListener(open);
		irrLayout.setOnClickListener(open);
		inhLayout.setOnClickListener(open);
		infectLayout.setOnClickListener(open);
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();     
				setResult(RESULT_OK, intent);
				DiagnoseActivity.this.finish();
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
	
}
