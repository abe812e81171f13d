/*
 * Hosts a bank-card payment page in a WebView. onCreate reads url_info and shopTitle from the
 * launching Intent, configures the WebView and registers a JavaScript bridge named "android", then
 * posts message 0 so waitHander loads url_info. The page answers through the bridge: alipay_card
 * posts message 1, which opens CompleteOrderActivity; alipay_false and card_false finish; setUid
 * stores a uid in preferences. The activity adds itself to the static ShopDetailActivity.mList on
 * create, and only the title back button and the back key remove it. Without url_info it shows a
 * toast and leaves webView null.
 */
package cn.lordalio.tuangou;

import android.content.Intent;
import android.graphics.Color;
import android.webkit.JavascriptInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.service.MSystem;

public class AlipayCardActivity extends ParentActivity {

	private WebView webView;
	private ProgressBar progressBar = null;
	private String url_info = "", shopTitle;
	private TextView payTip = null;
	private TextView back = null, register = null, title_center = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alipay_card);

		// This entry stays in the list until the title back button or the back key removes it.
		ShopDetailActivity.mList.add(this);
		Intent intent = getIntent();
		shopTitle = intent.getStringExtra("shopTitle");
		// When this extra is missing webView is never assigned, which is why onKeyDown and
		// onDestroy check it for null.
		if (intent.hasExtra("url_info")) {

			url_info = getIntent().getStringExtra("url_info");
			getIntent().getStringExtra("topic");

			back = (TextView) findViewById(R.id.title_btn_left);
			back.setBackgroundResource(R.drawable.title_back_normal);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ShopDetailActivity.mList.contains(AlipayCardActivity.this))
						ShopDetailActivity.mList.remove(AlipayCardActivity.this);
					finish();
				}
			});
			register = (TextView) findViewById(R.id.title_btn_right);
			register.setVisibility(View.GONE);
			title_center = (TextView) findViewById(R.id.title_text_center);
			title_center.setText("银行卡手机支付");

			webView = (WebView) findViewById(R.id.webview);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);

			WebSettings setting = webView.getSettings();
			setting.setBuiltInZoomControls(false);
			setting.setSupportZoom(false); // 不支持缩放
			setting.setJavaScriptEnabled(true); // 设置支持js
			setting.setSupportMultipleWindows(false);
			setting.setLightTouchEnabled(true);
			// LOAD_NO_CACHE makes every load fetch the payment page from the network instead of
			// reusing a cached copy.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// 网页背景设为透明
			webView.setBackgroundColor(Color.TRANSPARENT);
			// 设置显示水平滚动条
			webView.setHorizontalScrollBarEnabled(true);
			webView.setHorizontalScrollbarOverlay(true);

			// 设置显示垂直滚动条
			webView.setVerticalScrollBarEnabled(true);
			webView.setVerticalScrollbarOverlay(true);

			webView.requestFocus();

			webView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url,
						String userAgent,
						String contentDisposition,
						String mimetype,
						long contentLength) {
					// The page cannot download inside the WebView; the file URL is handed to
					// whichever app handles ACTION_VIEW.
					Uri uri = Uri.parse(url);
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,
							uri);
					startActivity(viewIntent);
				}
			});
			webView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The bridge below is for the payment server's own pages: a page on another
					// host opens in the browser instead.
					if (!String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(url_info).getHost())) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					}
					// For a same-host link the base class returns false, so the WebView loads it
					// itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// WebView加载的进度
					view.getProgress();
					// At 100 the bar is hidden; any lower value shows it and sets that value as
					// the bar's progress.
					if (progress == 100) {
						progressBar.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(progress);
					}
					super.onProgressChanged(view, progress);

				};
			});
			// Bridge methods run on a WebView background thread, so alipay_card posts to
			// waitHander rather than starting an activity from that thread.
			webView.addJavascriptInterface(new Object() {

				@JavascriptInterface
				public void alipay_card() {
					waitHander.sendEmptyMessage(1);
				}

				@JavascriptInterface
				public void setUid(String uid, String session) {
					// Writes happen only while MSystem.uid is empty; the session is stored only
					// when non-null and non-empty, and isTmp is set to "1" with the uid.
					if (!MSystem.uid.equals("")) {

					} else {
						SharedPreferences.Editor editor = preFerence.edit();
						editor.putString("uid", uid);
						if ((session != null) && (!session.equals(""))) {
							editor.putString("session", session);
						}
						editor.putString("isTmp", "1");

						editor.commit();
					}
				}

				@JavascriptInterface
				public void alipay_false() {
					finish();
				}

				@JavascriptInterface
				public void card_false() {
					finish();
				}
			}, "android");
			// Posting to the handler defers loadUrl until after onCreate returns, on the main
			// thread.
			waitHander.sendEmptyMessage(0);
		} else {

			Toast.makeText(this, "订单异常，请您重新下单！", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Created with no Looper argument while the activity is constructed, so messages are handled
	 * on the main thread; 0 loads the page, 1 shows the result.
	 */
	private Handler waitHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {

				webView.loadUrl(url_info);
			} else if (msg.what == 1) {
				showResult();
			}
		};
	};

	public void showResult() {
		Intent intent = new Intent(activity, CompleteOrderActivity.class);
		intent.putExtra("shopTitle", shopTitle);
		activity.startActivity(intent);

	}

	/**
	 * Sets the title of the given dialog layout to a purchase-success text.
	 */
	public void setPay(View layout) {
		payTip = (TextView) layout.findViewById(R.id.dialog_title);
		payTip.setText("恭喜你购买成功");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True only when the key moved the WebView back in its history; after finish, and for any
		// other key, false is returned.
		boolean flag = false;
		if (webView != null && (webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			webView.goBack();
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ShopDetailActivity.mList.contains(this))
				ShopDetailActivity.mList.remove(this);
			finish();
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// webView is null when the activity started without url_info.
		if (webView != null) {
			webView.destroy();
		}

		super.onDestroy();
	}

}
