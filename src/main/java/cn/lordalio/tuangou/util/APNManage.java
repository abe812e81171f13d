/*
 * getApnType returns 1 when the active network is mobile and its extra info contains "wap" in any
 * letter case, and 0 otherwise, including before any context is stored.
 */
package cn.lordalio.tuangou.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 接入点类型: 1 表示 wap 接入点, 请求需经代理; 0 表示其他.
 */
public class APNManage {
	public static Context m_context;

	public APNManage(Context context) {
		// Each construction replaces the shared context that getApnType uses.
		m_context = context;
	}

	public static int getApnType() {
		if (m_context == null) {
			return 0;
		}
		ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null) {
			return 0;
		}
		return info.getExtraInfo().toLowerCase().contains("wap") ? 1 : 0;
	}
}
