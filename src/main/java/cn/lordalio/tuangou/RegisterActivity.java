/*
 * Registers a new user in three steps on one screen: phone number, SMS code, then nickname and
 * password. Each step's button sends a server call to executorService. The worker stores the
 * call's error code in the shared result field and posts a message code to resultHander: 5 after a
 * code request, 4 after a code check, 1 after registration. The handler moves between the step
 * panels, shows errors, or on success saves the session. A static Timer drives the 120-second wait
 * before a new code can be requested, through messages 3 and 2.
 */
package cn.lordalio.tuangou;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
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
import cn.lordalio.tuangou.domain.User;
import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.util.StringTool;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 新用户注册。
 */
public class RegisterActivity extends ParentActivity implements View.OnClickListener{

	private Button back = null;
	private Button register = null;
	private TextView title_center = null;
	private Button title_right = null;
	private TextView error_content = null;
	private String session;
	/**
	 * Error code from the most recent server call; "" means success. The worker writes it before
	 * sending its message, and the handler reads it.
	 */
	private String result = "";
	/**
	 * Built just before the register call and read in resultAlert for the session, id, nickname
	 * and photo it then holds.
	 */
	private User user = null;
	private EditText nickname_text = null;
	private EditText register_password1 = null;
	private EditText register_password2 = null;

	private LinearLayout bottom_linear = null;
	private LinearLayout error_linear = null;
	private ProgressDialog mProgress = null;

	private String showName;
	private String mPasswd1;
	private String mPasswd2;
	private String sessionKey;
	private String nickname;
	private String id;
	private String uid;
	private String comeFrom; //判断是否从登录页进入注册

	private LinearLayout firstStep, secondStep, thirdStep;
	private TextView step1, step2, step3;
	private EditText phoneNumber, inputCode;
	private Button nextButton;
	private TextView verifyInfo;
	private Button regainCode, submitCode;
	/**
	 * Static, so these values outlive this activity instance; later steps reuse the phone number
	 * from step one.
	 */
	public static String inputPhoneNumber, inputVerifyCode;
	public static String inputPassword;

