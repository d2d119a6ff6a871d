/*
 * Sends blocking GET and form-POST requests over HttpURLConnection and returns the response body
 * as UTF-8 text. Both paths open the connection through open, which sets the timeouts. Both finish
 * in readBody, which picks a stream by status code, drains it and disconnects.
 */
package com.zaltavex.android.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP calls; run them off the main thread. The body is returned for an error status
 * too; an IOException means the server could not be reached.
 */
public class HttpHelper {

	/**
	 * In milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 10000;

	public static String getContent(String url) throws IOException {
		return readBody(open(url));
	}

	public static String invoke(String url, List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		// Pairs are joined in list order, with both name and value URL-encoded. For example, (a,
		// "x y") and (b, "&") give a=x+y&b=%26.
		for (NameValuePair pair : params) {
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = open(url);
		// The method and the output flag must be set before getOutputStream is called, because
		// that call starts the request.
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return readBody(conn);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		// A status of 400 or more carries its body on the error stream. For getContent,
		// getResponseCode is also what sends the request.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		// The error stream can be null, for instance when there is no body, and then the result is
		// an empty string.
		if (in == null)
			return "";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			body.write(buf, 0, n);
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}
}
