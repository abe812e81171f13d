/*
 * Shows the order summary for one shop and sends the order to payment. The summary comes from
 * intent extras (shop, total price, coupon type) and from static fields of OrderApprobateActivity.
 * The three payment rows set payAction, and pay() reads it when the pay button is clicked. A free
 * order goes straight to MSystem.first_alipay on a background executor. A paid order goes to
 * UnionPay through InitTask or to Alipay, and alipayHandler carries both the payment dispatch and
 * the switch to CompleteOrderActivity.
 */
package cn.lordalio.tuangou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.alipay.Alipay;
import cn.lordalio.tuangou.domain.MRsa;
import cn.lordalio.tuangou.domain.Shop;
import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.unionpay.InitTask;
import cn.lordalio.tuangou.unionpay.PayResultReceiver;

public class ConfirmOrderActivity extends ParentActivity implements
		View.OnClickListener, View.OnTouchListener {

	private Shop shop;
	private String totalprice;
	/**
	 * Payment channel chosen on this screen: 1 UnionPay, 2 Alipay, 3 Alipay bank card. It starts
	 * at 1, so UnionPay is used if the user never taps a row.
	 */
	private int payAction = 1;

	private TextView single_price;
	private TextView product_number;
	private LinearLayout confirm_layout_number;
	private TextView mTotalPrice = null;
	private TextView mShop_title = null;
	private TextView mPhoneNum = null;
	private TextView mReceiver = null;
	private TextView mAddress = null;
	private TextView mMsg = null;
	private TextView mShowNum = null;
	private TextView mCoupon = null;
	/**
	 * String form of the "mCardType" int extra. It picks the coupon label and is passed unchanged
	 * to every payment call.
	 */
	private String mCardType = "";
	/**
	 * Result of MSystem.first_alipay for a free order. It is kept after a success so that a second
	 * tap reuses it instead of calling the service again.
	 */
	private MRsa mRsa = null;
	private Boolean isFlower;
	/**
	 * Stays true until the UnionPay result receiver has been registered for this screen.
	 */
	private boolean registerReceiver = true;
	private PayResultReceiver receiver;

	private TextView mTitleLeft = null;
	private TextView mTitleRight = null;
	private TextView mTitleCenter = null;

	private Button mButton_pay;
	private RelativeLayout layout_unionpay = null;
	private RelativeLayout layout_alipay = null;
	private RelativeLayout layout_alipay_card = null;
	private ProgressDialog mProgress = null;

	private ImageView iv_unionpay = null;
	private ImageView iv_alipay = null;
	private ImageView iv_alipay_card = null;

	public ProgressBar mProgressBar;
	public TextView mDialog_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_order);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
		shop = (Shop) getIntent().getSerializableExtra("shop");
		if (getIntent().hasExtra("mTotalprice"))
			totalprice = getIntent().getStringExtra("mTotalprice");

		// A missing extra gives 0, so mCardType becomes "0" and the coupon row shows the unused
		// label.
		int i = getIntent().getIntExtra("mCardType", 0);
		mCardType = Integer.toString(i);
		isFlower = getIntent().hasExtra("flower");
		single_price = (TextView) findViewById(R.id.confirm_single_price);
		product_number = (TextView) findViewById(R.id.confirm_total_number);
		confirm_layout_number = (LinearLayout) findViewById(R.id.confirm_layout_number);

		mTitleLeft = (TextView) findViewById(R.id.title_btn_left);
		mTitleLeft.setBackgroundResource(R.drawable.title_back_normal);
		mTitleRight = (TextView) findViewById(R.id.title_btn_right);
		mTitleRight.setVisibility(View.GONE);
		mTitleCenter = (TextView) findViewById(R.id.title_text_center);
		mTitleCenter.setText("确认订单");

		layout_unionpay = (RelativeLayout) findViewById(R.id.layout_unionpay);
		layout_alipay = (RelativeLayout) findViewById(R.id.layout_alipay);
		layout_alipay_card = (RelativeLayout) findViewById(R.id.layout_alipay_card);

		iv_unionpay = (ImageView) findViewById(R.id.iv_unionpay);
		iv_alipay = (ImageView) findViewById(R.id.iv_alipay);
		iv_alipay_card = (ImageView) findViewById(R.id.iv_alipay_card);

		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		mShop_title = (TextView) findViewById(R.id.confirm_shop_title);
		mTotalPrice = (TextView) findViewById(R.id.confirm_total_price);
		mPhoneNum = (TextView) findViewById(R.id.confirm_mobile);
		mReceiver = (TextView) findViewById(R.id.confirm_name);
		mAddress = (TextView) findViewById(R.id.confirm_address);
		mMsg = (TextView) findViewById(R.id.confirm_message);
		mShowNum = (TextView) findViewById(R.id.confirm_alert);
		mCoupon = (TextView) findViewById(R.id.confirm_coupon);
		mButton_pay = (Button) findViewById(R.id.button_pay);
		// Only these three exact spellings count as a free order. For them the button text changes
		// and pay() takes the direct-submission path instead of a payment channel.
		if ("0".equals(totalprice) || "0.0".equals(totalprice)
				|| "0.00".equals(totalprice)) {
			mButton_pay.setText("确定");
		}

		if (shop != null) {
			mShop_title.setText(shop.getTitle());
			single_price.setText(shop.getPrice());
		}

		mTotalPrice.setText("￥" + totalprice);

		// Coupon types 1 to 5 map to fixed threshold and discount labels. Any other value leaves
		// the label as laid out.
		if (mCardType != null && mCardType.equals("0"))
			mCoupon.setText("未使用");
		else if ("1".equals(mCardType))
			mCoupon.setText("10元以上抵扣2元");
		else if ("2".equals(mCardType))
			mCoupon.setText("20元以上抵扣5元");
		else if ("3".equals(mCardType))
			mCoupon.setText("30元以上抵扣10元");
		else if ("4".equals(mCardType))
			mCoupon.setText("50元以上抵扣30元");
		else if ("5".equals(mCardType))
			mCoupon.setText("168元以上抵扣100元");
		// Flower orders also show the receiver name and address rows, which are hidden otherwise.
		if (isFlower) {
			findViewById(R.id.confirm_layout_address)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.confirm_layout_name).setVisibility(View.VISIBLE);
		}

		// The quantity row appears only when OrderApprobateActivity.o_size is non-empty.
		if (OrderApprobateActivity.o_size != null
				&& !OrderApprobateActivity.o_size.equals("")) {
			confirm_layout_number.setVisibility(View.VISIBLE);
			product_number.setText(OrderApprobateActivity.o_size);
		} else
			confirm_layout_number.setVisibility(View.GONE);

		// When no mobile was entered on the previous screen, the saved "phoneNum" preference is
		// shown. The pay click later copies this text into OrderApprobateActivity.mobile.
		if (OrderApprobateActivity.mobile != null
				&& !OrderApprobateActivity.mobile.equals("")) {
			mPhoneNum.setText(OrderApprobateActivity.mobile);
		} else {
			mPhoneNum.setText(preFerence.getString("phoneNum", ""));
		}
		mReceiver.setText(OrderApprobateActivity.receiver_name);
		mAddress.setText(OrderApprobateActivity.receiver_address);
		mMsg.setText(OrderApprobateActivity.leave_msg);
		// The notice is built as HTML so the mobile number is drawn in colour.
		mShowNum.setText(Html
				.fromHtml("*您正在安全购买，10分钟之内购买短信将会发送到手机号："
						+ "<font color=#2694F2>"
						+ OrderApprobateActivity.mobile
						+ "</font> <br>*"
						+ shop.getBuy_end_time()
						+ ":00-"
						+ shop.getBuy_start_time()
						+ ":00间的订单，我们将在第二天工作时间帮您处理, 客服电话400-000-0000 (9-21点)"));
		setOnClickListeners();
		// Adds this screen to ShopDetailActivity.mList. Both back paths (title button and back
		// key) remove it before finishing.
		ShopDetailActivity.mList.add(ConfirmOrderActivity.this);
		// Turns the previous screen's next button back on once this screen has been built.
		if (OrderApprobateActivity.button_next != null)
			OrderApprobateActivity.button_next.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is only non-null after a UnionPay attempt has registered it.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void setOnClickListeners() {
		mTitleLeft.setOnClickListener(this);
		mButton_pay.setOnClickListener(this);
		mButton_pay.setOnTouchListener(this);
		layout_unionpay.setOnClickListener(this);
		layout_alipay.setOnClickListener(this);
		layout_alipay_card.setOnClickListener(this);
	}

	/**
	 * Created in a field initializer on the main thread, so every message is handled on the UI
	 * thread. Message 1 starts Alipay, message 2 starts UnionPay, and message 10 finishes a free
	 * order.
	 */
	public Handler alipayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Alipay alipay = new Alipay(ConfirmOrderActivity.this,
						shop.getId(), OrderApprobateActivity.o_size,
						OrderApprobateActivity.mobile, shop.getTitle(),
						OrderApprobateActivity.receiver_name,
						OrderApprobateActivity.receiver_address,
						OrderApprobateActivity.leave_msg, mCardType);
				alipay.alipay();
				mProgressBar.setVisibility(View.GONE);
			} else if (msg.what == 2) {
				// The receiver is registered once per screen, and onDestroy unregisters it.
				if (registerReceiver) {
					IntentFilter filter = new IntentFilter(
							"com.unionpay.uppay.payResult");
					receiver = new PayResultReceiver();
					ConfirmOrderActivity.this.registerReceiver(receiver, filter);
					registerReceiver = false;

				}
				// InitTask is given the same order fields as Alipay and is started with the
				// argument 1.
				new InitTask(ConfirmOrderActivity.this, shop.getId(),
						OrderApprobateActivity.o_size,
						OrderApprobateActivity.mobile, shop.getTitle(),
						OrderApprobateActivity.receiver_name,
						OrderApprobateActivity.receiver_address,
						OrderApprobateActivity.leave_msg, mCardType)
						.execute(1);
				mProgressBar.setVisibility(View.GONE);
			} else if (msg.what == 10) {
				hideProgress();
				Intent mIntent = new Intent(ConfirmOrderActivity.this,
						CompleteOrderActivity.class);
				mIntent.putExtra("shopTitle", shop.getTitle());
				startActivity(mIntent);
			}
		}
	};

	// 支付各种事件的监听
	@Override
	public void onClick(View v) {
		// MSystem.pv counts every click here, and MSystem.buy counts pay-button clicks.
		MSystem.pv++;
		switch (v.getId()) {
		// Each payment row sets payAction and redraws all three check images, so only one row ever
		// looks selected.
		case R.id.layout_unionpay:
			payAction = 1;
			iv_unionpay.setImageResource(R.drawable.selected_box);
			iv_alipay.setImageResource(R.drawable.unselected_box);
			iv_alipay_card.setImageResource(R.drawable.unselected_box);
			break;
		case R.id.layout_alipay:
			payAction = 2;
			iv_unionpay.setImageResource(R.drawable.unselected_box);
			iv_alipay.setImageResource(R.drawable.selected_box);
			iv_alipay_card.setImageResource(R.drawable.unselected_box);
			break;
		case R.id.layout_alipay_card:
			payAction = 3;
			iv_unionpay.setImageResource(R.drawable.unselected_box);
			iv_alipay.setImageResource(R.drawable.unselected_box);
			iv_alipay_card.setImageResource(R.drawable.selected_box);
			break;
		case R.id.button_pay:
			MSystem.buy++;
			// The button is disabled to block repeated taps while the order starts. pay() turns it
			// back on.
			mButton_pay.setEnabled(false);
			// With no mobile from the previous screen, the number shown in the phone field is used
			// and stored back into the shared static.
			if (OrderApprobateActivity.mobile == null
					|| OrderApprobateActivity.mobile.equals("")) {
				if (mPhoneNum == null || mPhoneNum.getText().equals("")) {
					Toast.makeText(ConfirmOrderActivity.this,
							"手机号不能为空，请重新输入手机号", Toast.LENGTH_LONG).show();
				} else {
					OrderApprobateActivity.mobile = mPhoneNum.getText()
							.toString();
					pay();
				}
			} else
				pay();
			break;
		case R.id.title_btn_left:
			if (ShopDetailActivity.mList.contains(ConfirmOrderActivity.this))
				ShopDetailActivity.mList.remove(ConfirmOrderActivity.this);
			finish();
			break;
		}
	}

	// 支付按钮触摸事件
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Swaps the pay button background on press and release. It returns false so the click is
		// still delivered to onClick.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v.getId() == mButton_pay.getId()) {
				mButton_pay
						.setBackgroundResource(R.drawable.pay_btn_pressed);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (v.getId() == mButton_pay.getId()) {
				mButton_pay.setBackgroundResource(R.drawable.pay_btn_normal);
			}
			break;
		default:
			break;
		}
		return false;
	}

	// 支付的方法
	private void pay() {
		// Free order: the service call runs on executorService from ParentActivity, so the network
		// work stays off the UI thread.
		if ("0".equals(totalprice) || "0.0".equals(totalprice)
				|| "0.00".equals(totalprice)) {
			executorService.execute(new Thread() {
				@Override
				public void run() {
					showProgress();
					if (mRsa == null) {
						mRsa = MSystem.first_alipay(MSystem.uid,
								MSystem.session, shop.getId(),
								OrderApprobateActivity.o_size,
								OrderApprobateActivity.mobile,
								OrderApprobateActivity.receiver_name,
								OrderApprobateActivity.receiver_address,
								OrderApprobateActivity.leave_msg, mCardType);
					}
					// On success, uid and isTmp are always saved. The session is saved only when
					// non-empty, so a stored session is not replaced by an empty one.
					if (mRsa != null) {
						SharedPreferences.Editor edit = preFerence.edit();
						edit.putString("uid", mRsa.getUser_id());
						if (mRsa.getSession() != null
								&& !mRsa.getSession().equals(""))
							edit.putString("session", mRsa.getSession());
						edit.putString("isTmp", mRsa.getIsTmp());
						edit.commit();
						alipayHandler.sendEmptyMessage(10);
					} else {
						hideProgress();
						// This runs on an executor thread, so the toast is shown on the main thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ConfirmOrderActivity.this, "购买失败，请重试",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
			// The button is re-enabled as soon as the job is queued, before the background call
			// finishes.
			mButton_pay.setEnabled(true);
		} else {
			// Channels 1 and 2 are posted to alipayHandler, so they start in a later main-loop
			// pass, after the progress bar has been made visible. Channel 3 calls Alipay directly.
			switch (payAction) {
			// 银联支付
			case 1:
				mProgressBar.setVisibility(View.VISIBLE);
				alipayHandler.sendEmptyMessage(2);
				mButton_pay.setEnabled(true);
				break;
			// 普通支付宝支付
			case 2:
				mProgressBar.setVisibility(View.VISIBLE);
				alipayHandler.sendEmptyMessage(1);
				mButton_pay.setEnabled(true);
				break;
			// 快捷银行卡支付宝支付
			case 3:
				mProgressBar.setVisibility(View.VISIBLE);
				Alipay alipay_bank = new Alipay(ConfirmOrderActivity.this,
						shop.getId(), OrderApprobateActivity.o_size,
						OrderApprobateActivity.mobile, shop.getTitle(),
						OrderApprobateActivity.receiver_name,
						OrderApprobateActivity.receiver_address,
						OrderApprobateActivity.leave_msg, mCardType);
				alipay_bank.alipayCard();
				mProgressBar.setVisibility(View.GONE);
				mButton_pay.setEnabled(true);
				break;
			}
		}
	}

	/**
	 * Returns true only for a non-null, non-empty string.
	 */
	public Boolean notNull(String str) {
		return str != null && !str.equals("") && str != "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back re-enables the pay button, removes this screen from mList, finishes, and consumes
		// the event. Other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mButton_pay.setEnabled(true);
			if (ShopDetailActivity.mList.contains(ConfirmOrderActivity.this))
				ShopDetailActivity.mList.remove(ConfirmOrderActivity.this);
			finish();
			return true;
		}
		return false;
	}

	/**
	 * 显示等待进度条
	 */
	protected void showProgress() {
		// Can be called from the executor thread, so the work is posted to the UI thread. The
		// dialog is created once and then reused on every call.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgress == null) {
					mProgress = new ProgressDialog(ConfirmOrderActivity.this);
					mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
					mProgress.setMessage("正在处理订单,请稍后...");
				}
				mProgress.show();
			}
		});
	}

	/**
	 * 隐藏等待进度条
	 */
	@Override
	protected void hideProgress() {
		// Posted to the UI thread like showProgress. It does nothing if the dialog was never
		// created.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgress != null) {
					mProgress.dismiss();
				}
			}
		});
	}

}
