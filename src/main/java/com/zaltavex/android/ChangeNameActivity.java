/*
 * Offers an edit field for the user's name, using the name stored under the username preference as
 * its hint. It closes with RESULT_OK on the back control or the first back key event.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zaltavex.android.data.IhealthSharePreference;

public class ChangeNameActivity extends Activity {
	private RelativeLayout backlayout;
	private EditText nametext;
	
	private String name;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_name);
		
		initData();
		initView();
		setLinstener();
	}
	
	private void initData(){
		name = IhealthSharePreference.getStringData(this, "username");
	}
	
	private void initView(){
		nametext = (EditText) findViewById(R.id.oldname);
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		
		// The stored name goes in as a hint, not as text, so the field starts empty. An empty
		// stored name leaves the layout's own hint in place.
		if(!"".equals(name)){
			nametext.setHint(name);
		}
	}
	
	private void setLinstener(){
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent();
				ChangeNameActivity.this.setResult(RESULT_OK,intent);
				ChangeNameActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press closes the screen; false is returned for every key.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			  Intent intent =new Intent();
			  ChangeNameActivity.this.setResult(RESULT_OK,intent);
			  ChangeNameActivity.this.finish();
		} 
		return false;
	}

}
