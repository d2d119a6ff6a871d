// A small stand-in written for this project for the Tencent analytics SDK (served nowhere):
// the settings the app makes have no effect here.
package com.tencent.stat;

public class StatConfig {

	public static void setDebugEnable(boolean enable) {
	}

	public static void setAutoExceptionCaught(boolean caught) {
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
	}
}
