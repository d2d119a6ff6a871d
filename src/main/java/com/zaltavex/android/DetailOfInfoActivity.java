/*
 * Shows one message's sender, receiver, send time and body, passed in as the "content" string
 * list, and closes with RESULT_OK on the back bar or the back key.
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

public class DetailOfInfoActivity extends Activity{
	
	private ArrayList<String> list=new ArrayList<String>();
	
	private RelativeLayout backlayout;
	private TextView sender,receiver,sendtime,content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_of_info);
		getData();
		initView();
		setLinstener();
	}
	
	/**
	 * list keeps its empty default when the intent has no extras, which initView treats as nothing
	 * to show.
	 */
	private void getData(){
		if(getIntent().getExtras()!=null)
			list=getIntent().getExtras().getStringArrayList("content");
	}
	
	private void initView(){
		backlayout=(RelativeLayout)findViewById(R.id.backlayout);
		sender=(TextView)findViewById(R.id.sender);
		receiver=(TextView)findViewById(R.id.receiver);
		sendtime=(TextView)findViewById(R.id.sendtime);
		content=(TextView)findViewById(R.id.content);
		// A non-empty list is read at positions 0 to 3, so it needs at least four entries: sender,
		// receiver, time and body, in that order.
		if(list.size()>0){
			sender.setText("发送人:"+list.get(0));
			receiver.setText("接收人:"+list.get(1));
			sendtime.setText(list.get(2));
			content.setText(list.get(3));
		}
	}
	
	private void setLinstener(){
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();     
				setResult(RESULT_OK, intent);
				DetailOfInfoActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			//按下返回键触发的事件
			Intent intent =new Intent();
			setResult(RESULT_OK, intent);
			this.finish();
		}	
		return false;
	}
}
