/*
 * Shows the settings screen and handles its actions: going back, a toggle image, change password,
 * feedback, about, logout and a manual update check. onCreate reads the login flag from shared
 * preferences, then finds the views and wires one click listener per row. Logout clears the stored
 * login keys and C.access_token, then restarts IhealthFragmentActivity as a guest and finishes
 * both this screen and the old main screen. The update check fetches a version JSON on a worker
 * thread and hands it to a main-thread Handler through the versionJson field; that Handler
 * compares versions and may open a download prompt.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavex.android.base.C;
import com.zaltavex.android.data.IhealthSharePreference;
import com.zaltavex.android.service.DownloadUpdateService;
import com.zaltavex.android.util.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreDetailActivity extends Activity {

	private RelativeLayout backlayout;
	private ImageView checkImage;
	private RelativeLayout account;
	private RelativeLayout changepw;
	private RelativeLayout feeback;
	private RelativeLayout about;
	private RelativeLayout update;
	private TextView username;
	/**
	 * Flipped by each tap on the toggle image and used only to pick the on or off drawable;
	 * nothing in this class stores it.
	 */
	private Boolean isCheck = false;
	/**
	 * Read once from the "islogin" preference in initData; it gates the change-password and logout
	 * rows.
	 */
	private boolean islogin = false;
	/**
	 * Set in onCreate so that other classes can reach the live instance of this screen.
	 */
	public static MoreDetailActivity instance = null;
	private String loginLabel;
	private String versionJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_detail_main);
		instance = this;

		// initData must run before initView, because initView writes loginLabel into the username
		// text view.
		initData();
		getData();
		initView();
		// Listeners are attached only after initView, since every view field is still null before
		// it runs.
		setLinstener();

	}

	private void initData() {
		islogin = IhealthSharePreference.getBooleanData(this, "islogin");
		if (islogin) {
			loginLabel = "注销登录";
		} else {
			loginLabel = "未登录";
		}
	}

	private void initView() {
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);

		checkImage = (ImageView) findViewById(R.id.checkimage);
		changepw = (RelativeLayout) findViewById(R.id.changepw);
		feeback = (RelativeLayout) findViewById(R.id.feeback);

		account = (RelativeLayout) findViewById(R.id.account);
		about = (RelativeLayout) findViewById(R.id.about);
		update = (RelativeLayout) findViewById(R.id.update);

		username = (TextView) findViewById(R.id.username);
		username.setText(loginLabel);
		flag = false;
	}

	private void getData() {
	}

	private void setLinstener() {
		backlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("more", "back");
				Intent intent = new Intent();
				// Returns RESULT_OK with an empty intent to the caller, the same result the back
				// key sends in onKeyDown.
				MoreDetailActivity.this.setResult(RESULT_OK, intent);
				MoreDetailActivity.this.finish();
			}
		});
		checkImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isCheck = !isCheck;
				if (isCheck) {
					checkImage.setBackgroundResource(R.drawable.setting_on);
				} else {
					checkImage.setBackgroundResource(R.drawable.setting_off);
				}
			}
		});
		changepw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the change-password screen only for a logged-in user; otherwise it shows a
				// short not-logged-in toast.
				if (islogin) {
					Intent intent = new Intent(MoreDetailActivity.this,
							ChangePasswordActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(MoreDetailActivity.this, "您还未登录",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		feeback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreDetailActivity.this,
						FeebackActivity.class);
				startActivity(intent);
			}
		});
		account.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When not logged in, a tap on the account row does nothing.
				if (islogin) {
					// The dialog is 50 px narrower than the screen; for example, a 1080 px wide
					// display gives a 1030 px wide dialog.
					int w = getResources().getDisplayMetrics().widthPixels - 50;

					View view = LayoutInflater.from(MoreDetailActivity.this)
							.inflate(R.layout.dialog_main, null);
					TextView titleview = (TextView) view
							.findViewById(R.id.dialog_title);
					TextView contentview = (TextView) view
							.findViewById(R.id.dialog_content);
					Button cancelbtn = (Button) view
							.findViewById(R.id.dialog_cancel);
					Button surebtn = (Button) view
							.findViewById(R.id.dialog_sure);
					titleview.setText("退出");
					contentview.setText("您确定退出当前账号？");
					final Dialog dialog = new Dialog(MoreDetailActivity.this);
					dialog.setContentView(view);
					Window dialogWindow = dialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					dialogWindow.setGravity(Gravity.CENTER);
					// A transparent window background makes only the inflated dialog_main layout
					// visible, without the default dialog frame.
					dialogWindow
							.setBackgroundDrawableResource(android.R.color.transparent);
					lp.width = w;
					dialogWindow.setAttributes(lp);
					dialog.show();

					cancelbtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					surebtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							flag = true;
							// Clears the login, auto-login and remember flags and the stored uid,
							// so the next launch does not log in again automatically.
							IhealthSharePreference.putBooleanData(
									MoreDetailActivity.this, "islogin", false);
							IhealthSharePreference.putBooleanData(
									MoreDetailActivity.this, "isautologin",
									false);
							IhealthSharePreference.putBooleanData(
									MoreDetailActivity.this, "isremember",
									false);
							IhealthSharePreference.putStringData(
									MoreDetailActivity.this, "uid", "");
							C.access_token = "";
							dialog.dismiss();
							// Rerunning initData reads islogin as false now, so loginLabel
							// switches to the logged-out text before it is shown.
							initData();
							username.setText(loginLabel);
							// Starts a fresh guest main screen, then finishes the existing one
							// through its static instance field.
							outActivity();
							IhealthFragmentActivity.instance.finish();
						}
					});
				}
			}
		});

		about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreDetailActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
	}

	private boolean upToDate = true;

	/**
	 * Only starts the fetch thread and returns at once; the outcome arrives later through handler,
	 * so the returned upToDate holds whatever the last completed check left in it.
	 */
	private boolean checkUpdate() {
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						versionJson = HttpHelper
								.getContent("http://203.0.113.10:9010/smd/apk/version.json");
					} catch (Exception e) {
						// A null versionJson tells the handler that the request failed, so it
						// shows the connection-failure toast.
						versionJson = null;
						e.printStackTrace();
					}
					Message message = new Message();
					message.what = 1;
					// Sending a message moves the work to the main thread, where toasts and
					// dialogs may be shown.
					handler.sendMessage(message);

				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return upToDate;
	}

	/**
	 * The handler is created while the activity is being built on the main thread, so
	 * handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (versionJson != null) {
					JSONObject jo;
					try {
						jo = new JSONObject(versionJson);
						Log.i("MoreDetailActivity--->json", versionJson);
						String latestVersion = jo.getString("version");
						C.NewVersion = latestVersion;
						String version = IhealthSharePreference.getStringData(
								MoreDetailActivity.this, "version");
						// Compares the server "version" value with the one SplashActivity stored;
						// for example, "1.2.0" against a different stored string sets upToDate to
						// false and triggers the prompt.
						if (latestVersion.equals(version)) {
							Toast.makeText(MoreDetailActivity.this, "当前版本已是最新版本，无需更新！",
									Toast.LENGTH_SHORT).show();
							upToDate = true;
						} else {
							upToDate = false;
						}

					} catch (JSONException e) {
						// Malformed JSON, or JSON without a "version" key, counts as up to date
						// and shows no message.
						upToDate = true;
						e.printStackTrace();
					}

				} else {
					upToDate = true;
					Toast.makeText(MoreDetailActivity.this,
							"服务器连接失败，请检查网络重新尝试！", Toast.LENGTH_SHORT).show();
				}
				// Skips the dialog if the activity is already closing, because showing a window on
				// a finishing activity fails.
				if (!upToDate && !isFinishing()) {
					doNewVersionUpdate("http://203.0.113.10:9010/smd/apk/download/zsyy.apk");
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Asks the user to confirm; on confirm, DownloadUpdateService receives the APK location in the
	 * "url" extra.
	 */
	public void doNewVersionUpdate(final String url) {

		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("检查更新")
				.setMessage("发现新版本，是否更新？")
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										MoreDetailActivity.this,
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

	private boolean flag = false;

	/**
	 * Sends the main screen a "userid" of "0" so that it opens in the guest state, then closes
	 * this screen.
	 */
	private void outActivity() {
		Intent inte = new Intent();
		inte.setClass(this, IhealthFragmentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("userid", "0");
		inte.putExtras(bundle);
		startActivity(inte);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is handled, and it ends the screen with the
		// same result as the back row.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			MoreDetailActivity.this.setResult(RESULT_OK, intent);
			MoreDetailActivity.this.finish();
		}
		return false;
	}

}
