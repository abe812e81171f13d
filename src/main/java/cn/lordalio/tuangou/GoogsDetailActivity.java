/*
 * Shows a goods page in a `WebView`: it loads the "url" extra, or, when that is absent or empty,
 * renders the "source" extra as HTML. When the "redirect" extra is "1", a confirmation dialog
 * comes first. The URL loads only on "yes", "no" closes the screen, and this path never falls back
 * to the HTML. Downloads are handed to the system through an `ACTION_VIEW` intent, and a progress
 * bar follows page loading. The back key closes the screen instead of stepping back through web
 * history.
 */
package cn.lordalio.tuangou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class GoogsDetailActivity extends ParentActivity {

	private boolean mThreadDisble;
	private WebView webView;
	private ProgressBar progressBar = null;
	/**
	 * Defaults to empty so that a missing "url" extra takes the HTML branch.
	 */
	private String detail = "";
	private String sourceCode = "";
	private String TAG = "ming";
	private int mCount = 0;
	private String redirect = "";
	private String source = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before `setContentView`, which the platform enforces.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		setContentView(R.layout.googs_detail);
		if (getIntent().hasExtra("url")) {
			detail = getIntent().getStringExtra("url");
		}
		redirect = getIntent().getStringExtra("redirect");
		// The same "source" extra serves both as the site name in the redirect dialog (possibly
		// null) and as the HTML rendered in `sourceCode` (empty if absent).
		source = getIntent().getStringExtra("source");
		if (getIntent().hasExtra("source")) {
			sourceCode = getIntent().getStringExtra("source");
		}

		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		WebSettings setting = webView.getSettings();
		setting.setBuiltInZoomControls(false);// 不显示缩放按钮
		setting.setSupportZoom(false);// 不支持缩放
		setting.setJavaScriptEnabled(true);// 启用JavaScript
		setting.setSupportMultipleWindows(false);// 不支持多窗口
		setting.setLightTouchEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Transparent, matching the translucent window format set above.
		webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		webView.setHorizontalScrollBarEnabled(true);// 显示水平滚动条
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollBarEnabled(true);// 显示垂直滚动条
		webView.setVerticalScrollbarOverlay(true);// 垂直滚动块是否覆盖内容
		webView.requestFocus();
		// 下载链接交给系统打开
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning the default lets every link load inside this `WebView` instead of
				// opening another app.
				return super.shouldOverrideUrlLoading(view, url);

			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				view.getProgress();
				// At 100 the bar is hidden; any lower value shows it again with the current
				// percentage, so a new navigation brings it back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);

			}
		});

		// Only the exact string "1" triggers the dialog; a null or any other value loads directly.
		if ("1".equals(redirect)) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle("正在跳转到" + source)
					.setMessage("正在从“微购”跳转到" + source)
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									if (detail != null && !detail.equals("")) {
										webView.loadUrl(detail);
									}
								}

							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							GoogsDetailActivity.this.finish();
						}
					}).create().show();

		} else {
			if (detail != null && !detail.equals("")) {
				webView.loadUrl(detail);
			} else {
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				// An empty base URL is used, with UTF-8 as both the default and the declared
				// encoding.
				webView.loadDataWithBaseURL("", sourceCode, "text/html",
						"utf-8", null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the `WebView` before the activity is torn down.
		webView.destroy();
		mThreadDisble = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the screen, even when the page has history it could return to.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
