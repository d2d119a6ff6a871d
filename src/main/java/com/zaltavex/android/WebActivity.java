/*
 * Shows one of several remote HTML information pages in a WebView, choosing the page and its title
 * from an integer "msg" extra and a department name stored in preferences. onCreate must run
 * initData before initView, because initView loads the url and shows the title that initData
 * picks. The WebViewClient keeps link clicks inside this view and toggles the progress bar. On
 * each page start it sends a HEAD request to the same URL on a worker thread, and a 404 posts
 * message 0 to mHandler, which swaps the web view for a "no information for this department" text.
 * Both the back row and the back key finish with RESULT_OK.
 */
package com.zaltavex.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavex.android.data.IhealthSharePreference;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebActivity extends Activity {
	private WebView webView;
	private RelativeLayout backlayout;
	private TextView titleTextView;
	/**
	 * Fallback page, loaded when the intent has no extras or msg is not 0 to 3; title then stays
	 * null, so the title view is set to null.
	 */
	private String url = "http://wap.baidu.com";
	private String title;
	private int msg;
	private String name;
	private ProgressBar bar;
	private TextView norecord;

	/**
	 * Built during activity construction on the main thread, so it is bound to the main looper and
	 * handleMessage can touch views for messages sent from the probe thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Log.i("WebActivity", "2");
				webView.setVisibility(View.GONE);
				norecord.setVisibility(View.VISIBLE);
				bar.setVisibility(View.GONE);
				norecord.setText("暂无" + name + "科室的信息！");
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		initData();
		initView();
		setLinstener();
	}

	private void initData() {
		// Read before the extras are handled because case 1 builds its URL from it, and the
		// handler's 404 text reuses it later.
		name = IhealthSharePreference.getStringData(WebActivity.this,
				"deaptermen");
		if (this.getIntent().getExtras() != null) {

			// Bundle.getInt returns 0 for a missing key, so extras without "msg" open the hospital
			// introduction page.
			msg = this.getIntent().getExtras().getInt("msg");
			switch (msg) {
			case 0:
				url = "http://203.0.113.10:9010/smart-knowledge/hospital/示例医院.html";
				title = "医院简介";
				break;
			case 1:
				Log.i("WebActivity---name>", name);
				// A stored name becomes the file name: "Cardiology" would give
				// ".../hospital/Cardiology.html"; a null or empty name falls back to one fixed
				// department page.
				if (name != null && !"".equals(name)) {
					url = "http://203.0.113.10:9010/smart-knowledge/hospital/"
							+ name + ".html";
				} else {
					url = "http://203.0.113.10:9010/smart-knowledge/hospital/普外二科.html";
				}
				title = "科室简介";
				break;
			case 2:
				url = "http://203.0.113.10:9010/smart-knowledge/hospital/traffic.html";
				title = "交通概况";
				break;
			case 3:
				// This case ends at the directory path with no file name, unlike the other three.
				url = "http://203.0.113.10:9010/smart-knowledge/hospital/";
				title = "科室导航";
				break;
			}

		}
	}

	private void initView() {
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		webView = (WebView) findViewById(R.id.web);
		bar = (ProgressBar) findViewById(R.id.progress);
		webView.loadUrl(url);
		webView.setWebViewClient(new myWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(title);
		norecord = (TextView) findViewById(R.id.norecord);
		// Stays hidden until the handler receives message 0 after a 404.
		norecord.setVisibility(View.GONE);

	}

	private void setLinstener() {
		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Same empty RESULT_OK reply as the back key, so the caller sees one outcome
				// however the page is left.
				WebActivity.this.setResult(RESULT_OK, intent);
				WebActivity.this.finish();
			}
		});
	}

	/**
	 * Blocking HEAD request that returns the HTTP status code, or -1 when an IOException is
	 * thrown. Because it blocks, it is called only from the worker thread in onPageStarted.
	 */
	private int getRespStatus(String url) {
		try {
			HttpHead head = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(head);
			int status = resp.getStatusLine().getStatusCode();
			client.getConnectionManager().shutdown();
			return status;
		} catch (IOException e) {
			return -1;
		}
	}

	private class myWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("WebActivity", "12");
			// Loading the URL here and returning true keeps navigation in this WebView; the bar
			// shown here is hidden again by onPageFinished.
			bar.setVisibility(View.VISIBLE);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			Log.i("WebActivity", "13");
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			bar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			Log.i("WebActivity", "14");
			// Checks the page in the background and shows the "no record" text on a 404
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					Log.i("myWebViewClient", "url:" + url + "   status:"
							+ getRespStatus(url));
					// Only a 404 hides the page. Network failures (-1) and any other status leave
					// the WebView visible; what = 0 matches the handler's only case.
					if (getRespStatus(url) == 404) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
			}).start();

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Errors are only logged, so the page and the progress bar stay as they were.
			Log.i("WebActivity", "1");

		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check finishes only on the first back event of a press; false is
		// returned for every key, so default handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			WebActivity.this.setResult(RESULT_OK, intent);
			this.finish();
		}
		return false;

	}
}
