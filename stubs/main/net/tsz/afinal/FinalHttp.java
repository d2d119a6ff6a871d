// A small stand-in written for this project for the afinal library's FinalHttp (the library is
// served nowhere): real HTTP on a background thread, the body (as a String) or the failure
// handed to the callback on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class FinalHttp {

	private static final int TIMEOUT = 10000;

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		send("GET", url, null, callBack);
	}

	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send("GET", url + "?" + params.getParamString(), null, callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send("POST", url, params.getParamString(), callBack);
	}

	/**
	 * Each request gets a new thread. The stub never calls onLoading, whereas afinal reports read
	 * progress to onLoading once the callback has progress switched on. Every body is handed over
	 * as a String cast to T.
	 */
	private <T> void send(final String method, final String url, final String form,
			final AjaxCallBack<T> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method);
					for (Map.Entry<String, String> e : headers.entrySet())
						conn.setRequestProperty(e.getKey(), e.getValue());
					if (form != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					String body = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
					conn.disconnect();
					if (code >= 400) {
						failure(callBack, new IOException("HTTP status " + code),
								body.length() > 0 ? body : "HTTP status " + code);
					} else {
						success(callBack, body);
					}
				} catch (IOException e) {
					failure(callBack, e, e.getMessage());
				}
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null)
			return "";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			body.write(buf, 0, n);
		in.close();
		return body.toString("UTF-8");
	}

	private <T> void success(final AjaxCallBack<T> callBack, final String body) {
		handler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				callBack.onSuccess((T) body);
			}
		});
	}

	private void failure(final AjaxCallBack<?> callBack, final Throwable t, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, msg);
			}
		});
	}
}
