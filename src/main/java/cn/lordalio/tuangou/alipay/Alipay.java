/*
 * Pays through Alipay for either a new order or an existing unpaid one. orderId is set only by the
 * three-argument constructor, and both alipay() and alipayCard() use it to choose the MSystem
 * call: null means a new order. alipay() fetches order info on the shared pool, passes it to
 * PayService.pay and reports the result on the UI thread. alipayCard() opens a card payment page
 * in AlipayCardActivity instead.
 */
package cn.lordalio.tuangou.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.lordalio.tuangou.AlipayCardActivity;
import cn.lordalio.tuangou.CompleteOrderActivity;
import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.domain.MRsa;
import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.util.GetSingleThreadPool;

import com.alipay.PayService;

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

	/** 取得签名的订单, 交给支付宝付款 */
	public void alipay() {
		GetSingleThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				String info = null;
				if (orderId == null) {
					MRsa rsa = MSystem.first_alipay(MSystem.uid, MSystem.session, couponId, size, mobile,
							receiver, address, message, cardType);
					if (rsa != null) {
						// For a new order, the user ID and isTmp from the server are saved to the
						// "user" preferences, and the session too when it is not empty; a null or
						// empty session keeps the stored one.
						SharedPreferences.Editor edit = activity.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
						edit.putString("uid", rsa.getUser_id());
						if (rsa.getSession() != null && !rsa.getSession().equals("")) {
							edit.putString("session", rsa.getSession());
						}
						edit.putString("isTmp", rsa.getIsTmp());
						edit.commit();
						info = rsa.getInfo();
					}
				} else {
					MResult result = MSystem.agian_alipay(MSystem.uid, MSystem.session, orderId);
					info = result == null ? null : result.getInfo();
				}
				// answer is null when no order info came back, and that case shows the
				// submit-failure toast.
				final String answer = info == null ? null : PayService.pay(info);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (answer == null) {
							Toast.makeText(activity, "订单提交失败，请重试", Toast.LENGTH_LONG).show();
						} else if (answer.startsWith("resultStatus={9000}")) {
							Intent complete = new Intent(activity, CompleteOrderActivity.class);
							complete.putExtra("shopTitle", title);
							activity.startActivity(complete);
						} else {
							Toast.makeText(activity, "支付未完成，订单尚未付款", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

	/** 银行卡快捷支付的页面 */
	public void alipayCard() {
		// Runs on the caller's thread, unlike alipay(), and chooses between first payment and
		// repeat payment the same way, by whether orderId is null.
		String url = orderId == null
				? MSystem.alipay_card_first(MSystem.uid, couponId, size, mobile, receiver, address, message, cardType)
				: MSystem.alipay_card_again(MSystem.uid, orderId);
		Intent card = new Intent(activity, AlipayCardActivity.class);
		card.putExtra("url_info", url);
		card.putExtra("shopTitle", title);
		activity.startActivity(card);
	}
}
