/*
 * Shows a fixed web page in a WebView, with a title taken from the "user" extra. MyWebViewClient
 * shows the progress bar while a page loads and keeps followed links inside this view. The back
 * button and the back key both finish with RESULT_OK.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DoctorDetailActivity extends Activity {
	private WebView webView;
	private TextView titleview;
	private RelativeLayout backlayout;
	private String title="";
	private ProgressBar progressBar;//进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail);
		initData();
		initView();
		setLinstener();
	}
	/**
	 * Loaded once in initView; later pages come only from links followed inside the view.
	 */
	private  String url="http://192.168.0.139:8000/smart-kownledge/hospital/doctor.html";
	private void initData() {
		if (getIntent().getExtras() != null) {
			// getString gives null when the "user" key is absent.
			title = getIntent().getExtras().getString("user");
		} else {
			title = "";
		}
	}

	private void initView() {
		
		titleview = (TextView) findViewById(R.id.title);
		titleview.setText(title);
		
		backlayout=(RelativeLayout)findViewById(R.id.backlayout);
		webView = (WebView) findViewById(R.id.webview);
		// Loading starts before the client is set. Its callbacks arrive later on the main thread,
		// by which time progressBar has been assigned below.
		webView.loadUrl(url);
		webView.setWebViewClient(new  MyWebViewClient());
		progressBar=(ProgressBar) findViewById(R.id.progress);
	}

	private void setLinstener() {
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent intent=new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the bar when any page finishes, including pages reached through links.
			progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		// 链接在当前 WebView 中打开
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
