/*
 * Displays the text passed as the "msg" extra in irr_txt; tapping backlayout or pressing back once
 * ends the screen with RESULT_OK and an empty result Intent. The calls in onCreate run in this
 * order because setLinstener uses the backlayout view set by initView.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IrritabilityActivity extends Activity {
	private RelativeLayout backlayout;
	private String msg;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.irritability_main);
		initData();
		initView();
		setLinstener();
	}
		private void initData(){
			// Without any extras the text is empty; if extras exist but hold no "msg", getString
			// returns null.
			if(getIntent().getExtras()!=null)
			msg = getIntent().getExtras().getString("msg");
			else
			msg = "";
		}

		private void initView(){
			backlayout = (RelativeLayout)findViewById(R.id.backlayout);
			TextView irr_txt = (TextView)findViewById(R.id.irr_txt);
			
		        
			irr_txt.setText(msg);
		}
		
		private void setLinstener(){
			backlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intentData = new Intent();
					setResult(Activity.RESULT_OK, intentData);
					IrritabilityActivity.this.finish();
				}
			});
		}
		
		@Override
		public boolean onKeyDown(int keyCode,KeyEvent event) {    
	        // Held-key repeats are skipped by the repeat-count check, and the false return leaves
	        // the key marked as not handled.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {    
	        	Intent intentData = new Intent();
	        	IrritabilityActivity.this.setResult(Activity.RESULT_OK, intentData);
	        	IrritabilityActivity.this.finish();
	        }    
	        return false;    
	    }}
