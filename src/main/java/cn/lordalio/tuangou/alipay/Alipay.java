package cn.lordalio.tuangou.alipay;

import android.app.Activity;

/**
 * 支付宝支付: 新订单 (团购, 数量, 手机, 标题, 收货人, 地址, 留言, 卡券) 或未付款的订单 (订单号, 标题).
 */
public class Alipay {
	private final Activity activity;
	private String couponId, size, mobile, title, receiver, address, message, cardType, orderId;

	public Alipay(Activity activity, String couponId, String size, String mobile, String title,
			String receiver, String address, String message, String cardType) {
		this.activity = activity;
		this.couponId = couponId;
		this.size = size;
		this.mobile = mobile;
		this.title = title;
		this.receiver = receiver;
		this.address = address;
		this.message = message;
		this.cardType = cardType;
	}

	public Alipay(Activity activity, String orderId, String title) {
		this.activity = activity;
		this.orderId = orderId;
		this.title = title;
	}

	public void alipay() {
	}

	public void alipayCard() {
	}
}
