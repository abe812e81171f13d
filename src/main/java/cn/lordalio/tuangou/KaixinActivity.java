/*
 * Shows an authorisation web page in a WebView and reacts to its progress and redirects. Loading
 * starts in onCreate with the static Kaixin.url, under a progress dialog that is dismissed once
 * the page reports 100 percent. parseUrl picks out the authorisation callback URL and, when that
 * URL carries an error, clears cookies and the stored tokens.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.connect.Kaixin;
import com.connect.KaixinDialogListener;
import com.connect.Util;

/**
 * 功能：添加开心认证
 */
public class KaixinActivity extends Activity implements KaixinDialogListener 
{
	private static final String DIALOG_LOADING = "加载中请稍候..";	    
    private static final float[] DIMENSIONS_LANDSCAPE = {460, 260};
	    
	private KaixinDialogListener mListener;
   
	private String mUrl;
	private WebView mWebView;
	private ProgressDialog mProgress;
	
	private WebView webView = null;
	private ProgressBar progressBar = null;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

		 setContentView(R.layout.share);     

		 // Read once at creation; the dialog from showProgress stays until the page reaches 100.
		 mUrl = Kaixin.url;   
		 showProgress();			 
		
		 progressBar = (ProgressBar)findViewById(R.id.progressBar);
		 // mWebView and the webView set up in setView look up the same id, so the settings applied
		 // there hold for the view that loads mUrl.
		 mWebView = (WebView) findViewById(R.id.webview);
		 
		 setUpWebView();
    }
	 
	 private void setUpWebView() 
	 { 	
	    // Settings and clients are in place before loadUrl, so the first page already runs with
	    // JavaScript and reports progress.
	    setView();
		mWebView.loadUrl(mUrl);	     
	 }
	 
	 private void setView() 
	 {		 
		progressBar = (ProgressBar)findViewById(R.id.progressBar);		 				 
		webView = (WebView) findViewById(R.id.webview);
		WebSettings setting = webView.getSettings();		
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);
		setting.setJavaScriptEnabled(true);
		setting.setSupportMultipleWindows(false);
		setting.setLightTouchEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.requestFocus();
		setting.setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view,String url)
			{
	            boolean resault = false;
	            // The first eight characters, or the whole of a shorter URL.
	            String lordalio = url.substring(0,Math.min(8, url.length()));
	            // A URL whose first eight characters are "lordalio" is handed to an outside
	            // ACTION_VIEW activity and this screen closes; any other URL is loaded by the
	            // WebView as usual.
	            if("lordalio".equals(lordalio))
	            {
	        		 Uri tel = Uri.parse(url);
	        		 startActivity(new Intent(Intent.ACTION_VIEW, tel));
	        		 finish();
	        		 resault = true;
	            }
	            else
	            {
	            	resault = super.shouldOverrideUrlLoading(view, url);
	            }
	            return resault;
	        }	
		}); //设置WebViewClient
		
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view,int newProgress)
			{
				view.getProgress();
				// At 100 the inline bar and the dialog both go; any lower value shows the bar at
				// that percent, so 40 sets progress 40.
				if (newProgress==100){
					//隐藏进度条
					progressBar.setVisibility(ProgressBar.GONE);
					hideProgress();
				}else{
					//显示进度条
					progressBar.setVisibility(ProgressBar.VISIBLE);   
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

    @Override
	 public int onPageBegin(String url) {
		 // Returns the fixed value 2 for any URL.
		 return 2;
	 }
	
	 @Override
	 public void onPageFinished(String url) {
	 }
	
	 @Override
	 public boolean onPageStart(String url) {
         // True only for URLs that start with the callback URL, whether or not they carry an
         // error.
         return 1 == parseUrl(url);
	 }
	
	 @Override
	 public void onReceivedError(int errorCode, String description,
			 String failingUrl) {
		 // Any reported load error shows the same failure toast.
		 Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
	 }
	 
	 private int parseUrl(String url) {
         int result = 0;
         if (url.startsWith(Kaixin.KX_AUTHORIZE_CALLBACK_URL)) {
                 Bundle values = Util.parseUrl(url);
                 String error = values.getString("error");
                 if (error != null) {
                         // A cancel by the user (access_denied or login_denied, in any letter
                         // case) shows no toast; any other error does, and both paths clear the
                         // session.
                         if ("access_denied".equalsIgnoreCase(error)
                                         || "login_denied".equalsIgnoreCase(error)) {
                                 // 用户取消授权，不提示
                         } else {
                                 Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT)
                                                 .show();
                         }

                         // 请空cookies
                         Util.clearCookies(this);
                         // 请空Kaixin的相关信息
                         Kaixin.setAccessToken(null);
                         // Along with the cookie clear, this drops the access and refresh tokens
                         // and sets the expiry to 0.
                         Kaixin.setRefreshToken(null);
                         Kaixin.setAccessExpires(0);
                 } else {
                         // Without an error, the parsed parameters go to authComplete, whose body
                         // is empty, so nothing is stored here.
                         authComplete(values, url);
                 }
                 result = 1;
         }
         return result;
 }

	 private void authComplete(Bundle values, String url) {
	 }

	protected void showProgress() {
		// The dialog is created inside the posted runnable, so mProgress stays null until that
		// runs.
		runOnUiThread(new Runnable() {
			public void run() {
				mProgress = new ProgressDialog(KaixinActivity.this);
				mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mProgress.setMessage("正在加载授权页面...");
				mProgress.show();
			}
		});
	  }
	    
	protected void hideProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				// mProgress is null if nothing has been shown yet, for example when the page
				// finishes before showProgress's runnable runs.
				if (mProgress != null) {
					mProgress.dismiss();
				}
			}
		});
	 }
	 
}
