/*
 * Lets the signed-in user change their password. The confirm button checks the new password
 * locally, then postPasswordChange gets a FinalHttp instance through MyFinalHttp and posts the
 * old, new and confirm values to the account's alter endpoint. The account id read in initView is
 * used in both the URL path and the request body. Only a reply whose message equals the fixed
 * success text calls outActivity; every other outcome shows a toast and leaves the screen open.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaltavex.android.app.afinal.FinalCallBack;
import com.zaltavex.android.app.afinal.MyFinalHttp;
import com.zaltavex.android.base.C;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.util.MTAUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {
	private RelativeLayout backlayout;
	private String name,password;
	private Button sure;
	private String url;
	private EditText oldpw,newpw,surepw;
	
	private String soldpw,snewpw,ssurepw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_passwd);

		initView();
		setLinstener();

	}

	private void initView() {
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		sure = (Button) findViewById(R.id.sure);

		oldpw = (EditText) findViewById(R.id.oldpw);
		newpw = (EditText) findViewById(R.id.newpw);
		surepw = (EditText) findViewById(R.id.surepw);

		// The userid is read once and built into the URL path, so a change of account after this
		// screen opens is not picked up.
		name = IhealthSharePreference.getStringData(ChangePasswordActivity.this,
				"userid");
		url = "http://203.0.113.10:9010/smart-security/account/" + name
				+ "/password/alter";

	}

	private void setLinstener() {
		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				soldpw = oldpw.getText().toString();
				snewpw = newpw.getText().toString();
				ssurepw = surepw.getText().toString();
				password=snewpw;
				// Length is checked before equality, so a short password gets the length toast
				// even when both boxes match. For example, "abc12" (5 chars) stops here, while
				// "abcdef"/"abcdeg" pass this test and fail the equality test below. The old
				// password is never checked locally.
				if (snewpw.length()<6) {
					Toast.makeText(ChangePasswordActivity.this, "密码长度最少为6位！", Toast.LENGTH_SHORT).show();
				}else if (snewpw.equals(ssurepw)) {

					postPasswordChange();
				} else {
					Toast.makeText(ChangePasswordActivity.this, "确认密码和新密码不统一！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private boolean postPasswordChange() {
		// The request is built only inside the success callback, because that callback supplies
		// the FinalHttp instance used to post; onFail sends nothing.
		MyFinalHttp.getFinalHttp(this, new FinalCallBack() {

			@Override
			public void onSuccess(Object o, FinalHttp fh) {
				AjaxParams parm = new AjaxParams();
				parm.put("username", name);
				parm.put("oldPassword", soldpw);
				parm.put("newPassword", snewpw);
				parm.put("confirmNewPassword", ssurepw);

				Log.i("ChangePasswordActivity登录名与密码---->", "-->" + name);
				fh.post(url, parm, new AjaxCallBack<Object>() {

					@Override
					public void onLoading(long count, long current) {
						Log.i("进程速度", current+"/"+count);
						
					}

					@Override
					public void onSuccess(Object t) {
						// Runs on any HTTP-level success, before the body is parsed, so the event
						// is sent even when the server rejects the change.
						new MTAUtil(ChangePasswordActivity.this).onSendEvent(2);
						Log.i("修改密码", "成功");
						JSONObject jo;
						try {
							// The body must be a JSON object with a string "message", which is
							// toasted as is. A parse error is only printed, and the screen stays
							// open.
							jo = new JSONObject(t.toString());
							String message = jo.getString("message");
							Toast.makeText(ChangePasswordActivity.this,
									message, Toast.LENGTH_SHORT).show();
							if (message.equals("密码修改成功")) {

								outActivity();

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Set after the try block, so it happens whether or not the reply parsed.
						C.loadMessage = true;
						Log.i("UserLoginService---->", "获取资源数据成功" + t.toString());
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						Toast.makeText(ChangePasswordActivity.this, "服务器连接失败，请重新尝试！",
								Toast.LENGTH_SHORT).show();
						Log.i("修改密码", "失败");
						Log.e("UserLoginServiceGET---->", t + strMsg);
						super.onFailure(t, strMsg);
					}

				});
			}

			@Override
			public void onFail(String message) {
				Log.i("修改密码", "失败");
				Toast.makeText(ChangePasswordActivity.this, "获取权限失败",
						Toast.LENGTH_SHORT).show();
				Log.e("UserLoginServiceGET---->", "获取数据资源失败");
				System.out.println("获取资源数据失败" + message);
			}

		});

		return true;

	}

	/**
	 * Clears the saved login flags, uid and C.access_token, then starts IhealthFragmentActivity
	 * with userid "1000" and base 1. Only after that does it finish this screen and the activities
	 * held in the static instance fields.
	 */
	private void outActivity() {
		IhealthSharePreference.putBooleanData(ChangePasswordActivity.this,
				"islogin", false);
		IhealthSharePreference.putBooleanData(ChangePasswordActivity.this,
				"isautologin", false);
		IhealthSharePreference.putBooleanData(ChangePasswordActivity.this,
				"isremember", false);
		IhealthSharePreference.putStringData(ChangePasswordActivity.this,
				"uid", "");
		C.access_token = "";
		Intent inte = new Intent();
		inte.setClass(ChangePasswordActivity.this, IhealthFragmentActivity.class);
		Bundle bundle = new Bundle();// 存放要传输的数据
		bundle.putString("userid", "1000");
		bundle.putInt("base", 1);
		inte.putExtras(bundle);
		startActivity(inte);
		finish();
		MoreDetailActivity.instance.finish();
		IhealthFragmentActivity.instance.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first, non-repeated back press finishes with RESULT_OK, as the back layout does.
		// false is returned for every key, so the event is always reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;

	}

}
