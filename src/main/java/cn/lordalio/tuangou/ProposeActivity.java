/*
 * Sends feedback from a form with one content box and an optional email box to the server. onClick
 * checks the typed text, builds a payload and runs the call on executorService. The worker shows
 * and hides a progress dialog through runOnUiThread and reports the outcome to resultHander by
 * message code. The handler runs on the main thread, where it shows a toast and, on success,
 * closes the screen.
 */
package cn.lordalio.tuangou;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.util.StringTool;

/**
 * 意见反馈的页面逻辑
 *
 */
public class ProposeActivity extends ParentActivity implements View.OnClickListener {

	/**
	 * Message codes for resultHander: SUBMIT_START_ID is sent when the server reports success, and
	 * SUBMIT_END_ID when it reports failure.
	 */
	private final int SUBMIT_START_ID = 1;
	private final int SUBMIT_END_ID = 2;

	/**
	 * Public fields that hold the last built payload; the submit worker reads content and email
	 * when it runs, not when it is queued.
	 */
	public String id = "";
	public String content = "";
	public String email = "";

	/**
	 * Created on each showProgress call and dismissed by hideProgress; it stays null until the
	 * first submit.
	 */
	private ProgressDialog mProgress = null;
	private EditText propose_content = null;
	private EditText propose_email = null;
	private Button back = null;
	private TextView button_submit = null;
	private TextView title_center = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.propose);
        // Plays the push_in/push_out transition when this screen opens.
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
        setViews();
        setOnClickListeners();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
    private void setViews() {
		back = (Button) findViewById(R.id.title_btn_left);
		back.setBackgroundResource(R.drawable.title_back_normal);
		button_submit = (TextView) findViewById(R.id.title_btn_right);
		button_submit.setVisibility(View.VISIBLE);
		button_submit.setText(R.string.submit);
		title_center = (TextView) findViewById(R.id.title_text_center);
		title_center.setText(R.string.feedback);
		propose_content = (EditText) findViewById(R.id.propose_content);
		propose_email = (EditText) findViewById(R.id.propose_email);
	}

	private void setOnClickListeners() {
		back.setOnClickListener(this);
		button_submit.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Every click on this screen, including back, adds one to the shared MSystem.pv counter.
		MSystem.pv++;
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.title_btn_right:
			// Appends device and version tags to the typed text, e.g. "slow" on model X, release
			// 10, app 1.2 becomes "slow@Device=X@Version=10@SoftWareVersion=1.2".
			content = propose_content.getText().toString()+"@Device="+Build.MODEL+"@Version="+Build.VERSION.RELEASE+"@SoftWareVersion="+getVersionName();
			email = propose_email.getText().toString();
			// The empty check uses the raw field text, because content is never empty once the
			// tags are appended.
			if(StringTool.isNull(propose_content.getText().toString())){
				Toast.makeText(this, R.string.thank_you_for_the_air_support, Toast.LENGTH_LONG).show();
			}else{
				executorService.execute(new Thread(){
					@Override
					public void run() {
						showProgress();
						Boolean mBoolean = MSystem.setPropose(content+"::"+email).isSuccess();
						// A null result sends no message, so the user gets no toast, but the
						// dialog is still hidden below.
						if(mBoolean != null){
							if(mBoolean){
								resultHander.sendEmptyMessage(SUBMIT_START_ID);
							}else{
								resultHander.sendEmptyMessage(SUBMIT_END_ID);
							}
						}
						// Both dialog calls are posted to the UI thread in order, so the dismiss
						// always runs after the show.
						hideProgress();
					}
				});
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Returns the installed versionName, or "" if the package lookup throws NameNotFoundException.
	 */
	private String getVersionName() {
	    String version = "";
	    PackageManager packageManager = getPackageManager();
	    try {
	      PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
	      version = packInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	      e.printStackTrace();
	    }
	    return version;
	}

	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread, so handleMessage runs there and can touch views and finish().
	 */
	public Handler resultHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == SUBMIT_START_ID){
				Toast.makeText(ProposeActivity.this, R.string.thank_you_for_your_feedback, Toast.LENGTH_LONG).show();
				ProposeActivity.this.finish();
			}
			if(msg.what == SUBMIT_END_ID){
				Toast.makeText(ProposeActivity.this, R.string.failure_to_submit, Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Safe to call from the worker thread because the dialog work is posted to the UI thread.
	 */
	protected void showProgress() {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				mProgress = new ProgressDialog(ProposeActivity.this);
				mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mProgress.setMessage("正在提交，请稍等...");
				mProgress.show();
			}
		});
	}

	@Override
	protected void hideProgress() {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(mProgress!=null)
					mProgress.dismiss();
			}
		});
	}

}
