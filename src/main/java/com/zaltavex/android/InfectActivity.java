/*
 * Shows a message passed by the caller and closes with RESULT_OK when the back area is tapped or
 * the back key is pressed. onCreate fixes the order: initData reads the "msg" extra into msg,
 * initView shows it in infect_txt, and setLinstener needs the backlayout view that initView looked
 * up.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfectActivity extends Activity {
	private RelativeLayout backlayout;
	private List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
	private String msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.infect_main);
		initData();
		initView();
		setLinstener();
	}
	
	private void initData(){
		// With no extras at all msg becomes the empty string; with extras that lack "msg",
		// getString gives null instead.
		if(getIntent().getExtras()!=null){
			msg = getIntent().getExtras().getString("msg");
		}else{
			msg = "";
		}
	}
	
	/**
	 * Appends three fixed rows, each a map with "startTime" and "content" keys, to mlist on every
	 * call.
	 */
	private void getData(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("startTime", "2013-9-6 10:56:20");
		map.put("content", "禽流感");
		mlist.add(map);
		Map<String,String> map1 = new HashMap<String,String>();
		map1.put("startTime", "2013-8-6 10:56:20");
		map1.put("content", "禽流感");
		mlist.add(map1);
		Map<String,String> map2 = new HashMap<String,String>();
		map2.put("startTime", "2013-7-6 10:56:20");
		map2.put("content", "禽流感");
		mlist.add(map2);
	}
	
	private void initView(){
		backlayout = (RelativeLayout)findViewById(R.id.backlayout);
		TextView infect_txt = (TextView)findViewById(R.id.infect_txt);
		infect_txt.setText(msg);
	}
	
	private void setLinstener(){
		// Both exits hand back an empty Intent, so the caller sees RESULT_OK with no extra data.
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentData = new Intent();
				setResult(Activity.RESULT_OK, intentData);
				InfectActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {    
        // Only the first back-key event counts, since held-key repeats are skipped; false is
        // returned for every key either way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {    
        	Intent intentData = new Intent();
        	InfectActivity.this.setResult(Activity.RESULT_OK, intentData);
        	InfectActivity.this.finish();
        }    
        return false;    
    }  
}
