// Stand-in for the UnionPay payment plug-in (a billing service that can't be had here). It takes
// no payment: startPay answers with the "com.unionpay.uppay.payResult" broadcast, whose PayResult
// is the static answer, "cancel" (unpaid) unless a test sets it otherwise. A "success" answer
// also tells the backend, as the payment service's notice would.
package com.unionpay.UPPayAssist;

import android.content.Context;
import android.content.Intent;

import cn.lordalio.tuangou.domain.API;

import java.net.HttpURLConnection;
import java.net.URL;

public class UPPayAssist {
	public static String answer = "cancel";

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo) {
		if (orderInfo == null || orderInfo.length() == 0) {
			return -1;
		}
		if ("success".equals(answer)) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(API.base() + "pay_notify?order=" + orderInfo).openConnection();
				conn.getResponseCode();
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Intent result = new Intent("com.unionpay.uppay.payResult");
		result.putExtra("PayResult", answer);
		context.sendBroadcast(result);
		return 0;
	}

	public static void installUPPayPlugin(Context context) {
	}
}
