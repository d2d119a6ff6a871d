/*
 * Shows one person's basic details, which arrive as a string list in the starting intent. onCreate
 * reads the list, fills six text views with it, then wires the back control. Leaving by that
 * control or by the back key returns RESULT_OK with an empty intent.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AccountBaseMsgActivity extends Activity {
	private RelativeLayout backlayout;
	private TextView name;
	private TextView gander;
	private TextView birthday;
	private TextView weight;
	private TextView height;
	private TextView blood;
	/**
	 * Used both to parse and to re-print the birthday. Because parsing is lenient, a value such as
	 * 2001-2-3 is shown as 2001-02-03.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	
	/**
	 * Starts empty so that the views show blanks when the intent has no extras.
	 */
	private ArrayList<String> baseinfo = new ArrayList<String>();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_base_msg);
		
		initData();
		initView();
		setLinstener();
	}
	
	private void initData(){
		if (this.getIntent().getExtras() != null) {
			baseinfo = this.getIntent().getExtras().getStringArrayList("list");
		}
	}
	
	private void initView(){
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		name = (TextView) findViewById(R.id.base_name);
		gander = (TextView) findViewById(R.id.base_gander);
		birthday = (TextView) findViewById(R.id.base_birth);
		weight = (TextView) findViewById(R.id.base_weight);
		height = (TextView) findViewById(R.id.base_height);
		blood = (TextView) findViewById(R.id.base_blood);
		
		// A non-empty list must hold at least six entries in this order: name, gender, birthday,
		// blood, weight, height. Blood is index 3, even though it is set after weight (4) and
		// height (5).
		if (baseinfo.size() > 0) {
			name.setText(baseinfo.get(0));
			gander.setText(baseinfo.get(1));
			try {
				// If parsing fails, the birthday view keeps the text it already had and the stack
				// trace is printed.
				birthday.setText(dateFormat.format(dateFormat.parse(baseinfo.get(2))));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			weight.setText(baseinfo.get(4));
			height.setText(baseinfo.get(5));
			blood.setText(baseinfo.get(3));
		} else {
			name.setText("");
			gander.setText("");
			birthday.setText("");
			weight.setText("");
			height.setText("");
			blood.setText("");
		}
	}
	
	private void setLinstener(){
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				AccountBaseMsgActivity.this.setResult(RESULT_OK,intent);
				AccountBaseMsgActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press closes the screen, with the same RESULT_OK as the
		// back control, and false is returned for every key.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			  Intent intent =new Intent();
			  AccountBaseMsgActivity.this.setResult(RESULT_OK,intent);
			  AccountBaseMsgActivity.this.finish();
		} 
		return false;
	}
}
