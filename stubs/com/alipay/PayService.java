// Stand-in for the Alipay payment service (billing that can't be had here). It takes no payment:
// pay() answers with the static answer, unpaid ("6001", the payer left) unless a test sets it.
// A paid answer ("9000") also tells the backend, as the payment service's notice would.
package com.alipay;

import cn.lordalio.tuangou.domain.API;

import java.net.HttpURLConnection;
import java.net.URL;

public class PayService {
	public static String answer = "6001";

	/** Pays the signed order; answers "resultStatus={code};memo={...}". */
	public static String pay(String signedOrder) {
		if ("9000".equals(answer)) {
			try {
				int start = signedOrder.indexOf("out_trade_no=\"") + 14;
				String order = signedOrder.substring(start, signedOrder.indexOf('"', start));
				HttpURLConnection conn = (HttpURLConnection) new URL(API.base() + "pay_notify?order=" + order).openConnection();
				conn.getResponseCode();
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "resultStatus={" + answer + "};memo={" + ("9000".equals(answer) ? "支付成功" : "用户中途取消") + "}";
	}
}
