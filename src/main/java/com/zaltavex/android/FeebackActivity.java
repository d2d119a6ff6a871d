/*
 * Collects free-text feedback and posts it to the feedback endpoint for the user id stored in
 * preferences. initView reads the login flag and user id once and builds the URL from them;
 * submitting requires that flag and non-empty text. The post goes through
 * MyFinalHttp.getFinalHttp, whose success callback supplies the FinalHttp used to send the
 * username, a fixed satisfaction level and the content. A JSON reply whose message equals 提交成功
 * thanks the user and finishes with RESULT_OK, and any other message is shown as a toast.
 * FeedbackTask separately sends fixed values through HttpHelper.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaltavex.android.app.afinal.FinalCallBack;
import com.zaltavex.android.app.afinal.MyFinalHttp;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.util.HttpHelper;
import com.zaltavex.android.util.MTAUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeebackActivity extends Activity{
	private RelativeLayout backlayout;
	private Button commit;
	private EditText editText;
	private String feedbackText;
	private String name;//用户id
	private String url;//意见反馈发送地址
	private boolean login;//是否已经登陆
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feeback);
		initView();
		setLinstener();
	}
	/*
	 * 初始化组件
	 * */
	private void initView(){
		backlayout=(RelativeLayout) findViewById(R.id.backlayout);
		commit=(Button) findViewById(R.id.commit);
		editText=(EditText) findViewById(R.id.textarea);
		// Both values are read only once, so a login or user change made after the page opens is
		// not seen until the page is created again.
		login=IhealthSharePreference.getBooleanData(FeebackActivity.this, "islogin");
		name=IhealthSharePreference.getStringData(FeebackActivity.this, "userid");
		// The stored user id goes into the URL path and is also sent as the username form field.
		url="http://203.0.113.10:9010/smart-security/feedback/"+name+"/commit";//意见反馈发送地址
	}
	/*
	 * 设置监听
	 * */
	private void setLinstener(){
		backlayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				setResult(RESULT_OK, i);
				finish();
			}});
		commit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				feedbackText=editText.getText().toString();
				if(login){
					// Only the exact empty string is rejected; text made only of spaces is still
					// posted.
					if("".equals(feedbackText)){
						Toast.makeText(FeebackActivity.this, "请您留下宝贵意见再点击提交！", Toast.LENGTH_SHORT).show();
					}else{
						postFeedback();
					}
				}else{
					Toast.makeText(FeebackActivity.this, "您还未登录！", Toast.LENGTH_SHORT).show();
				}
			}});
	}
	
	private boolean postFeedback(){
		// The request is built only inside onSuccess, using the FinalHttp instance the callback
		// supplies; onFail only reports the failure.
		MyFinalHttp.getFinalHttp(FeebackActivity.this, new FinalCallBack() {
			public void onSuccess(Object t,FinalHttp net) {
				AjaxParams params = new AjaxParams();
				params.put("username", name);				
				/*满意度级别:默认为1*/
				params.put("statisfactionLevel", "1");
				/*内容*/
				params.put("content", feedbackText);
				net.post(url,params,new AjaxCallBack<Object>() {
					@Override
					public void onLoading(long count, long current) {
						Log.i("进程速度", current + "/" + count);
					}
					//成功
					@Override
					public void onSuccess(Object t) {
						// The event is sent before the reply is read, so it fires for every
						// successful HTTP response, whatever its message.
						new MTAUtil(FeebackActivity.this).onSendEvent(3);
						try {
							// The body must be a JSON object with a message key; otherwise the
							// JSONException is caught and printed, no toast appears and the page
							// stays open.
							JSONObject object=new JSONObject(t.toString());
							String textmessage=object.getString("message");
							// Success is an exact match on the message text; any other text is
							// shown to the user as it is.
							if("提交成功".equals(textmessage)){
								Toast.makeText(FeebackActivity.this, "感谢您的宝贵意见！ 我们将及时做出处理！", Toast.LENGTH_SHORT).show();
								Intent i=new Intent();
								setResult(RESULT_OK, i);
								finish();
							}else{
								Toast.makeText(FeebackActivity.this, textmessage, Toast.LENGTH_SHORT).show();			
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.i("yyyyyyyyyyyyyyyyyy", t.toString());
						super.onSuccess(t);
					}
					//失败
					@Override
					public void onFailure(Throwable t, String strMsg) {
						// After a network failure the typed text stays in place, so the user can
						// submit again.
						Toast.makeText(FeebackActivity.this, "服务器连接失败，请重新尝试！",Toast.LENGTH_SHORT).show();
						Log.e("Feeback---->",
								t + strMsg);
						super.onFailure(t, strMsg);
					}
				});
			}
			public void onFail(String message) {
				Toast.makeText(FeebackActivity.this, "获取权限失败", Toast.LENGTH_SHORT).show();
				Log.e("Feeback---->","获取数据资源失败");
				System.out.println("获取资源数据失败" + message);
			}
		});
		// Returns true as soon as the request is handed off, before any reply arrives.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back key event, with the same result as the back layout.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
		     Intent i=new Intent();
		     setResult(RESULT_OK, i);
		     finish();
		    }
		    return false;
	}


	/**
	 * Runs a feedback post off the main thread; doInBackground returns the result of
	 * HttpHelper.invoke, or null if anything in the try block throws.
	 */
	class FeedbackTask extends AsyncTask <String, Void, String >{

		/**
		 * Overwritten in doInBackground before the request is made.
		 */
		private String url="";
		
		@Override
		protected void onPostExecute(String result) {
			if(TextUtils.isEmpty(result))
			{
			}
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			try {
				
				BasicNameValuePair username=new BasicNameValuePair("username", "10042");
				
				/*满意度级别:默认为1*/
				BasicNameValuePair level=new BasicNameValuePair("statisfactionLevel", "1");
				/*内容*/
				BasicNameValuePair content=new BasicNameValuePair("content", "我对这个有意见");
				// The three pairs go to HttpHelper.invoke in this order: username, level, content.
				List<NameValuePair> parms = new ArrayList<NameValuePair>();
				/*反馈地址*/
				url="http://192.168.0.58:8080/smart-security/feedback/10042/commit";
				parms.add(username);
				parms.add(level);
				parms.add(content);
				result = HttpHelper.invoke(url, parms);
			} catch (Exception e) {
			}
			return result;
	 
		}
 
	}
	
}
