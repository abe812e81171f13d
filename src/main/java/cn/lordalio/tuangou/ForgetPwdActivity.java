/*
 * Runs a three-step password reset by phone number: step 1 checks the number and asks the server
 * to send a code (`FindPwd`), step 2 submits that code (`checkCode`), and step 3 sends the new
 * password (`ResetPwd`). Each server call runs on the inherited `executorService`. It stores the
 * returned error code in the shared `result` field, then posts a message number to
 * `resultHandler`, which updates the views on the UI thread. An empty `result` means success for
 * every call. The steps must run in order, because steps 2 and 3 reuse the phone number captured
 * in step 1. A `TimerTask` counts down a 120-second lock on the resend button.
 */
package cn.lordalio.tuangou;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.util.StringTool;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdActivity extends ParentActivity implements View.OnClickListener {

	private Button back = null, register = null;
	private TextView title_center = null;
	private Button title_right = null;
	private TextView error_content = null;
	private String nickname, mPasswd1, mPasswd2;
	/**
	 * Error code of the most recent server call, written on a worker thread just before the
	 * handler message is sent and read inside the handler; the empty string means success.
	 */
	private String result = "";
	private TextView step1, step2, step3, verifyInfo;
	private String comeFrom, showName, id;
	private EditText reset_password1 = null;
	private EditText reset_password2 = null;
	private LinearLayout bottom_linear = null;
	private LinearLayout error_linear = null;
	private LinearLayout firstStep, secondStep, thirdStep;
	private EditText phoneNumber, inputCode;
	private Button nextButton, regainCode, submitCode;
	/**
	 * `inputPhoneNumber` is set when step 1 is pressed and is reused by the resend, code-check and
	 * reset calls.
	 */
	public static String inputPhoneNumber, inputVerifyCode, inputPassword;
	public static Timer timer = new Timer();
	/**
	 * Seconds left before the resend button unlocks; it is reset to 120 when the countdown ends or
	 * the code is accepted.
	 */
	public static int time = 120;
	public TimerTask task;
	private ProgressDialog mProgress = null;
	private String sessionKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		setContentView(R.layout.forget_pwd);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
		comeFrom=getIntent().getStringExtra("from");
		setView();
		setOnClickListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void setView() { // 定义界面上组件
		back = (Button) findViewById(R.id.title_btn_left);
		back.setBackgroundResource(R.drawable.title_back_normal);
		title_right = (Button) findViewById(R.id.title_btn_right);
		title_right.setVisibility(View.GONE);
		title_center = (TextView) findViewById(R.id.title_text_center);
		title_center.setText(R.string.find_password);
		step1 = (TextView) findViewById(R.id.step1);
		step2 = (TextView) findViewById(R.id.step2);
		step3 = (TextView) findViewById(R.id.step3);
		firstStep = (LinearLayout) findViewById(R.id.first_step);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		nextButton = (Button) findViewById(R.id.first_step_next_btn);
		secondStep = (LinearLayout) findViewById(R.id.second_step);
		verifyInfo = (TextView) findViewById(R.id.verify_info);
		inputCode = (EditText) findViewById(R.id.input_code);
		regainCode = (Button) findViewById(R.id.get_code_again);
		submitCode = (Button) findViewById(R.id.submit_code);
		thirdStep = (LinearLayout) findViewById(R.id.third_step);
		reset_password1 = (EditText) findViewById(R.id.register_password1);
		reset_password2 = (EditText) findViewById(R.id.register_password2);
		bottom_linear = (LinearLayout) findViewById(R.id.bottom_linear);
		error_linear = (LinearLayout) findViewById(R.id.error_linear);
		register = (Button) findViewById(R.id.register_btn);
		error_content = (TextView) findViewById(R.id.error_content);
	}

	private void setOnClickListeners() {
		back.setOnClickListener(this);
		register.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		regainCode.setOnClickListener(this);
		submitCode.setOnClickListener(this);

	}

	// 显示圆圈进度条
	protected void showProgress() {
		// Called from worker threads, so building the dialog is posted to the UI thread. Each call
		// creates a new dialog and replaces `mProgress`.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 定义一个ProgressDialog
				mProgress = new ProgressDialog(ForgetPwdActivity.this);
				mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
				mProgress.setMessage("正在提交，请稍候...");
				mProgress.show(); // 显示进度条
			}
		});
	}

	// 隐藏圆圈进度条
	@Override
	protected void hideProgress() {
		// Posted the same way as `showProgress`, so a dismiss from a worker runs after that
		// worker's show. The null check covers a hide that arrives before any dialog exists.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgress != null)
					mProgress.dismiss(); // 关闭进度条
			}
		});
	}

	/**
	 * Message numbers: 1 is the reset result, 2 is the end of the countdown, 3 is a countdown
	 * tick, 4 is the code-check result and 5 is the send-code result.
	 */
	public Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) { // 修改密码
				resultAlert(result);
			}
			if (msg.what == 2) {
				regainCode.setBackgroundResource(R.drawable.button_util_normal);
				regainCode.setText("重获验证码");
				regainCode.setClickable(true);
				// Resets the counter so the next countdown again starts from 120.
				time = 120;
			}
			if (msg.what == 3) {
				regainCode.setText("重获验证码" + "(" + time + "秒)");
			}
			if (msg.what == 4) {// 校验验证码
				// Code accepted. The timer is cancelled so no more ticks update the label while
				// step 3 is shown.
				if (result.equals("")) {
					if (timer != null) {
						timer.cancel();
					}
					time = 120;
					step1.setTextColor(Color.GRAY);
					step2.setTextColor(Color.GRAY);
					step3.setTextColor(getResources().getColor(R.color.step_tab));
					secondStep.setVisibility(View.GONE);
					thirdStep.setVisibility(View.VISIBLE);
				} else {
					showError(12);
				}
			}
			if (msg.what == 5) {// 手机号存在，发送验证码
				if (result.equals("")) {
					step1.setTextColor(Color.GRAY);
					step2.setTextColor(getResources().getColor(R.color.step_tab));
					step3.setTextColor(Color.GRAY);
					// Masks the fourth to seventh characters and needs a number of at least seven
					// characters. For example, 13812345678 gives "1234", which is shown as
					// 138****5678. `replace` masks every occurrence of that substring.
					String middleChar = inputPhoneNumber.substring(3, 7);
					verifyInfo.setText("验证短信已发送到手机："
							+ inputPhoneNumber.replace(middleChar, "****"));
					firstStep.setVisibility(View.GONE);
					secondStep.setVisibility(View.VISIBLE);
					regainCode.setText("(重获验证码（120秒）)");
					regainCode.setClickable(false);
					regainCode.setBackgroundResource(R.drawable.button_util_pressed);
					// Runs at once and then every 1000 ms. Each run decrements `time` and posts 3,
					// so the first label shows 119. At 0 it cancels the timer and posts 2 to
					// unlock the button.
					task = new TimerTask() {
						@Override
						public void run() {
							if (time > 0) {
								time--;
								resultHandler.sendEmptyMessage(3);
							} else {
								timer.cancel();
								resultHandler.sendEmptyMessage(2);
							}
						}
					};
					// A new `Timer` is needed on each send, because a cancelled `java.util.Timer`
					// refuses new schedules.
					timer = new Timer();
					timer.schedule(task, 0, 1000);
					
				} else if(result.equals("10062")){
					showError(15);
				}else{
					showError(14);
				}
			}
		}

	};

	/**
	 * An empty code shows a custom success toast and closes the screen; the listed codes and every
	 * other failure show text in the inline error bar instead.
	 */
	public void resultAlert(String result) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_error,
				(ViewGroup) findViewById(R.id.llToast));
		ImageView imageToast = (ImageView) layout.findViewById(R.id.tvImageToast);
		imageToast.setImageResource(R.drawable.icon);
		TextView title = (TextView) layout.findViewById(R.id.tvTitleToast);
		TextView text = (TextView) layout.findViewById(R.id.tvTextToast);
		if ("".equals(result)) {
			title.setText(R.string.reset_password_success);
			text.setText("请用新密码登录");
			Toast toast = new Toast(this);
			// 设置Toast显示的位置
			toast.setGravity(Gravity.CENTER, 0, 0);
			// 设置Toast的时长
			toast.setDuration(Toast.LENGTH_LONG);
			// 设置Toast的显示样式
			toast.setView(layout);
			// 显示Toast
			toast.show();
			// The activity finishes right after `show`; the toast is its own window and stays
			// visible after the screen closes.
			ForgetPwdActivity.this.finish();
		} else if ("#1006".equals(result)) { // 已经绑定过邮箱
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.existing_email);
		} else if ("#1008".equals(result)) { // 已经绑定过手机号码
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.existing_mobile_phone);
		} else if ("#1007".equals(result)) { // 用户是invalid的
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.user_name_is_invalid);
		} else {
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.fail_to_reset_pwd);
		}
	}

	/**
	 * Maps an error id to its message text and always reveals the error bar. An id with no case
	 * leaves the previous text in place. Ids 1 and 3 show the same text.
	 */
	public void showError(int id) {
		switch (id) {
		case 1:
			error_content.setText(R.string.nickname_can_not_be_empty);
			break;
		case 2:
			error_content
					.setText(R.string.e_mail_account_does_not_meet_the_format);
			break;
		case 3:
			error_content.setText(R.string.nickname_can_not_be_empty);
			break;
		case 4:
			error_content.setText(R.string.nickname_requirements);
			break;
		case 5:
			error_content.setText(R.string.password_can_not_be_empty);
			break;
		case 6:
			error_content.setText(R.string.repeat_the_password);
			break;
		case 7:
			error_content.setText(R.string.enter_the_password_twice_in_different);
			break;
		case 8:
			error_content.setText(R.string.e_mail_or_phone_number_is_wrong);
			break;
		case 9:
			error_content.setText(R.string.address_can_not_be_empty);
			break;
		case 10:
			error_content.setText(R.string.password_does_not_meet_the_rules);
			break;
		case 11:
			error_content.setText(R.string.phone_number_does_not_exist);
			break;
		case 12:
			error_content.setText(R.string.wrong_verify_code);
			break;
		case 13:
			error_content.setText(R.string.empty_verify_code);
			break;
		case 14:
			error_content.setText(R.string.fail_to_get_code);
			break;
		case 15:
			error_content.setText(R.string.twice_registe_error);
			break;
		case 16:
			error_content.setText("手机号不能为空");
			break;
		}
		error_linear.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		MSystem.pv++;
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.first_step_next_btn:// 校验手机号，发送验证码
			// Stored before validation, so an invalid entry still overwrites the number used by
			// the later steps.
			inputPhoneNumber=phoneNumber.getText().toString();
			error_linear.setVisibility(View.GONE);
			if ("".equals(inputPhoneNumber)||!StringTool.isMobileNO(inputPhoneNumber)) {
				showError(16);
			} else {
				// The `Thread` object serves only as a `Runnable`; the executor calls its `run`,
				// so the blocking network call stays off the UI thread.
				executorService.execute(new Thread() {
					@Override
					public void run() {
						showProgress();
						MResult mResult = MSystem
								.FindPwd(inputPhoneNumber);
						// Assigned before the message is sent, so the handler sees this call's
						// code.
						result = mResult.getErrorCode();
						resultHandler.sendEmptyMessage(5);
						hideProgress();
					}
				});
			}
			break;
		case R.id.get_code_again:// 重获验证码
			error_linear.setVisibility(View.GONE);
			// Resending skips validation and reuses the stored number. On success, message 5
			// restarts the countdown with a fresh timer.
			executorService.execute(new Thread() {
				@Override
				public void run() {
					showProgress();
					MResult mResult = MSystem
							.FindPwd(inputPhoneNumber);
					result = mResult.getErrorCode();
					resultHandler.sendEmptyMessage(5);
					hideProgress();
				}
			});
			break;
		case R.id.submit_code:// 提交验证码
			inputVerifyCode=inputCode.getText().toString();
			error_linear.setVisibility(View.GONE);
			if ("".equals(inputVerifyCode)) {
				showError(13);
			} else {
				executorService.execute(new Thread() {
					@Override
					public void run() {
						showProgress();
						MResult mResult = MSystem
								.checkCode("0",
										inputPhoneNumber, inputVerifyCode);
						result = mResult.getErrorCode();
						resultHandler.sendEmptyMessage(4);
						hideProgress();
					}
				});
			}
			break;
		case R.id.register_btn: // 重置密码按钮事件
			error_linear.setVisibility(View.GONE);
			mPasswd1 = reset_password1.getText().toString();
			mPasswd2 = reset_password2.getText().toString();
			inputPassword=mPasswd1;
			// The checks run in order. The first failure shows its error and `break` leaves the
			// switch, so no request is sent.
			if (StringTool.isNull(mPasswd1)) {
				showError(5);
				break;
			}
			if (StringTool.isNotLength6_16(mPasswd1)) {
				showError(10);
				break;
			}
			if (StringTool.isNull(mPasswd2)) {
				showError(6);
				break;
			}
			if (StringTool.isNotSamePassword(mPasswd1, mPasswd2)) {
				showError(7);
				break;
			}
			// 开启设置密码线程
			executorService.execute(new Thread() {
				@Override
				public void run() {
					showProgress();
					// The reset is keyed by the number entered in step 1, not by any field on this
					// step.
					MResult mResult = MSystem.ResetPwd(mPasswd1, inputPhoneNumber);
					result = mResult.getErrorCode();
					resultHandler.sendEmptyMessage(1);
					hideProgress();
				}
			});
			break;
		}
	}

}
