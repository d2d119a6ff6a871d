/*
 * Shows the diagnosis text saved in shared preferences under "diaganosis" and closes with
 * RESULT_OK on the back bar or a back key press.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthSharePreference;

public class DiagnoseIntroActivity extends Activity {
	
	private RelativeLayout backlayout;
	
	private String diagan_text;
	private TextView diaganosis;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnose_intro);
		initData();
		getData();
		initView();
		setLinstener();
	}
	
	private void initData(){
		
		// Read once in onCreate, so a value saved later appears only when the screen is created
		// again.
		diagan_text = IhealthSharePreference.getStringData(this, "diaganosis");
	}
	
	private void getData(){
		
	}
	
	private void initView(){
		backlayout=(RelativeLayout)findViewById(R.id.backlayout);
		diaganosis=(TextView)findViewById(R.id.dia_result);
		
		diaganosis.setText(diagan_text);
	}
	
	private void setLinstener(){
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();     
				setResult(RESULT_OK, intent);
				DiagnoseIntroActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Auto-repeat is ignored so a held back key finishes only once; false is returned for
		// every key.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			//按下返回键触发的事件
			Intent intent =new Intent();
			setResult(RESULT_OK, intent);
			this.finish();
		}	
		return false;
	}
	
}
