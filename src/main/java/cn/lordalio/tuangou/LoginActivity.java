/*
 * Shows the sign-in screen and logs the user in either with an account (email or mobile number)
 * plus password, or through OAuth with one of three social accounts. Each path builds a fresh User
 * and runs the server call on executorService, off the UI thread. The worker stores the error code
 * in the shared field result and posts message 1 to resultHandler, which calls resultAlert on the
 * UI thread. An empty code counts as success: resultAlert rewrites the saved preferences, copies
 * the user into static MSystem fields, resets the OrdersActivity paging state and closes the
 * screen. Known error codes show a message in the error bar instead.
 */
package cn.lordalio.tuangou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.OauthCallbackListener;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 */
public class LoginActivity extends ParentActivity implements View.OnClickListener {

	private EditText editPhoneNumber, editPassword;
	private Button back;
	private TextView register, login_btn, forget_pwd, error_content, title_center;
	private LinearLayout error_linear, keep_state,login_qq, login_sina, login_renren;
	/**
	 * Whether the keep-login-state box is ticked. It is static and public, so it keeps its last
	 * value across instances of this screen; resultAlert saves uid, nickname and photo to
	 * preferences only when it is true.
	 */
	public static boolean isSelected = true;
	private ImageView select_state, unselect_state;

	/**
	 * sessionKey, nickname and id are never assigned in this class, so each User built from them
	 * gets their default null values.
	 */
	private String inputPhoneNumber = "", inputPassword = "", sessionKey, nickname, id;

	private User user;

	/**
	 * Error code of the last server call, written by a worker thread and read when resultHandler
	 * handles message 1; an empty string means success in resultAlert.
	 */
	private String result = "";
	
	/**
	 * Nickname looked up after QQ OAuth; if the lookup throws, it keeps its last value, which
	 * starts empty.
	 */
	private String nickname_qq = "";

	/**
	 * Token pair read from the OAuth access-token JSON under the keys "secret" and "key"; shared
	 * by all three social logins and read later by the worker thread.
	 */
	private String secret = "", key = "";

	/**
	 * Prefill for the account box, taken from the optional "phone" intent extra; empty means no
	 * prefill.
	 */
	private String phone = "";

	/**
	 * Replaced on each showProgress call, so hideProgress dismisses only the most recent dialog.
	 */
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		if (getIntent().hasExtra("phone")) {
			phone = getIntent().getStringExtra("phone");
		}

		// ---------------------------------------------------界面初始化设置----------------------------------------------------
		setViews();

		// ---------------------------------------------------所有点击事件----------------------------------------------------
		setOnClickListeners();

