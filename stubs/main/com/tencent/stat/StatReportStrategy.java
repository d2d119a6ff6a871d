// A small stand-in written for this project for the Tencent analytics SDK (served nowhere):
// the report strategies the app names.
package com.tencent.stat;

public enum StatReportStrategy {
	INSTANT, APP_LAUNCH
}
