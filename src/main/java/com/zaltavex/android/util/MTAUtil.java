/*
 * Wraps the StatService analytics SDK for one Context. The constructor configures reporting once,
 * onResume and onPause forward screen lifecycle calls, and the two send methods turn integer codes
 * into event names before reporting. Every call reports against the Context given at construction.
 */
package com.zaltavex.android.util;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

import java.util.Properties;

public class MTAUtil {
	private Context mContext;

	public MTAUtil(Context mContext) {
		super();
		this.mContext = mContext;
		// Always passes false, so the release branch runs: debug output is off, uncaught
		// exceptions are reported and events are sent at app launch.
		initMTAConfig(false);
	}

	public void onPause() {
		StatService.onPause(mContext);
	}

	public void onResume() {
		StatService.onResume(mContext);
	}

	public void onSendEvent(int position) {
		String name = "";
		switch (position) {
		case 1:
			name = "OnLogin";
			break;
		case 2:
			name = "ChangePWD";
			break;
		case 3:
			name = "FeedBack";
			break;
		case 4:
			name = "DownLoad";
			break;
		case 5:
			name = "日程";
			break;
		case 6:
			name = "消息";
			break;
		case 7:
			name = "修改昵称";
			break;
		case 8:
			name = "修改头像";
			break;
		case 9:
			name = "检验";
			break;
		case 10:
			name = "医院简介";
			break;
		case 11:
			name = "健康信息";
			break;
		case 12:
			name = "费用";
			break;
		default:
			break;
		}
		// The position is also sent as the event id, so a value outside 1 to 12 is still reported,
		// under an empty name.
		StatService.trackCustomEvent(mContext, position + "", name);
	}

	/**
	 * Sends versionName under the property key uid. Code 0 is reported as OnLogin and 1 as
	 * DownLoad; any other code sends the properties under an empty event name.
	 */
	public void onSendLoginAndDownLoadEvent(String versionName, int code) {
		Properties prop = new Properties();
		prop.setProperty("uid", versionName);
		String name = "";
		switch (code) {
		case 0:
			name = "OnLogin";
			break;
		case 1:
			name = "DownLoad";
			break;

		default:
			break;
		}
		StatService.trackCustomKVEvent(mContext, name, prop);
	}

	private void initMTAConfig(boolean debugMode) {
		if (debugMode) {
			StatConfig.setDebugEnable(true);

			StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
		} else {
			// 创建App运行的真实时测试时，要设置为false
			StatConfig.setDebugEnable(false);
			StatConfig.setAutoExceptionCaught(true);
			StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
		}

	}
}
