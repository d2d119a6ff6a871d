/*
 * NO_WRAP keeps the encoded output on a single line, which a header value requires.
 */
package com.zaltavex.android.service;

/**
 * Base64 for the Basic authorization header; hands on to android.util.Base64.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
