/*
 * Shows one order from the paid or unpaid list held in OrdersActivity inside a swipeable pager,
 * and lets the user pay for it, delete it, resend its SMS, call support or open the deal's page.
 * Intent extras choose the list and the starting index. setData copies an order into one of eight
 * reused page views and rebinds the click targets. Background work runs on executorService, plain
 * threads and a Timer, and posts integer codes to waitHander, which updates the screen on the main
 * thread. The shared state is orderIndex, which tracks the shown page, and OrdersActivity's static
 * lists and page counters, which grow as the user swipes toward the end.
 */
package cn.lordalio.tuangou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.alipay.Alipay;
import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.domain.Order;
import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.unionpay.InitTask;
import cn.lordalio.tuangou.unionpay.PayResultReceiver;
import cn.lordalio.tuangou.util.StringTool;
import cn.lordalio.tuangou.util.Util;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OrderDetailActivity extends ParentActivity implements View.OnClickListener {

	private TextView servicePhone;

	private TextView CouponCodeError;

	private Dialog mConfirmDialog;

	public ProgressBar mProgressBar;

	private TextView productNumber;
	TextView text_center;
	private TextView endTime;

	private ImageView table_image = null;
	private TextView table_title = null;
	private TextView source = null;
	private Button back = null;
	private Button deleteOrder = null;

	/**
	 * Decoded order images keyed by order index; image threads write it while waitHander reads it
	 * on the main thread, hence the synchronized wrapper.
	 */
	Map<Integer, Bitmap> cacheBitMap = java.util.Collections.synchronizedMap(new HashMap<Integer, Bitmap>());

	/**
	 * Copied from the order in checkPayStatus; a value above zero makes confirmCpsPayDialog ask
	 * the server before paying.
	 */
	private int cpsState = 0;

	/**
	 * Position of the shown order in whichever OrdersActivity list isPaid selects; onPageSelected
	 * moves it, and every handler reads the order through it.
	 */
	int orderIndex = 0;
	private TextView text_buy_time = null;
	private TextView text_price = null;
	private TextView text_pay_status = null;
	private TextView text_order_sn = null;
	private TextView text_expire_time = null;
	private TextView text_size = null;

	private RelativeLayout layout_info = null;
	private LinearLayout layout_buytime = null;
	private LinearLayout layout_expiretime = null;

	/**
	 * Handler codes beyond the fixed ones 0 to 5 and 10 used by waitHander.
	 */
	private int NOTIFY_DATA_SET_CHANGED = 101;
	private int NOTIFY_NO_DATA = 102;

	// 传过来的是否已支付标识
	public boolean isPaid;

	private Order order = new Order();

	private ProgressDialog mProgress = null;
	private String result = "";
	/**
	 * Limits the DOWN_SHOP_DATE message from onPageSelected to once per resume; onResume sets it
	 * back to true.
	 */
	private boolean isFirstShow = true;

	/**
	 * Runs resultAlert on the main thread after the resend-SMS worker has stored its error code in
	 * result.
	 */
	public Handler resultHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				resultAlert(result);
			}
		}

	};

	/**
	 * Main-thread sink for worker results: 0 shows the cached image for the current index, 1 and 2
	 * end a delete, 3 opens the shop page, 4 reports a failed page load, 5 starts Alipay, 10
	 * redraws the countdown, and the two NOTIFY codes refresh the pager or just hide the progress.
	 */
	public Handler waitHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				// Only the image cached for the index now on screen is shown, so a download that
				// finishes after the user swiped away leaves the current page unchanged.
				Bitmap b = cacheBitMap.get(orderIndex);
				if (b != null) {
					table_image.setImageBitmap(b);
					hideProgress();
				}
			} else if (msg.what == 1) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				hideProgress();
				Toast.makeText(OrderDetailActivity.this, "删除成功", Toast.LENGTH_LONG).show();

				// The delete is mirrored in the shared list so OrdersActivity no longer shows the
				// order once this screen finishes.
				if (isPaid) {
					OrdersActivity.mPayedOrders.remove(OrdersActivity.mPayedOrders.get(orderIndex));
				} else {
					OrdersActivity.mUnPayOrders.remove(OrdersActivity.mUnPayOrders.get(orderIndex));
				}
				finish();

			} else if (msg.what == 2) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				hideProgress();
				Toast.makeText(OrderDetailActivity.this, R.string.cancel_failed, Toast.LENGTH_LONG).show();
			} else if (msg.what == 3) {
				hideProgress();
				Intent intent = new Intent(OrderDetailActivity.this, PushDetailShopActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (msg.what == 4) {
				hideProgress();
				Toast.makeText(OrderDetailActivity.this, "主人，更新数据失败，请稍后再试", Toast.LENGTH_LONG).show();
			} else if (msg.what == 5) {// 支付宝
				Order order = OrdersActivity.mUnPayOrders.get(orderIndex);
				Alipay alipay = new Alipay(OrderDetailActivity.this, order.getId(), order.getTuan_title());
				alipay.alipay();
			} else if (msg.what == NOTIFY_DATA_SET_CHANGED) {
				adapter.notifyDataSetChanged();
				hideProgress();
				if (text_center != null) {
					if (isPaid) {
						// The title reads position over list size, for example "(3/12)" for the
						// third of twelve orders.
						text_center.setText("订单详情(" + (orderIndex + 1) + "/" + OrdersActivity.mPayedOrders.size() + ")");
					} else {
						text_center.setText("订单详情(" + (orderIndex + 1) + "/" + OrdersActivity.mUnPayOrders.size() + ")");
					}
				}
			} else if (msg.what == NOTIFY_NO_DATA) {
				hideProgress();
			} else if (msg.what == 10) {
				getQuot();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_detail);

		Intent mIntent = getIntent();
		orderIndex = mIntent.getIntExtra("position", 0);
		isPaid = mIntent.getBooleanExtra("isPaid", false);
		// Indexes from an earlier screen would point to other orders, so the cache starts empty.
		cacheBitMap.clear();
		setViews();
		// 添加此activity到ShopDetailActivity里的list集合
		ShopDetailActivity.mList.add(this);
		setOnClickListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFirstShow = true;
	}

	private PayResultReceiver receiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Inflates eight page layouts that all pages share by position modulo eight, attaches the
	 * adapter, and binds the starting order.
	 */
	private void setViews() {
		back = (Button) this.findViewById(R.id.title_btn_left);
		back.setBackgroundResource(R.drawable.title_back_normal);
		deleteOrder = (Button) this.findViewById(R.id.title_btn_right);
		deleteOrder.setText("删除");
		deleteOrder.setVisibility(View.VISIBLE);
		text_center = (TextView) this.findViewById(R.id.title_text_center);

		adapter = new PageAdapter();
		viewPager = (ViewPager) findViewById(R.id.viewpagerLayoutOrder);

		mListViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		for (int i = 0; i < 8; i++) {
			View layout = mInflater.inflate(R.layout.scrollviews_order_detail, null);
			mListViews.add(layout);
		}
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {

				if (isPaid) {
					// The size check ignores pages the pager shows before their order is in the
					// list.
					if (position < OrdersActivity.mPayedOrders.size()) {
						orderIndex = position;
						// Loading starts one page before the end: with 10 orders, selecting
						// position 8 fetches the next page so it can arrive before the user
						// reaches position 9.
						if (position == OrdersActivity.mPayedOrders.size() - 2) {
							getOrders();
						}
						setData(OrdersActivity.mPayedOrders.get(position));
					}
				} else {
					if (position < OrdersActivity.mUnPayOrders.size()) {
						orderIndex = position;
						if (position == OrdersActivity.mUnPayOrders.size() - 2) {
							getOrders();
						}
						setData(OrdersActivity.mUnPayOrders.get(position));
					}
				}

				// 没有下一页
				if (!OrdersActivity.hasNextPages[0] || !OrdersActivity.hasNextPages[1]) {
					if (position == OrdersActivity.mPayedOrders.size() - 1 && isFirstShow) {
						MainTabActivity.showHander.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);
						isFirstShow = false;
					}
					if (position == OrdersActivity.mUnPayOrders.size() - 1 && isFirstShow) {
						MainTabActivity.showHander.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);
						isFirstShow = false;
					}
				}
			}
		});

		if (isPaid) {
			setData(OrdersActivity.mPayedOrders.get(orderIndex));
		} else {
			setData(OrdersActivity.mUnPayOrders.get(orderIndex));
		}

		// Set after setData so the pager opens on the order that was tapped and not on page 0.
		viewPager.setCurrentItem(orderIndex);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Must run again after each setData, since setData points these fields at the widgets of the
	 * newly shown page.
	 */
	private void setOnClickListeners() {
		back.setOnClickListener(this);
		layout_info.setOnClickListener(this);
		deleteOrder.setOnClickListener(this);
		mBankCard.setOnClickListener(this);
		mAlipay.setOnClickListener(this);
		unionpay.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
		forget_pwd.setOnClickListener(this);
	}

	/*
	 * 支付种类选择时，检查有无优惠，并设置选择支付的对话框样式
	 */
	public void checkPayStatus(final View v) {
		order = OrdersActivity.mUnPayOrders.get(orderIndex);
		cpsState = order.getCpsState();

		String code_sn = order.getCode_sn(); // 优惠券序列号
		String code_status = order.getCode_status();// 优惠状态
		String code_money = order.getCode_money();// 减价
		String code_errmsg = order.getCode_errmsg();// 抵用券错误信息

		if (!"".equals(code_sn)) {
			if (code_status.equals("1")) {
				confirmCpsPayDialog(order, v);
			} else if (code_status.equals("0")) {
				View couponView = LayoutInflater.from(this).inflate(R.layout.confirm_pay_coupon_code, null);
				CouponCodeError = (TextView) couponView.findViewById(R.id.tv_coupon_code);
				CouponCodeError.setText(code_errmsg);
				mConfirmDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				mConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// The blur flag is set on the activity window, not on the dialog.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
				mConfirmDialog.setContentView(couponView);

				((Button) mConfirmDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmCpsPayDialog(order, v);
						mConfirmDialog.dismiss();
					}
				});
				((Button) mConfirmDialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mConfirmDialog.dismiss();
					}
				});

				setShadow(true);
				mConfirmDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
				mConfirmDialog.show();
				// Registered after show, but it still restores the normal brightness on every
				// later dismissal.
				mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						setShadow(false);
					}
				});
			} else {
				Toast.makeText(this, "亲,该商品已经卖完,请看看别的", Toast.LENGTH_LONG).show();
			}

		} else {
			confirmCpsPayDialog(order, v);
		}
	}

	/**
	 * With cpsState at zero or below, payment is gated by the order's is_buy flag and the buying
	 * hours. Only "1" or "2" allows buying. Inside the window start <= hour < end, the pay dialog
	 * opens at once; outside it, an alert asks first. For start 9, end 21 and hour 22, the alert
	 * appears and reads "21:00-9:00".
	 */
	private void confirmCpsPayDialog(Order order, View v) {
		final View pay_view = v;
		Integer start = order.getBuy_start_time();
		Integer end = order.getBuy_end_time();
		String isBuy = order.getIs_buy();

		// A positive cpsState needs a server check before paying. The check runs on the worker and
		// its answer is shown on the main thread.
		if (cpsState > 0) {
			final String tuanId = order.getTuan_id();
			// The worker only makes the network call; the result goes back through runOnUiThread,
			// since showPayDialog and Toast touch views.
			executorService.execute(new Thread() {
				public void run() {
					MResult cps = MSystem.isCps(tuanId);
					final boolean isCps = cps != null && cps.isSuccess();
					runOnUiThread(new Runnable() {
						public void run() {
							if (isCps) {
								showPayDialog(pay_view);
							} else {
								Toast.makeText(OrderDetailActivity.this, R.string.sorry_tips3, Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
		} else {
			if (isBuy != null) {
				if (isBuy.equals("1") || isBuy.equals("2")) {
					Integer hour = Util.getCurSysTime();
					if (hour >= start && hour < end) {// 正常购买时间
						showPayDialog(pay_view);
					} else {
						new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("是否继续购买？").setMessage(end + ":00-" + start + ":00间的订单，我们将在第二天工作时间帮您处理")
								.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										showPayDialog(pay_view);
									}
								}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).create().show();
					}
				} else {
					Toast.makeText(this, "亲，该商品已过期，不能继续购买,请查看其他同类商品", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "亲，该商品已过期，不能继续购买,请查看其他同类商品", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Dims the activity window to 0.3 alpha and dim while a dialog is up, and resets both to 1
	 * when it closes.
	 */
	public void setShadow(Boolean isTransparent) {
		// 弹出对话框时,背景变暗
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (isTransparent) {
			lp.alpha = 0.3f;
			lp.dimAmount = 0.3f;
			getWindow().setAttributes(lp);
			getWindow().setAttributes(lp);
		} else {
			lp.alpha = 1f;
			lp.dimAmount = 1f;
			getWindow().setAttributes(lp);
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * Dispatches on the id of the tapped button: the Alipay and bank-card buttons both build an
	 * Alipay for the current unpaid order, while UnionPay registers the pay-result receiver once
	 * per activity before starting InitTask.
	 */
	private void showPayDialog(final View v) {

		if (v.getId() == R.id.alipay) {
			Order order = OrdersActivity.mUnPayOrders.get(orderIndex);
			Alipay alipay = new Alipay(this, order.getId(), order.getTuan_title());
			alipay.alipay();
		} else if (v.getId() == R.id.bank_card) {
			Order order = OrdersActivity.mUnPayOrders.get(orderIndex);
			Alipay alipay_bank = new Alipay(this, order.getId(), order.getTuan_title());
			alipay_bank.alipayCard();
		} else if (v.getId() == R.id.unionpay) {
			if (receiver == null) {
				receiver = new PayResultReceiver();
				registerReceiver(receiver, new IntentFilter("com.unionpay.uppay.payResult"));
			}
			Order order = OrdersActivity.mUnPayOrders.get(orderIndex);
			new InitTask(this, order.getId(), order.getTuan_title()).execute(1);
		}
	}

	/**
	 * Order id captured when the delete dialog opens, so the worker deletes that order even if the
	 * page changes.
	 */
	String delId = "";
	/**
	 * Static so waitHander can close it when the delete result arrives.
	 */
	public static Dialog mDialog;

	/**
	 * Builds the confirm-delete dialog, with different wording for paid orders. OK closes it and
	 * sends the cancel request on the worker, which posts 1 on success and 2 on failure or a null
	 * flag to waitHander.
	 */
	private void showCanclDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.cancle_order, null);

		TextView mTextView = (TextView) dialogView.findViewById(R.id.dialog_message);

		if (this.isPaid) {
			mTextView.setText("该订单已支付，确认已经消费过，要删除么？");
			delId = OrdersActivity.mPayedOrders.get(orderIndex).getId();
		} else {
			delId = OrdersActivity.mUnPayOrders.get(orderIndex).getId();
			mTextView.setText("确认要删除该订单么？");
		}

		mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		mDialog.setContentView(dialogView);

		((Button) mDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress(1);
				mDialog.dismiss();
				executorService.execute(new Thread() {
					public void run() {
						Boolean getOrder = MSystem.cancel_order(delId).isSuccess();

						if (getOrder != null) {
							if (getOrder) {
								waitHander.sendEmptyMessage(1);
							} else {
								waitHander.sendEmptyMessage(2);
							}
						} else {
							waitHander.sendEmptyMessage(2);
						}
					};
				});

			}
		});

		((Button) mDialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		setShadow(true);
		mDialog.show();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				setShadow(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every click on this screen increases the page-view counter, whichever button was hit.
		MSystem.pv++;
		switch (v.getId()) {
		case R.id.title_btn_left:
			// Leaving removes this activity from ShopDetailActivity's list, which onCreate added
			// it to, and returns result code 1 to OrdersActivity.
			if (ShopDetailActivity.mList.contains(OrderDetailActivity.this)) {
				ShopDetailActivity.mList.remove(OrderDetailActivity.this);
			}
			Intent intent_s = new Intent(this, OrdersActivity.class);
			setResult(1, intent_s);
			finish();
			break;
		case R.id.layout_infoThree:
			MSystem.detail++;
			Intent intentthree = new Intent(this, PushDetailShopActivity.class);

			String shopid;
			if (isPaid) {
				shopid = OrdersActivity.mPayedOrders.get(orderIndex).getTuan_id();
				String end_time1 = OrdersActivity.mPayedOrders.get(orderIndex).getEnd_time();
				// 判断是否显示详情页面
				if (!"0".equals(end_time1) && !end_time1.contains("-")) {
					intentthree.putExtra("shopid", shopid);
					startActivity(intentthree);
				}
			} else {
				shopid = OrdersActivity.mUnPayOrders.get(orderIndex).getTuan_id();
				String end_time2 = OrdersActivity.mUnPayOrders.get(orderIndex).getEnd_time();
				// 判断是否显示详情页面
				if (!"0".equals(end_time2) && !end_time2.contains("-")) {
					intentthree.putExtra("shopid", shopid);
					startActivity(intentthree);
				}
			}

			break;
		case R.id.title_btn_right:
			showCanclDialog();
			break;
		case R.id.bank_card:
			MSystem.buy++;
			checkPayStatus(v);
			break;
		case R.id.alipay:
			MSystem.buy++;
			checkPayStatus(v);
			break;
		case R.id.forget_pwd:
			// 再次发送短信
			executorService.execute(new Thread() {
				public void run() {
					showProgress(1);
					MResult mResult = MSystem.Resend_Sms(OrdersActivity.mPayedOrders.get(orderIndex).getId());
					result = mResult.getErrorCode();
					resultHander.sendEmptyMessage(1);
					hideProgress();
				}
			});
			break;
		case R.id.layout_phone:
			call();
			break;
		case R.id.unionpay:
			MSystem.buy++;
			checkPayStatus(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the dialer with the support number, passing this package as the browser application
	 * id.
	 */
	public void call() {
		Uri uri = Uri.parse("tel:400-123-4567");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
		startActivity(intent);
	}

	private List<View> mListViews;
	private LayoutInflater mInflater;
	private ViewPager viewPager;
	private PageAdapter adapter;
	public LinearLayout layout_phone;
	public Button mBankCard;
	public Button mAlipay;
	public View forget_pwd;
	private View payWays;

	public Button unionpay;

	/**
	 * Binds one order into the page view at orderIndex modulo eight, so index 10 reuses view 2. It
	 * then loads the image from the sdcard cache or the network, fills the text fields, restarts
	 * the expiry countdown and decides which payment buttons are visible.
	 */
	public void setData(Order order) {

		View parent = mListViews.get(orderIndex % 8);
		table_image = (ImageView) parent.findViewById(R.id.table_imageThree);
		table_title = (TextView) parent.findViewById(R.id.table_titleThree);
		source = (TextView) parent.findViewById(R.id.source);
		text_buy_time = (TextView) parent.findViewById(R.id.text_buy_timeThree);
		text_price = (TextView) parent.findViewById(R.id.text_priceThree);
		text_size = (TextView) parent.findViewById(R.id.text_sizeThree);
		text_pay_status = (TextView) parent.findViewById(R.id.text_pay_statusThree);
		text_order_sn = (TextView) parent.findViewById(R.id.text_order_snThree);
		text_expire_time = (TextView) parent.findViewById(R.id.text_expire_timeThree);
		layout_info = (RelativeLayout) parent.findViewById(R.id.layout_infoThree);
		layout_buytime = (LinearLayout) parent.findViewById(R.id.layout_buytime);
		layout_expiretime = (LinearLayout) parent.findViewById(R.id.layout_expiretime);
		mBankCard = (Button) parent.findViewById(R.id.bank_card);
		mAlipay = (Button) parent.findViewById(R.id.alipay);
		unionpay = (Button) parent.findViewById(R.id.unionpay);
		layout_phone = (LinearLayout) parent.findViewById(R.id.layout_phone);
		forget_pwd = parent.findViewById(R.id.forget_pwd);
		productNumber = (TextView) parent.findViewById(R.id.table_product_number);
		endTime = (TextView) parent.findViewById(R.id.table_end_time);

		payWays = parent.findViewById(R.id.pay_ways);
		servicePhone = (TextView) parent.findViewById(R.id.us);

		// Every new page view gets the support text, and the click targets are moved to the
		// widgets of this page.
		servicePhone.setText(Html.fromHtml("客服电话：<font color=#00AEFF>400-1234567</font>"));
		setOnClickListeners();

		// Each of these branches runs for a non-empty value.
		if (notNull(order.getImage())) {
			// A local file named after the deal id and "small.jpg" is used when present; the
			// network copy is only fetched when that file is missing.
			String filePath = "/sdcard/tuangou/" + order.getTuan_id() + "small.jpg";
			File file = new File(filePath);
			if (file.exists()) {
				Bitmap bmImg = BitmapFactory.decodeFile(filePath);
				if (bmImg != null) {
					cacheBitMap.put(orderIndex, bmImg);
					waitHander.sendEmptyMessage(0);
				}
			} else {
				// The index is taken when the download starts, so a quick swipe cannot file the
				// image under the newer index.
				final int index = orderIndex;
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {

						// The network is skipped when this index already has a bitmap, though a
						// message is still sent so the handler redraws.
						if (cacheBitMap.get(index) == null) {
							cacheBitMap.put(index, downloadImage(order.getImage()));
						}
						waitHander.sendEmptyMessage(0);
					}

				});
				thread.start();
			}
		}

		if (notNull(order.getTuan_title())) {
			table_title.setText(order.getTuan_title().trim() + "...");
		} else {
			table_title.setText("暂无详情");
		}

		if (notNull(order.getTuan_site())) {
			source.setText(order.getTuan_site());
		} else {
			source.setText("未知来源");
		}

		if (isPaid) {
			if (OrdersActivity.mPayedOrders.size() > 0) {
				text_center.setText("订单详情(" + (orderIndex + 1) + "/" + OrdersActivity.mPayedOrders.size() + ")");
			}
		} else {
			if (OrdersActivity.mUnPayOrders.size() > 0) {
				text_center.setText("订单详情(" + (orderIndex + 1) + "/" + OrdersActivity.mUnPayOrders.size() + ")");
			}
		}

		if (notNull(order.getBuy_time())) {
			text_buy_time.setText(getResources().getString(R.string.buy_date) + order.getBuy_time());
		}
		if (notNull(order.getQuantity())) {
			text_size.setText("数量：" + order.getQuantity());
			productNumber.setText(getResources().getString(R.string.count) + order.getQuantity());
		}

		if (notNull(order.getTotal_price())) {
			text_price.setText(Html.fromHtml("总价：<font color=#0087C0>￥" + order.getTotal_price() + "</font>"));
		}

		if (notNull(order.getPay_status())) {
			if ("0".equals(order.getPay_status())) {
				text_pay_status.setText(R.string.order_status_not_paid);
			} else if ("1".equals(order.getPay_status())) {
				text_pay_status.setText(R.string.order_status_success_pay);
			} else if ("2".equals(order.getPay_status())) {
				text_pay_status.setText(R.string.order_status_failed_to_pay);
			}
		}

		if (notNull(order.getOrder_sn())) {
			text_order_sn.setText(order.getOrder_sn());
		}

		// Stops the previous order's countdown so two timers never tick on one shared time field.
		if (timer != null) {
			timer.cancel();
		}

		String end_time = order.getEnd_time();
		if (notNull(order.getEnd_time())) {
			// An end_time that is neither "0" nor contains "-" is read as the number of seconds
			// left and drives the countdown. Otherwise the order shows as expired and payment is
			// hidden.
			if (!"0".equals(end_time) && !end_time.contains("-")) {
				payWays.setVisibility(View.VISIBLE);
				time = Long.parseLong(end_time);
				setExpireTime(time);
			} else {
				text_expire_time.setText(R.string.has_expired);
				payWays.setVisibility(View.GONE);
			}
		} else {
			text_expire_time.setText(R.string.No_);
		}

		// Runs after the expiry branch, so a paid order always hides payment and shows the
		// resend-SMS control, whatever end_time said.
		if ("1".equals(order.getPay_status())) {
			payWays.setVisibility(View.GONE);
			forget_pwd.setVisibility(View.VISIBLE);
		} else {
			payWays.setVisibility(View.VISIBLE);
			forget_pwd.setVisibility(View.GONE);
		}

		// A total of "0", "0.0" or "0.00" hides all three payment buttons and replaces the status
		// with a reorder notice.
		if ("0".equals(order.getTotal_price()) || "0.0".equals(order.getTotal_price()) || "0.00".equals(order.getTotal_price())) {
			text_pay_status.setText("0元不支持再次支付，请重新下单");
			mBankCard.setVisibility(View.GONE);
			mAlipay.setVisibility(View.GONE);
			unionpay.setVisibility(View.GONE);
		}
	}

	/**
	 * Seconds left on the current order; the timer thread decrements it and getQuot reads it on
	 * the main thread.
	 */
	private long time = 0l;
	private Timer timer;

	/**
	 * Replaces any running timer with one that fires at once and then each second, taking one from
	 * time and posting code 10 so getQuot redraws.
	 */
	public void setExpireTime(long t) {
		if (timer != null) {
			timer.cancel();
		}
		time = t;
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				time--;
				waitHander.sendEmptyMessage(10);
			}

		};
		timer = new Timer();
		timer.schedule(task, 0, 1000);
	}

	/**
	 * Splits the remaining seconds into days, hours, minutes and seconds. For time = 90061 it
	 * gives 1 day, 1 hour, 1 minute, 1 second, because 90061 / 86400 = 1 leaves 3661, 3661 / 3600
	 * = 1 leaves 61, 61 / 60 = 1, and 61 % 60 = 1. It also lays out the buy-time and expiry rows
	 * for paid or unpaid orders.
	 */
	public void getQuot() {
		long day = time / (60 * 60 * 24);
		long hour = (time % (60 * 60 * 24)) / (60 * 60);
		long minute = (time % (60 * 60 * 24)) % (60 * 60) / 60;
		long second = (time % (60 * 60 * 24)) % (60 * 60) % 60;

		String time = day + "天" + hour + "时" + minute + "分" + second + "秒";
		text_expire_time.setText(getResources().getString(R.string.expiration_date) + time);
		if (isPaid) {
			layout_buytime.setBackgroundResource(R.drawable.settings_btn_bottom);
			layout_expiretime.setVisibility(View.GONE);
		} else {
			layout_buytime.setBackgroundResource(R.drawable.settings_btn_midd);
			layout_expiretime.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches the image at urlstr with a five-second connect timeout and decodes the reply body
	 * into a bitmap.
	 */
	private Bitmap downloadImage(String urlstr) {
		Bitmap bmImg = null;
		try {
			URL url = new URL(urlstr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// Only an HTTP 200 reply is decoded. In any other case, or on an exception, the method
			// returns null.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				bmImg = BitmapFactory.decodeStream(is);
				is.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmImg;
	}

	/**
	 * Returns true for a non-empty string and false for null or "".
	 */
	public Boolean notNull(String str) {
		if (str == null || str.equals("") || str == ("")) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Pages come from the same eight views by position modulo eight, while the page count follows
	 * the size of the selected shared list.
	 */
	private class PageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position % 8));
		}

		@Override
		public int getCount() {
			return isPaid ? OrdersActivity.mPayedOrders.size() : OrdersActivity.mUnPayOrders.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position % 8), 0);
			return mListViews.get(position % 8);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Fetches the next page of paid (slot 1) or unpaid (slot 0) orders when online and that slot's
	 * hasNextPages is true. The flag is cleared before the worker starts, so a second swipe cannot
	 * start a duplicate load, and the worker later sets it from the result.
	 */
	private void getOrders() {
		if (getNetConnectState(this)) {
			if (isPaid) {
				if (OrdersActivity.hasNextPages[1]) {
					OrdersActivity.hasNextPages[1] = false;
					showProgress(1);
					executorService.execute(new Thread() {
						@Override
						public void run() {
							Boolean temp = false;
							MResult mResult;
							// The page counter goes up before the request; a null result rolls it
							// back, or resets it to 1 if the list is still empty, so the next
							// attempt asks for the same page.
							OrdersActivity.pages[1]++;
							// The page is read into a list of its own and added to the shared list on
							// the main thread, where the pager reads it.
							final List<Order> page = new ArrayList<Order>();
							mResult = MSystem.getOrders(page, OrdersActivity.pages[1], 1);
							OrdersActivity.addPage(waitHander, OrdersActivity.mPayedOrders, page, false);

							if (mResult != null) {
								if (mResult.isSuccess()) {
									temp = mResult.isPage();
									waitHander.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
									if (!temp) {
										waitHander.sendEmptyMessage(NOTIFY_NO_DATA);
									}
								} else {
									if (OrdersActivity.mPayedOrders.size() > 0) {
										MainTabActivity.showHander.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);
									}
									waitHander.sendEmptyMessage(NOTIFY_NO_DATA);
								}
							} else {
								if (OrdersActivity.mPayedOrders.size() == 0) {
									OrdersActivity.pages[1] = 1;
								} else {
									OrdersActivity.pages[1] = OrdersActivity.pages[1] - 1;
								}
								waitHander.sendEmptyMessage(4);
								// After a null result, hasNextPages is set back to true so a later
								// swipe can retry.
								temp = true;
							}
							OrdersActivity.hasNextPages[1] = temp;
						}
					});

				}
			} else {
				if (OrdersActivity.hasNextPages[0]) {
					OrdersActivity.hasNextPages[0] = false;
					showProgress(1);
					executorService.execute(new Thread() {
						@Override
						public void run() {
							Boolean temp = false;
							MResult mResult;

							// Same flow as the paid branch above, using slot 0 and the unpaid
							// list.
							OrdersActivity.pages[0]++;
							final List<Order> page = new ArrayList<Order>();
							mResult = MSystem.getOrders(page, OrdersActivity.pages[0], 0);
							OrdersActivity.addPage(waitHander, OrdersActivity.mUnPayOrders, page, false);
							if (mResult != null) {
								if (mResult.isSuccess()) {
									temp = mResult.isPage();
									waitHander.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
									if (!temp) {
										waitHander.sendEmptyMessage(NOTIFY_NO_DATA);
									}
								} else {
									if (OrdersActivity.mUnPayOrders.size() > 0) {
										MainTabActivity.showHander.sendEmptyMessage(MainTabActivity.DOWN_SHOP_DATE);
									}
									waitHander.sendEmptyMessage(NOTIFY_NO_DATA);
								}
							} else {
								if (OrdersActivity.mUnPayOrders.size() == 0) {
									OrdersActivity.pages[0] = 1;
								} else {
									OrdersActivity.pages[0] = OrdersActivity.pages[0] - 1;
								}
								waitHander.sendEmptyMessage(4);
								temp = true;
							}
							OrdersActivity.hasNextPages[0] = temp;
						}
					});

				}
			}
		}
	}

	/**
	 * Reports the resend-SMS result: if StringTool.isNull(result) is false the send failed. On
	 * success the message depends on whether the current hour lies inside the paid order's buying
	 * window.
	 */
	public void resultAlert(String result) {
		order = OrdersActivity.mPayedOrders.get(orderIndex);
		Integer start = order.getBuy_start_time();
		Integer end = order.getBuy_end_time();

		Integer hour = Util.getCurSysTime();
		if (hour >= start && hour < end) {// 正常购买时间
			if (!StringTool.isNull(result)) {
				Toast.makeText(this, "发送失败，请稍后再试", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "重发短信申请提交成功，请稍候……", 2).show();
			}
		} else {
			if (!StringTool.isNull(result)) {
				Toast.makeText(this, "发送失败，请稍后再试", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "21:00--9:00的订单团购短信，将于次日10点发送。", 2).show();
			}

		}
	}

	/**
	 * Back behaves like the title back button, minus the result code. Other keys return false
	 * here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ShopDetailActivity.mList.contains(OrderDetailActivity.this)) {
				ShopDetailActivity.mList.remove(OrderDetailActivity.this);
			}
			finish();

			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}
	int x = 0;
	int lastX = 0;
	int init = 0;

}