	/**
	 * Replaced with a new Timer each time a countdown starts, since a cancelled Timer cannot
	 * schedule again.
	 */
	public static Timer timer = new Timer();
	public TimerTask task;
	/**
	 * Seconds left before the resend button is enabled; the countdown lowers it and messages 2 and
	 * 4 reset it to 120.
	 */
	public static int time = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register);
        // Read in resultAlert: "login" makes a successful registration return RESULT_OK to the
        // caller.
        comeFrom = this.getIntent().getStringExtra("from");
		setView();
        setOnClickListeners();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	private void setView(){
		back = (Button) findViewById(R.id.title_btn_left);
		back.setBackgroundResource(R.drawable.title_back_normal);
		title_right = (Button) findViewById(R.id.title_btn_right);
		title_right.setVisibility(View.GONE);
		title_center = (TextView) findViewById(R.id.title_text_center);
		title_center.setText(R.string.register);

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
		nickname_text = (EditText) findViewById(R.id.nickname);
		register_password1 = (EditText) findViewById(R.id.register_password1);
		register_password2 = (EditText) findViewById(R.id.register_password2);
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

	/**
	 * Called from worker threads; the dialog is created on the UI thread.
	 */
	protected void showProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				mProgress = new ProgressDialog(RegisterActivity.this);
				mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mProgress.setMessage("正在注册，请稍后...");
				mProgress.show();
			}
		});
	}

	protected void hideProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgress != null) {
					mProgress.dismiss();
				}
			}
		});
	}

	/***
	 * 模拟toast
	 */
	public void resultAlert(String result) {
		// 结果正确，弹出一个模拟对话框
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_error, (ViewGroup) findViewById(R.id.llToast));
		ImageView image = (ImageView) layout.findViewById(R.id.tvImageToast);
		image.setImageResource(R.drawable.icon);
		TextView title = (TextView) layout.findViewById(R.id.tvTitleToast);
		TextView text = (TextView) layout.findViewById(R.id.tvTextToast);

		// An empty result means success; the other handled codes show an inline error, and any
		// other code shows nothing.
		if ("".equals(result)) {
			title.setText(R.string.registration_is_successful);
			text.setText(R.string.thanks_for_using);
			// 存储
			SharedPreferences.Editor edit = preFerence.edit();
			// Clears every stored preference first, so no value from a previous user survives;
			// session is then stored only when it is non-empty.
			edit.clear().commit();
			if (user.getSessionKey() != null	&& !user.getSessionKey().equals("")) {
				String session = user.getSessionKey();
				edit.putString("session", session);
			}
			String uid = user.getId();
			edit.putString("uid", uid);
			// Each saved value is also copied into MSystem's static fields, so the rest of the app
			// sees the new login without reading preferences.
			MSystem.uid = uid;
			MSystem.session = user.getSessionKey();
			String nickname = user.getNickname();
			edit.putString("nickname", nickname);
			MSystem.nickname = nickname;
			String isTmp = user.getIsTmp();
			edit.putString("isTmp", isTmp);
			MSystem.isTmp = isTmp;
			String myPhoto = user.getPhoto();
			edit.putString("photo", myPhoto);
			MSystem.Photo = myPhoto;
			//清理掉本地缓存的头像文件
			try {
				// Deletes the cached avatar file so the previous user's picture is not shown;
				// failures are only printed.
				File file = new File("/sdcard/tuangou/myIcon.jpg");
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			edit.commit();
			Toast toast = new Toast(this);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
			// Resets OrdersActivity's shared paging state: both lists are emptied, start again at
			// page 1 and are marked as having more pages.
			OrdersActivity.pages[0] = 1;
			OrdersActivity.pages[1] = 1;
			OrdersActivity.radioButtonId = 0;
			OrdersActivity.mPayedOrders.clear();
			OrdersActivity.mUnPayOrders.clear();
			OrdersActivity.hasNextPages[0] = true;
			OrdersActivity.hasNextPages[1] = true;

			if ("login".equals(comeFrom)) {
				this.setResult(RESULT_OK);
			}
			finish();
		} else if ("#1006".equals(result)) {
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.existing_email);
		} else if ("#1008".equals(result)) {
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.existing_mobile_phone);
		} else if ("#1007".equals(result)) {
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.user_name_is_invalid);
		}

	}

	/***
	 * 错误提示
	 * @param errorId
	 */
	public void showError(int errorId){
		// Cases 1 and 3 show the same text. An id not listed keeps the old text but still shows
		// the panel.
		switch (errorId) {
		case 1:
			error_content.setText(R.string.nickname_can_not_be_empty);
			break;
		case 2:
			error_content.setText(R.string.e_mail_account_does_not_meet_the_format);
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

	public void onClick(View v) {
		// Every click, including back, adds one to the shared MSystem.pv counter.
		MSystem.pv++;
		switch (v.getId()) {
		case R.id.first_step_next_btn:
			inputPhoneNumber = phoneNumber.getText().toString();
			error_linear.setVisibility(View.GONE);
			// The number must be non-empty and pass StringTool.isMobileNO before a code is
			// requested; otherwise error 16 is shown.
			if (!"".equals(inputPhoneNumber) && StringTool.isMobileNO(inputPhoneNumber)) {
				// 注册
				executorService.execute(new Thread() {
					@Override
					public void run() {
						showProgress();
						// A successful code request sends message 5, which moves to step two and
						// starts the countdown.
						MResult mResult = MSystem.registerByPhoneNum(inputPhoneNumber);
						result = mResult.getErrorCode();
						resultHander.sendEmptyMessage(5);
						hideProgress();
					}
				});
			}else {
				showError(16);
			}
			break;
		case R.id.get_code_again:
			error_linear.setVisibility(View.GONE);
			// Requests a code again for the phone number stored in step one. The button is
			// unclickable while the countdown runs, so this starts only after message 2 enables
			// it.
			executorService.execute(new Thread() {
				@Override
				public void run() {
					showProgress();
					MResult mResult = MSystem
							.registerByPhoneNum(inputPhoneNumber);
					result = mResult.getErrorCode();
					resultHander.sendEmptyMessage(5);
					hideProgress();
				}
			});
			break;
		case R.id.submit_code:
			inputVerifyCode = inputCode.getText().toString();
			error_linear.setVisibility(View.GONE);
			if (!"".equals(inputVerifyCode)) {
				executorService.execute(new Thread() {
					@Override
					public void run() {
						showProgress();
						// Checks the code with type "1" for the stored phone number; message 4
						// moves to step three only if result is "".
						MResult mResult = MSystem.checkCode("1", inputPhoneNumber, inputVerifyCode);
						result = mResult.getErrorCode();
						resultHander.sendEmptyMessage(4);
						hideProgress();
					}
				});
			} else {
				showError(13);
			}
			break;
		case R.id.register_btn:
			error_linear.setVisibility(View.GONE);
			showName = nickname_text.getText().toString();
			mPasswd1 = register_password1.getText().toString();
			mPasswd2 = register_password2.getText().toString();
			inputPassword = mPasswd1;
			// Checks run in order and stop at the first failure: nickname, password present,
			// length check, repeat present, passwords match.
			if (StringTool.isNull(showName)) {
				showError(1);
			} else if (StringTool.isNull(mPasswd1)) {
				showError(5);
			} else if (StringTool.isNotLength6_16(mPasswd1)) {
				showError(10);
			} else if (StringTool.isNull(mPasswd2)) {
				showError(6);
			} else if (StringTool.isNotSamePassword(mPasswd1, mPasswd2)) {
				showError(7);
			} else {
				// 注册
				user = new User(sessionKey, nickname, id);
				// The worker reads showName and mPasswd1 when it runs, so they hold the values set
				// by this click unless another click changes them first.
				executorService.execute(new Thread() {
					@Override
					public void run() {
						showProgress();
						MResult mResult = MSystem.Register(user, showName,
								inputPhoneNumber, mPasswd1);
						result = mResult.getErrorCode();
						resultHander.sendEmptyMessage(1);
						hideProgress();
					}
				});
			}
			break;
		case R.id.title_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	public Handler resultHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 arrives after the register call and passes its code to resultAlert.
			if (msg.what == 1) {
				resultAlert(result);
			}
			// Message 2 marks the end of the countdown: the resend button is restored and made
			// clickable, and time is set back to 120.
			if (msg.what == 2) {
				regainCode.setBackgroundResource(R.drawable.button_util_normal);
				regainCode.setText("重获验证码");
				regainCode.setClickable(true);

				time = 120;
			}
			// Message 3 arrives once per countdown tick and shows the seconds still left.
			if (msg.what == 3) {
				regainCode.setText("重获验证码(" + time + "秒)");
			}
			if (msg.what == 4) {
				// 验证码校验通过，进入第三步
				if (result.equals("")) {
					// Stops the countdown because the code is accepted; time is reset so a later
					// countdown starts at 120.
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
					// 验证失败，弹出失败信息
					showError(12);
				}
			}
			// Message 5 follows a code request. On success it shows step two; code "10062" shows
			// error 15, and any other failure shows error 14.
			if (msg.what == 5) {
				if (result.equals("")) {
					step1.setTextColor(Color.GRAY);
					step2.setTextColor(getResources().getColor(R.color.step_tab));
					step3.setTextColor(Color.GRAY);
					// 隐藏手机号中间四位
					String maskedNum = inputPhoneNumber.substring(0, 3) + "****" + inputPhoneNumber.substring(7);
					// Masks digits 4 to 7 of the number, e.g. "13812345678" becomes "138****5678".
					verifyInfo.setText("验证短信已发送到手机：" + maskedNum);
					firstStep.setVisibility(View.GONE);
					secondStep.setVisibility(View.VISIBLE);
					regainCode.setText("(重获验证码（120秒）)");
					regainCode.setClickable(false);
					regainCode.setBackgroundResource(R.drawable.button_util_pressed);
					// Runs every 1000 ms from 0 ms: while time > 0 it lowers it by one and sends
					// 3, so the first tick already shows 119. At 0 it cancels the timer and sends
					// 2.
					task = new TimerTask() {
						public void run() {
							if (time > 0) {
								time = time - 1;
								resultHander.sendEmptyMessage(3);
							} else {
								timer.cancel();
								resultHander.sendEmptyMessage(2);
							}
						}
					};
					// A new Timer is needed because the previous one may have been cancelled, and
					// a cancelled Timer throws on schedule.
					timer = new Timer();
					timer.schedule(task, 0, 1000);
				} else {
					if (result.equals("10062")) {
						showError(15);
					} else {
						showError(14);
					}
				}
			}
		}

	};

}
