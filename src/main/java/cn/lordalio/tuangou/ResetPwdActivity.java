/*
 * Runs the password-reset screen for the phone number held in ForgetPwdActivity.inputPhoneNumber.
 * The resend button asks the server again through MSystem.FindPwd. The OK button first checks the
 * entered fields locally, then calls MSystem.ResetPwd. Both requests run on executorService. Each
 * worker thread stores the returned error code in the shared result field, then posts message 1 or
 * 2 to resultHander. That handler calls resultAlert on the main thread, where an empty code means
 * success. The progress dialog is shown and dismissed through runOnUiThread, so the worker threads
 * never touch views directly.
 */
package cn.lordalio.tuangou;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.util.StringTool;

public class ResetPwdActivity extends ParentActivity implements View.OnClickListener {
	/**
	 * 头部内容
	 */
	private Button mTitle_btn_right = null;
	private Button mTitle_btn_left = null;
	private TextView mTitle_center = null;

	/**
	 * 验证码
	 */
	private EditText check_num = null;
	/**
	 * 密码1
	 */
	private EditText password1 = null;
	/**
	 * 密码2
	 */
	private EditText password2 = null;
	/**
	 * 提交按钮
	 */
	private Button btn_ok = null;
	/**
	 * 重发验证码
	 */
	private Button resend = null;

	/**
	 * Refilled from the input fields on every OK click, just before validation runs.
	 */
	private String mPwd1 = "";
	private String mPwd2 = "";
	private String checkCode = "";

	private ProgressDialog mProgress;
	private TextView error_content = null;
	private LinearLayout error_linear;
	/**
	 * Holds the error code from the latest server call. A worker thread writes it before sending
	 * the handler message, so the handler reads the value that call produced.
	 */
	private String result = "";

	/**
	 * Turns a server code into a message in the error bar. An empty code means success, and what
	 * then names the finished request. For what 1, the error bar is hidden and a "sent" toast is
	 * shown. For what 2, a success toast is shown and the screen closes. A non-empty code that is
	 * not listed here changes nothing on screen.
	 */
	public void resultAlert(int what, String result) {
		if ("10022".equals(result)) {
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.phone_number_does_not_exist);
		} else if("10021".equals(result)){
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.mailbox_does_not_exist);
		} else if ("1002".equals(result)) {
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.e_mail_or_phone_number_is_wrong);
		} else if ("10011".equals(result)) {
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText("验证码已过期");
		} else if ("10041".equals(result)) {
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText("密码格式不正确");
		} else if ("503".equals(result)) {
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText("验证码不匹配");
		} else if ("".equals(result)) {
			switch (what) {
			case 1:
				error_linear.setVisibility(View.GONE);
				 Toast.makeText(ResetPwdActivity.this, "验证码已发送，请注意查收",Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(ResetPwdActivity.this, "密码修改成功，请登录", Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread's looper, where
	 * views may be changed. Only what values 1 and 2 are passed on to resultAlert.
	 */
	public Handler resultHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				resultAlert(msg.what, result);
			} else if(msg.what == 2) {
				resultAlert(msg.what, result);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_pwd);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);

		// 初始化头部内容
		mTitle_btn_left = (Button) findViewById(R.id.title_btn_left);
		mTitle_btn_left.setBackgroundResource(R.drawable.title_back_normal);
		mTitle_btn_left.setOnClickListener(this);
		mTitle_btn_right = (Button) findViewById(R.id.title_btn_right);
		mTitle_btn_right.setVisibility(View.GONE);
		mTitle_center = (TextView) findViewById(R.id.title_text_center);
		mTitle_center.setText("重置密码");
		mTitle_btn_right.setOnClickListener(this);

		check_num = (EditText) findViewById(R.id.check_num);
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
		resend = (Button) findViewById(R.id.resend);
		resend.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		error_content = (TextView) findViewById(R.id.error_content);
		error_linear = (LinearLayout) findViewById(R.id.error_linear);
	}

	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		// Counts every click on this screen, including clicks that then fail validation.
		MSystem.pv++;
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.resend:
			// Sends the request off the UI thread, with the dialog shown before the call and
			// hidden after the handler message. The executor uses the Thread object only as a
			// Runnable.
			executorService.execute(new Thread() {
				@Override
				public void run() {
					showProgress(1);
					MResult mResult = MSystem.FindPwd(ForgetPwdActivity.inputPhoneNumber);
					result = mResult.getErrorCode();
					resultHander.sendEmptyMessage(1);
					hideProgress();
				}
			});
			break;
		case R.id.btn_ok:
			checkCode = check_num.getText().toString();
			mPwd1 = password1.getText().toString();
			mPwd2 = password2.getText().toString();
			// Checks run in order and stop at the first failure. For example, if both the code and
			// the password are empty, only message 3 appears.
			if (StringTool.isNull(checkCode)) {
				showError(3);
			} else if (StringTool.isNull(mPwd1)) {
				showError(4);
			} else if (StringTool.isNotLength6_16(mPwd1)) {
				showError(5);
			} else if (StringTool.isNull(mPwd2)) {
				showError(6);
			} else if (StringTool.isNotSamePassword(mPwd1, mPwd2)) {
				showError(7);
			} else {
				executorService.execute(new Thread() {
					@Override
					public void run() {
						showProgress(2);
						MResult mResult = MSystem.ResetPwd(mPwd1, ForgetPwdActivity.inputPhoneNumber);
						result = mResult.getErrorCode();
						resultHander.sendEmptyMessage(2);
						hideProgress();
					}
				});
			}
			break;
		}
	}

	/**
	 * Indexes 3 to 7 are used on this screen. The error bar is made visible for any index. An
	 * index outside 1 to 7 leaves the previous text in place.
	 */
	public void showError(int index) {
		switch (index) {
		case 1:
			error_content.setText(R.string.account_can_not_be_empty);
			break;
		case 2:
			error_content.setText(R.string.e_mail_or_phone_number_is_wrong);
			break;
		case 3:
			error_content.setText(R.string.checkcode_canot_empty);
			break;
		case 4:
			error_content.setText(R.string.password_can_not_be_empty);
			break;
		case 5:
			error_content.setText(R.string.password_does_not_meet_the_rules);
			break;
		case 6:
			error_content.setText(R.string.repeat_the_password);
			break;
		case 7:
			error_content.setText(R.string.enter_the_password_twice_in_different);
			break;
		}
		error_linear.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示加载提示
	 */
	@Override
	protected void showProgress(final int type) {
		// Builds a new dialog on each call. Type 1 or 2 picks the message, and any other type
		// shows the dialog with no message.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgress = new ProgressDialog(ResetPwdActivity.this);
				mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
				if(type==1){
					mProgress.setMessage("校验码已发送，请查收");
				}else if(type==2){
					mProgress.setMessage("正在提交，请稍候...");
				}
				mProgress.show();
			}
		});
	}

	/**
	 * 隐藏显示加载
	 */
	@Override
	protected void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Dismisses the dialog created most recently. The null check covers a call made
				// before any dialog was shown.
				if (mProgress != null)
					mProgress.dismiss();
			}
		});
	}
}
