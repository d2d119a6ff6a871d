/*
 * Runs a three-second splash screen that prepares local data, checks for an app update and then
 * picks the next screen. onCreate creates the database, resets the stored login state, loads test
 * data and starts a background version check. When the delay ends, a first launch goes to
 * WelcomeActivity, a launch without auto-login goes to IhealthFragmentActivity, and an auto-login
 * launch runs LoginTask. LoginTask requests a token with the remembered credentials; on success it
 * starts UserLoginService and waits on a worker thread until C.loadMessage turns true before
 * opening the main screen. The update prompt is kept in the dialog field so that every exit path
 * can dismiss it first.
 */
package com.zaltavex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaltavex.android.app.afinal.FinalDbHolder;
import com.zaltavex.android.base.C;
import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.data.SQLHandle;
import com.zaltavex.android.service.DownloadUpdateService;
import com.zaltavex.android.service.UserLoginService;
import com.zaltavex.android.test.TestData;
import com.zaltavex.android.util.HttpHelper;
import com.zaltavex.android.util.MTAUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.security.authentication.encoding.Md5PasswordEncoder;

public class SplashActivity extends FinalActivity {
	private SQLHandle sqlHandle;
	/**
	 * Holds the "nofirst" preference; when it is false the delayed runnable routes to
	 * WelcomeActivity.
	 */
	private boolean noFirst = false;
	private String versionJson;
	private boolean upToDate = true;
	/**
	 * Holds the update prompt, if one was shown, so that navigation paths can dismiss it before
	 * this activity finishes.
	 */
	private Dialog dialog;
	/**
	 * Hashes the remembered password with the padded login name as its salt in doInBackground.
	 */
	private Md5PasswordEncoder passwordEncoder = new Md5PasswordEncoder();
	private boolean isautologin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// The database must exist before setData runs TestData, which is built with this activity.
		initDataSet();
		FinalDb db = FinalDbHolder.db;
		initData();
		setData();
		// After 3000 ms the update check has usually finished, so any prompt it opened is
		// dismissed here before the screen changes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (noFirst) {
					if (!isautologin) {
						// Dismissing the prompt before finish stops the window from outliving its
						// activity.
						if (dialog != null) {
							dialog.dismiss();
						}
						startActivity(new Intent(SplashActivity.this,
								IhealthFragmentActivity.class));
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						SplashActivity.this.finish();
					} else {
						onLogin();
					}
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					startActivity(new Intent(SplashActivity.this,
							WelcomeActivity.class));
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					SplashActivity.this.finish();
				}
			}
		}, 3000);
	}

	/**
	 * Every launch resets "islogin" to false and "uid" to "0", so the app starts as a guest until
	 * LoginTask succeeds.
	 */
	private void initData() {
		noFirst = IhealthSharePreference.getBooleanData(this, "nofirst");
		IhealthSharePreference.putBooleanData(this, "islogin", false);
		IhealthSharePreference.putStringData(this, "uid", "0");
		IhealthSharePreference.putStringData(this, "deaptermen", "普外二科");
		IhealthSharePreference.putStringData(this, "diaganosis", "无诊断信息");
		// Stores the version string that the update check compares against and that LoginTask
		// sends as the "version" parameter.
		IhealthSharePreference.putStringData(this, "version", "1.1.8");
		isautologin = IhealthSharePreference.getBooleanData(this, "isautologin");
		Log.i("SplashActivity", "nofirst  " + noFirst);
	}

	private void setData() {
		TestData data = new TestData(SplashActivity.this);
		data.setData();
		// The version check starts during the splash delay, in parallel with the countdown.
		checkUpdate();
	}

	private void initDataSet() {
		FinalDbHolder.createDb(SplashActivity.this.getApplicationContext());
	}

	private boolean checkUpdate() {
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						versionJson = HttpHelper
								.getContent("http://203.0.113.10:9010/smd/apk/version.json");
					} catch (Exception e) {
						// On failure versionJson stays at its initial null, which the handler
						// treats as a connection error.
						e.printStackTrace();
					}
					Message message = new Message();
					message.what = 1;
					mhandler.sendMessage(message);
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return upToDate;
	}

	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (versionJson != null) {
					JSONObject jo;
					try {
						jo = new JSONObject(versionJson);
						Log.i("SplashActivity--->json", versionJson);
						String latestVersion = jo.getString("version");
						C.NewVersion = latestVersion;
						String version = IhealthSharePreference.getStringData(
								SplashActivity.this, "version");
						// Any difference in the version text, not only a higher version, counts as
						// an available update.
						if (latestVersion.equals(version)) {
							upToDate = true;
						} else {
							upToDate = false;
						}
					} catch (JSONException e) {
						// A JSON error leaves upToDate at its earlier value, which is true on the
						// first check.
						e.printStackTrace();
					}

				} else {
					upToDate = true;
					Toast.makeText(SplashActivity.this, "服务器连接失败，请检查网络重新尝试！",
							Toast.LENGTH_SHORT).show();
				}
				// The isFinishing guard prevents showing the prompt after the delayed runnable has
				// already finished this activity.
				if (!upToDate && !isFinishing()) {
					doNewVersionUpdate("http://203.0.113.10:9010/smd/apk/download/zsyy.apk");

				}
				break;
			default:
				break;
			}
		}

	};

	public void doNewVersionUpdate(final String url) {
		// Saved into the field rather than a local so the delayed runnable and LoginTask can
		// dismiss it.
		dialog = new AlertDialog.Builder(this)
				.setTitle("检查更新")
				.setMessage("发现新版本，是否更新？")
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(SplashActivity.this,
										DownloadUpdateService.class);
								intent.putExtra("url", url);
								startService(intent);

							}
						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();

							}
						}).create();// 创建
		dialog.show();
	}

	/**
	 * Always returns true; the login result is handled later in LoginTask.onPostExecute on the UI
	 * thread.
	 */
	public Boolean onLogin() {
		Log.i("onLogin---->", "onLogin");
		new LoginTask().execute("1");
		return true;
	}

	class LoginTask extends AsyncTask<String, Void, String> {

		private String url = "";

		@Override
		protected void onPostExecute(String result) {

			// A null or empty response, including one caused by any exception in doInBackground,
			// opens the main screen as a guest; C.loadMessage is set true so nothing waits for the
			// login service.
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(SplashActivity.this, "服务器连接不上！",
						Toast.LENGTH_SHORT).show();
				C.loadMessage = true;
				if (dialog != null) {
					dialog.dismiss();
				}
				startActivity(new Intent(SplashActivity.this,
						IhealthFragmentActivity.class));
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				SplashActivity.this.finish();
			} else {
				// These remembered values are copied into "userid", "password" and "uid" once a
				// token arrives.
				String uid = IhealthSharePreference.getStringData(
						SplashActivity.this, "rename");
				String pwd = IhealthSharePreference.getStringData(
						SplashActivity.this, "repassword");

				MTAUtil mtaUtil = new MTAUtil(SplashActivity.this);
				mtaUtil.onSendEvent(1);
				mtaUtil.onSendLoginAndDownLoadEvent(uid, 0);
				JSONObject success;
				try {
					success = new JSONObject(result);
					if (success.getString("access_token") != null) {
						Toast.makeText(SplashActivity.this, "正在拼命加载中",
								Toast.LENGTH_SHORT).show();
						// The token and server uid are kept in static fields of C for later
						// requests.
						C.access_token = success.getString("access_token");
						C.uid = success.getString(IhealthConfig.KEY_UID);
						IhealthSharePreference.putStringData(
								SplashActivity.this, "userid", uid);
						IhealthSharePreference.putStringData(
								SplashActivity.this, "password", pwd);
						IhealthSharePreference.putStringData(
								SplashActivity.this, "uid", uid);
						// The remembered credentials are written back only while the "isremember"
						// flag is set.
						if (IhealthSharePreference.getBooleanData(
								SplashActivity.this, "isremember")) {
							IhealthSharePreference.putStringData(
									SplashActivity.this, "rename", uid);
							IhealthSharePreference.putStringData(
									SplashActivity.this, "repassword", pwd);
						}
						Intent intent = new Intent(SplashActivity.this,
								UserLoginService.class);
						startService(intent);
						Log.i("UserLoginService---->", "access_token received");
						IhealthSharePreference.putBooleanData(
								SplashActivity.this, "islogin", true);
						// Polls C.loadMessage every 500 ms on a separate thread so the UI thread
						// is not blocked while the login service loads; the main screen opens only
						// after something sets that flag to true.
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Wait until the login service has finished loading
								while (true) {
									if (!C.loadMessage) {
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									} else {
										break;
									}
								}
								Intent inte = new Intent();
								inte.setClass(SplashActivity.this,
										IhealthFragmentActivity.class);
								Bundle bundle = new Bundle();
								// Passes the stored uid as "userid" so the main screen opens for
								// the logged-in account.
								bundle.putString("userid",
										IhealthSharePreference.getStringData(
												SplashActivity.this, "uid"));
								inte.putExtras(bundle);
								startActivity(inte);
								overridePendingTransition(
										R.anim.enter_right_to_left,
										R.anim.enter_left_to_right);
								SplashActivity.this.finish();
							}
						}).start();
					} else {
						// 登录返回失败的信息

						Toast.makeText(SplashActivity.this, "用户名或密码错误！",
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(SplashActivity.this,
								IhealthFragmentActivity.class));
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						SplashActivity.this.finish();
					}
				} catch (JSONException e) {
					// A response that is not valid JSON is handled like bad credentials, but
					// C.loadMessage is also set true before the guest main screen opens.
					Toast.makeText(SplashActivity.this, "用户名或密码错误！",
							Toast.LENGTH_SHORT).show();
					C.loadMessage = true;
					e.printStackTrace();
					startActivity(new Intent(SplashActivity.this,
							IhealthFragmentActivity.class));
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					SplashActivity.this.finish();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			// Stays null if any step below throws, because the catch block is empty.
			String result = null;
			try {
				String version = IhealthSharePreference.getStringData(
						SplashActivity.this, "version");
				IhealthSharePreference.getStringData(
						SplashActivity.this, "rename");
				String pwd = IhealthSharePreference.getStringData(
						SplashActivity.this, "repassword");
				String yc_name = IhealthSharePreference.getStringData(
						SplashActivity.this, "ycname");

				// Pad short account names to the full login name
				if (yc_name.length() > 5 && yc_name.length() < 10) {
					// Each case yields 16 characters: a 7-character name gets "001001" plus "000"
					// plus the name, a 6-character name gets "0000", and a 10-character name gets
					// only the prefix; other lengths are sent unchanged.
					yc_name = "001001" + "0000".substring(yc_name.length() - 6) + yc_name;
				} else if (yc_name.length() == 10) {
					yc_name = "001001" + yc_name;
				}
				Log.i("splash登录名与密码---->", "-->" + yc_name);
				// The password is salted with the final padded name, so the padding must happen
				// before this call.
				String password = passwordEncoder
						.encodePassword(pwd, yc_name);
				BasicNameValuePair usernamePair = new BasicNameValuePair(
						"username", yc_name);
				BasicNameValuePair passwordPair = new BasicNameValuePair(
						"password", password);
				BasicNameValuePair grantTypePair = new BasicNameValuePair(
						"grant_type", "password");
				BasicNameValuePair scopePair = new BasicNameValuePair("scope",
						"read,write");
				BasicNameValuePair versionPair = new BasicNameValuePair(
						"version", version);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The token endpoint comes from C.getTokenUrl; the five pairs form a
				// password-grant request with read and write scope and the app version.
				url = C.getTokenUrl();
				params.add(usernamePair);
				params.add(passwordPair);
				params.add(grantTypePair);
				params.add(scopePair);
				params.add(versionPair);
				result = HttpHelper.invoke(url, params);
			} catch (Exception e) {
			}
			return result;
		}

	}
}
