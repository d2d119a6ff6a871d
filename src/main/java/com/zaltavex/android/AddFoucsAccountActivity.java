/*
 * Lets the user pick a relation for a followed person from a spinner filled from the
 * relation_array string resource. Leaving by the back control or the back key returns RESULT_OK
 * with an empty intent.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

public class AddFoucsAccountActivity extends Activity {
	private RelativeLayout backlayout;
	
	private Spinner mSpinner;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_account);
		
		// initData and getData have empty bodies. initView must run before setLinstener, which
		// attaches to the backlayout that initView looks up.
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
		mSpinner = (Spinner) findViewById(R.id.account_relation);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.relation_array));
		// The closed spinner uses simple_spinner_item, while its open list uses the platform
		// dropdown row layout.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
	}
	
	private void setLinstener(){
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				AddFoucsAccountActivity.this.setResult(RESULT_OK,intent);
				AddFoucsAccountActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Auto-repeats of back are ignored, only the first event closes the screen, and false is
		// returned for every key.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			  Intent intent =new Intent();
			  AddFoucsAccountActivity.this.setResult(RESULT_OK,intent);
			  AddFoucsAccountActivity.this.finish();
		} 
		return false;
	}
}
