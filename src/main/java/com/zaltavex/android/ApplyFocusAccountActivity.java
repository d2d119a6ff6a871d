/*
 * Binds only a back control, and either that control or the first back key event closes the screen
 * with RESULT_OK and an empty intent.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

/** 请求关注 */
public class ApplyFocusAccountActivity extends Activity {
	private RelativeLayout backlayout;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_account);
		
		// initData and getData do nothing here. initView has to run before setLinstener because
		// the listener is attached to backlayout.
		initData();
		getData();
		initView();
		setLinstener();
	}
	
	private void initData(){
	}
	
	private void getData(){
	}
	
	private void initView(){
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
	}
	
	private void setLinstener(){
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ApplyFocusAccountActivity.this.setResult(RESULT_OK,intent);
				ApplyFocusAccountActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back control; later repeat events of the same press are ignored.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			  Intent intent =new Intent();
			  ApplyFocusAccountActivity.this.setResult(RESULT_OK,intent);
			  ApplyFocusAccountActivity.this.finish();
		} 
		return false;
	}
}