		// Focus moves to the password box, so a prefilled account only needs its password typed.
		if (!phone.equals("")) {
			editPhoneNumber.setText(phone);
			editPassword.requestFocus();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// --------------------------------------------------界面初始化设置-------------------------------------------------------
	private void setViews() {
		// 设置顶部标题
		back = (Button) findViewById(R.id.title_btn_left);
		back.setBackgroundResource(R.drawable.title_back_normal);
		register = (TextView) findViewById(R.id.login_register);
		register.setOnClickListener(this);

		title_center = (TextView) findViewById(R.id.title_text_center);
		// An existing login (isLogin with 0) makes the title read switch accounts, unless
		// isLoginDummy is true, in which case the plain login title is kept.
		if (MSystem.isLogin(this, 0)) {
			if (MSystem.isLoginDummy(this)) {
				title_center.setText(R.string.login);
			} else {
				title_center.setText(R.string.switch_accounts);
			}
		} else {
			title_center.setText(R.string.login);
		}

		editPhoneNumber = (EditText) findViewById(R.id.edit_email);
		editPassword = (EditText) findViewById(R.id.edit_password);
		error_linear = (LinearLayout) findViewById(R.id.error_message);
		login_btn = (TextView) findViewById(R.id.login_btn);
		forget_pwd = (TextView) findViewById(R.id.forget_pwd);
		error_content = (TextView) findViewById(R.id.error_content);
		keep_state = (LinearLayout) findViewById(R.id.keep_state);
		// The two tick images are looked up inside keep_state; onClick swaps their visibility to
		// show the state of isSelected.
		select_state = (ImageView) keep_state.findViewById(R.id.select_state);
		unselect_state = (ImageView) keep_state.findViewById(R.id.unselect_state);

		login_qq = (LinearLayout) findViewById(R.id.qq);
		login_sina = (LinearLayout) findViewById(R.id.sina);
		login_renren = (LinearLayout) findViewById(R.id.renren);
	}

	// --------------------------------------------------所有点击事件-------------------------------------------------------
	private void setOnClickListeners() {
		// 返回按钮
		back.setOnClickListener(this);
		// register already got its listener in setViews, so it is not set again here.
		login_btn.setOnClickListener(this);

		login_qq.setOnClickListener(this);
		login_sina.setOnClickListener(this);
		login_renren.setOnClickListener(this);

		forget_pwd.setOnClickListener(this);
		keep_state.setOnClickListener(this);
	}

	/**
	 * Counts every click in MSystem.pv, then dispatches by view id. The password and OAuth paths
	 * leave the outcome to resultHandler. Forgot-password and register start other screens with
	 * request code 1, so that onActivityResult can close this one.
	 */
	public void onClick(View v) {
		MSystem.pv++;
		switch (v.getId()) {
	// OAuth with the sina account; on success the stored token is read and sent to
	// login_register_weibo with the tag "sina" and an empty nickname.
	case R.id.sina: {
		OauthCallbackListener listener_sina = new OauthCallbackListener() {

			@Override
			public void onError(UMSNSException exception, SHARE_TO shareTo) {
				Toast.makeText(LoginActivity.this, "认证失败，请稍后再试", Toast.LENGTH_LONG).show();
				exception.printStackTrace();
			}

			@Override
			public void onComplete(Bundle values, SHARE_TO shareTo) {
				// A missing "secret" or "key" throws JSONException, which is only logged; no
				// request is sent and no progress dialog appears.
				JSONObject info_sina = UMSnsService.getAccessToken(LoginActivity.this, SHARE_TO.SINA);
				try {
					secret = info_sina.getString("secret");
					key = info_sina.getString("key");
					user = new User(sessionKey, nickname, id);
					// The request runs on executorService. showProgress and hideProgress post to
					// the UI thread themselves, and the result travels back through the result
					// field and message 1.
					executorService.execute(new Thread() {
						public void run() {
							showProgress();
							MResult mResult = MSystem.login_register_weibo(user, key, secret, "sina", "");
							result = mResult.getErrorCode();
							resultHandler.sendEmptyMessage(1);
							hideProgress();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		UMSnsService.oauthSina(this, listener_sina);
	}
		break;
	// Same flow as sina, but the nickname is fetched first and passed along with the tag "qq". A
	// failed lookup is only logged, and the login still goes ahead with the previous nickname_qq
	// value.
	case R.id.qq: {
		OauthCallbackListener listener_qq = new OauthCallbackListener() {

			@Override
			public void onError(UMSNSException exception, SHARE_TO shareTo) {
				Toast.makeText(LoginActivity.this, "认证失败，请稍后再试", Toast.LENGTH_LONG).show();
				exception.printStackTrace();
			}

			// 获取OAuth认证后的accessToken和secretAccessToken
			@Override
			public void onComplete(Bundle values, SHARE_TO shareTo) {
				JSONObject info_qq = UMSnsService.getAccessToken(LoginActivity.this, SHARE_TO.TENC);
				try {
					nickname_qq = UMSnsService.getUserNickname(LoginActivity.this, SHARE_TO.TENC);
				} catch (UMSNSException e1) {
					e1.printStackTrace();
				}
				try {
					secret = info_qq.getString("secret");
					key = info_qq.getString("key");
					user = new User(sessionKey, nickname, id);
					executorService.execute(new Thread() {
						public void run() {
							showProgress();
							MResult mResult = MSystem.login_register_weibo(user, key, secret, "qq", nickname_qq);
							result = mResult.getErrorCode();
							resultHandler.sendEmptyMessage(1);
							hideProgress();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		UMSnsService.oauthTenc(this, listener_qq);
	}
		break;
	// 记住登陆状态
	case R.id.keep_state:
		// Treats the box as ticked when the tick image is visible or the untick image is
		// INVISIBLE, and then unticks it; otherwise it ticks it. The swaps use GONE, never
		// INVISIBLE, so the second test can only match the layout's starting state.
		if(select_state.getVisibility() == View.VISIBLE || unselect_state.getVisibility() == View.INVISIBLE) {
			isSelected = false;
			select_state.setVisibility(View.GONE);
			unselect_state.setVisibility(View.VISIBLE);
		} else {
			isSelected = true;
			select_state.setVisibility(View.VISIBLE);
			unselect_state.setVisibility(View.GONE);
		}
		
		break;

	// 点击登录按钮
	case R.id.login_btn:
		// Checks run in order and stop at the first failure: an empty account gives 1, an account
		// that is neither an email nor a mobile number gives 8, and an empty password gives 3. For
		// example "abc" with any password shows code 8.
		inputPhoneNumber = editPhoneNumber.getText().toString();
		inputPassword = editPassword.getText().toString();
		if (StringTool.isNull(inputPhoneNumber)) {
			showError(1);
			return;
		} else if (!StringTool.isEmail(inputPhoneNumber) && !StringTool.isMobileNO(inputPhoneNumber)) {
			showError(8);// 邮箱或手机号格式不正确
			return;
		} else if (StringTool.isNull(inputPassword)) {
			showError(3);
			return;
		} else {
			user = new User(sessionKey, nickname, id);
			executorService.execute(new Thread() {
				public void run() {
					showProgress();
					MResult mResult = MSystem.Login(user, inputPhoneNumber, inputPassword);
					// The connection check runs after MSystem.Login returns. Without a connection
					// the code is dropped and message 2 is posted, so result keeps its previous
					// value.
					if (getNetConnectState(LoginActivity.this)) {
						result = mResult.getErrorCode();
						resultHandler.sendEmptyMessage(1);
						hideProgress();
					} else {
						resultHandler.sendEmptyMessage(2);
					}
				}
			});
		}
		break;
	// 点击忘记密码
	case R.id.forget_pwd:
		// Request code 1: onActivityResult closes this screen when the child returns RESULT_OK or
		// result code 1.
		Intent intent_card = new Intent(LoginActivity.this, ForgetPwdActivity.class);
		intent_card.putExtra("from", "login");
		startActivityForResult(intent_card, 1);
		break;
	// 进入注册页面
	case R.id.login_register:
		Intent mIntent = new Intent(LoginActivity.this, RegisterActivity.class);
		mIntent.putExtra("from", "login");
		startActivityForResult(mIntent, 1);
		break;
	// 调用第三方登陆密钥-----人人网
	case R.id.renren:
		// Same flow as sina, using the RENR token and the tag "renren".
		OauthCallbackListener listener_renren = new OauthCallbackListener() {

			@Override
			public void onError(UMSNSException exception, SHARE_TO shareTo) {
				Toast.makeText(LoginActivity.this, "认证失败，请稍后再试", Toast.LENGTH_LONG).show();
				exception.printStackTrace();
			}

			// 获取OAuth认证后的accessToken和secretAccessToken
			@Override
			public void onComplete(Bundle values, SHARE_TO shareTo) {
				JSONObject info_renren = UMSnsService.getAccessToken(LoginActivity.this, SHARE_TO.RENR);
				try {
					secret = info_renren.getString("secret");
					key = info_renren.getString("key");
					user = new User(sessionKey, nickname, id);
					executorService.execute(new Thread() {
						public void run() {
							showProgress();
							MResult mResult = MSystem.login_register_weibo(user, key, secret, "renren", "");
							result = mResult.getErrorCode();
							resultHandler.sendEmptyMessage(1);
							hideProgress();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		UMSnsService.oauthRenr(this, listener_renren);
		break;
	// 返回按钮
	case R.id.title_btn_left:
		this.finish();
		break;
	}
	}

	// 消息处理器，处理登录结果
	public Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 shows the stored result through resultAlert. Message 2 is the no-network
			// path; the worker's no-network branch skips hideProgress, so the dialog is dismissed
			// here.
			if (msg.what == 1) {
				resultAlert(result);
			} else if (msg.what == 2) {
				hideProgress();
				Toast.makeText(LoginActivity.this, "亲,没有网络,请检查网络状态重试。", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	
	/**
	 * 登陆提示弹窗
	 */
	public void resultAlert(String result) {
		// The custom toast view is built up front but is shown only on success.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_error, (ViewGroup) findViewById(R.id.llToast));
		ImageView img = (ImageView) layout.findViewById(R.id.tvImageToast);
		img.setImageResource(R.drawable.icon);
		TextView title = (TextView) layout.findViewById(R.id.tvTitleToast);
		TextView text = (TextView) layout.findViewById(R.id.tvTextToast);
		// 若登录成功
		if ("".equals(result)) {
			title.setText(R.string.login_successful);
			text.setText(R.string.thanks_for_using);
			SharedPreferences.Editor edit = preFerence.edit();
			
			// clear().commit() wipes every saved preference before the new values go in, so
			// entries such as uid from a previous account do not survive when isSelected is false.
			edit.clear().commit();
			// The session is written only when it is non-null and non-empty.
			if (user.getSessionKey() != null && !user.getSessionKey().equals("")) {
				edit.putString("session", user.getSessionKey());
			}
			MSystem.uid = user.getId();
			MSystem.session = user.getSessionKey();
			MSystem.nickname = user.getNickname();
			MSystem.isTmp = user.getIsTmp();
			MSystem.Photo = user.getPhoto();
			// uid, nickname, photo and the isSelected flag are kept only when the box is ticked;
			// isTmp and the unread order count are stored either way.
			if (isSelected) {
				edit.putString("uid", user.getId());
				edit.putString("nickname", user.getNickname());
				edit.putString("photo", user.getPhoto());
				edit.putBoolean("isSelected", true);
			}
			edit.putString("isTmp", user.getIsTmp());
			edit.putInt("unread_order", MSystem.unReadOrder);// 未完结的订单数
			//清除用户头像
			try {
				// The cached avatar file is removed; File.delete reports failure by returning
				// false, and that value is ignored here.
				File file = new File("/sdcard/tuangou/myIcon.jpg");
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A single commit for everything put since the clear.
			edit.commit();

			Toast toast = new Toast(this);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();

			// 重新加载订单
			OrdersActivity.pages[0] = 1;
			OrdersActivity.pages[1] = 1;
			// Both order lists are emptied and their page counters and has-next flags reset, so
			// the orders screen reloads from page 1.
			OrdersActivity.mPayedOrders.clear();
			OrdersActivity.mUnPayOrders.clear();
			OrdersActivity.hasNextPages[0] = true;
			OrdersActivity.hasNextPages[1] = true;
			
			finish();
			
		} else if ("#1004".equals(result)) {
			// Failure codes keep the screen open and reveal the error bar with the matching
			// message.
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.Password_is_incorrect_please_re_enter);// 密码错误，请重新输入
		} else if ("#2001".equals(result)) {
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.phone_number_does_not_exist);// 手机号未注册
		} else if ("#2002".equals(result)) {
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.mailbox_does_not_exist);// 邮箱未注册
		} else if ("#2003".equals(result)) {
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.e_mail_or_phone_number_is_wrong);// 邮箱或手机号错误
		} else if ("#1001".equals(result)) {
			error_linear.setVisibility(View.VISIBLE);
			error_content.setText(R.string.user_name_or_password_can_not_be_empty);// 用户名或者密码不能为空
		}
	}

	/**
	 * Result code 1 is forwarded with its data to whoever started this screen before it closes;
	 * RESULT_OK on request 1 just closes it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			setResult(1, data);
			finish();
		}
		if (resultCode == RESULT_OK && requestCode == 1) {
			finish();
		}
	}

	/**
	 * Maps a local validation code to a message and always reveals the error bar; an unknown id
	 * shows the bar with its previous text. onClick uses only codes 1, 3 and 8.
	 */
	public void showError(int id) {
		switch (id) {
		case 1:
			error_content.setText(R.string.account_can_not_be_empty);// 账号不能为空
			break;
		case 2:
			error_content.setText(R.string.e_mail_account_does_not_meet_the_format);// 电子邮箱格式不对
			break;
		case 3:
			error_content.setText(R.string.password_can_not_be_empty);// 密码不能为空
			break;
		case 4:
			error_content.setText(R.string.user_name_or_password_can_not_be_empty);// 用户名或者密码不能为空
			break;
		case 5:
			error_content.setText(R.string.phone_or_email_does_not_exist);// 手机号或者邮箱未注册
			break;
		case 6:
			error_content.setText(R.string.not_verified_by_phone);// 手机号未验证
			break;
		case 7:
			error_content.setText(R.string.not_verified_by_mail);// 邮箱未验证
			break;
		case 8:
			error_content.setText(R.string.e_mail_or_phone_number_is_wrong);// 邮箱或手机号错误
			break;
		case 9:
			error_content.setText(R.string.the_password_is_incorrect);// 密码错误
			break;
		}
		error_linear.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Posts to the UI thread, so worker threads can call it; each call creates a new dialog and
	 * overwrites mProgress.
	 */
	protected void showProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				mProgress = new ProgressDialog(LoginActivity.this);
				mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mProgress.setMessage("正在登录，请稍后...");
				mProgress.show();
			}
		});
	}

	/**
	 * Dismisses the latest dialog on the UI thread, and does nothing if none has been shown yet.
	 */
	@Override
	protected void hideProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgress != null) {
					mProgress.dismiss();
				}
			}
		});
	}

}
