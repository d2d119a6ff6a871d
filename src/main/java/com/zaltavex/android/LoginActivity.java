/*
 * Shows the login form with username, password and repeat-password fields and a cancel button; no
 * input is read or sent here. Cancel and the back key both finish with RESULT_OK and an empty
 * Intent, and cancel first closes the soft keyboard.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

public class LoginActivity extends Activity{
	private Button cancelBtn;
	private TextView name,pwd,repwd;
	private InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		
		initView();
		setLinstener();
	}
	private void initView(){
		// Kept in a field so the cancel listener can hide the keyboard later.
		imm = (InputMethodManager)LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
		cancelBtn = (Button)findViewById(R.id.cancel);
		name = (TextView)findViewById(R.id.username);
		pwd = (TextView)findViewById(R.id.password);
		repwd = (TextView)findViewById(R.id.repwd);
	}
	private void setLinstener(){
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden against each field's window before finishing, so it does
				// not stay open after this screen closes.
				imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(pwd.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(repwd.getWindowToken(), 0);
				Intent intentData = new Intent();
				setResult(Activity.RESULT_OK, intentData);
				LoginActivity.this.finish();
			}
		});
		
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {    
        // Unlike cancel, the back-key path finishes without hiding the keyboard; only the first
        // press counts, and false is returned for all keys.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {    
        	Intent intentData = new Intent();
        	LoginActivity.this.setResult(Activity.RESULT_OK, intentData);
        	LoginActivity.this.finish();
        }    
        return false;    
    }  
}
