/*
 * Drives the "more" settings tab inside MainTabActivity: it shows the login state, sizes and
 * clears the image cache under /sdcard/tuangou, stores the push and Wi‑Fi image switches, checks
 * for a new version and handles logout and the back key. Work that may block (cache sizing,
 * version check) runs on the inherited executorService and reports back through mHander, which
 * alone updates views from those results. setViews must run before setData, getFileSize and
 * setOnClickListeners, because they all use the views it looks up. Login data and statistics are
 * shared with other screens through MSystem's static fields and the inherited preFerence store.
 */
package cn.lordalio.tuangou;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.service.MSystem;
import cn.lordalio.tuangou.service.PushService;
import cn.lordalio.tuangou.util.Util;

import com.umeng.api.sns.UMSnsService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

public class SettingsActivity extends ParentActivity implements View.OnClickListener {

	private ProgressDialog mProgress;// 进度框
	private LinearLayout layout_stow = null;
	private LinearLayout layout_cards = null;
	private LinearLayout layout_user_info = null;
	private LinearLayout layout_propose = null;
	private LinearLayout layout_contact = null;
	private LinearLayout layout_version = null;
	private LinearLayout layout_about = null;
	private LinearLayout layout_apps = null;
	private LinearLayout layout_change_city = null;
	private LinearLayout layout_FAQ = null; // 常见问题
	private CheckBox checkbox_push = null; // 消息推送switch
	private CheckBox checkbox_wifi = null; // 非WiFi下也显示图片 switch
	private LinearLayout layout_cache = null;
	private LinearLayout layout_custom_service = null; // 客服电话
	private TextView text_service_phone = null; // 客服电话
	private TextView cache_des = null; // 缓存图片容量统计
	private TextView userName = null; // 左上角用户名
	private TextView mTitle_btn_right = null; // 注册按钮
	private TextView mTitle_btn_left = null;
	private TextView mTitle_btn_center = null;
	
	/**
	 * Cache directory whose size is shown and whose files the clear-cache action deletes.
	 */
	private File file = new File("/sdcard/tuangou");

	
	/**
	 * Cache size in kb, written by the background size thread and read on the main thread; it
	 * starts at 100, and that value is shown until the first size result arrives.
	 */
	private long  Img_Size = 100;
	
	/**
	 * Text from a successful version check, set before IS_VERSION is posted so updateVersion can
	 * show it.
	 */
	private String versionData;// 检查版本号的返回数据

	private MainTabActivity parentView;
	public static final int IS_VERSION = 0;
	public static final int NOT_VERSION = 1;
	protected static final int CLEAR_CACHE = 2;
	protected static final int CLEAR_CACHE_SUCC = 3;
	protected static final int CLEAR_CACHE_FILE = 4;
	protected static final int GO_TO_BEFORE = 5;

	public static Boolean result;

	int init, x, lastX;

	// 定义用来接收 消息 处理的Handler
	public Handler mHander = new Handler() {
		// Runs on the main thread and is the bridge from worker threads to the views.
		// CLEAR_CACHE_FILE starts deletion, CLEAR_CACHE_SUCC arrives later and resets the label,
		// and GO_TO_BEFORE shows the freshly measured Img_Size.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == IS_VERSION) {
				hideProgress();
				updateVersion();
			} else if (msg.what == NOT_VERSION) {
				hideProgress();
				Toast.makeText(SettingsActivity.this, R.string.notVersion, Toast.LENGTH_LONG).show();

			} else if (msg.what == CLEAR_CACHE_SUCC) {
				// Only the label is reset to 0 here; Img_Size keeps its old value until the next
				// getFileSize run, for example from onResume.
				cache_des.setText("清理缓存图片　　0 kb");
				Toast.makeText(SettingsActivity.this, "清理缓存成功", Toast.LENGTH_LONG)
						.show();
				hideProgress();	
			} else if (msg.what == CLEAR_CACHE_FILE) {
				delAllFile(file.toString());

			} else if (msg.what == GO_TO_BEFORE) {

				cache_des.setText("清理缓存图片　　"+Img_Size + " kb");

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		setViews();
		getFileSize();
		setData();
		setOnClickListeners(); // 给控件绑定事件
		
		// 读取所有switch 的初始状态 
		Boolean mSwitch = preFerence.getBoolean("push_switch", true);
		Boolean mWifiSwitch = preFerence.getBoolean("wifi_switch",true);
		checkbox_push.setChecked(mSwitch);
		checkbox_wifi.setChecked(mWifiSwitch);
		
	}

	/**
	 * 获取文件大小
	 */
	private void getFileSize() {
		// Measures the cache off the main thread, then always posts GO_TO_BEFORE, even after an
		// exception, so the label is refreshed with whatever Img_Size now holds.
		executorService.execute(new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					Img_Size = getFileSize(file);

				} catch (Exception e) {
					e.printStackTrace();
				}
				mHander.sendEmptyMessage(GO_TO_BEFORE);

			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the size shown reflects files written or removed
		// elsewhere; on first launch it runs right after the call in onCreate.
		getFileSize();
	}

	@Override
	protected void onRestart() {
		// Refreshes the account label and title button when coming back, for example from the
		// login or register screens.
		setData();
		super.onRestart();
	}

	// 设置控件
	private void setViews() {
		layout_stow = (LinearLayout) findViewById(R.id.layout_stow);
		layout_cards = (LinearLayout) findViewById(R.id.layout_cards);
		layout_user_info = (LinearLayout) findViewById(R.id.layout_user_info);
		layout_propose = (LinearLayout) findViewById(R.id.layout_propose);
		layout_contact = (LinearLayout) findViewById(R.id.layout_contact);
		layout_version = (LinearLayout) findViewById(R.id.layout_version);
		layout_about = (LinearLayout) findViewById(R.id.layout_about_us);
		layout_apps = (LinearLayout) findViewById(R.id.layout_apps);
		layout_change_city = (LinearLayout) findViewById(R.id.layout_change_city);
		layout_FAQ = (LinearLayout) findViewById(R.id.layout_FAQ);

		checkbox_push = (CheckBox) findViewById(R.id.checkbox_push);
		layout_cache = (LinearLayout) findViewById(R.id.layout_cache);
		cache_des = (TextView) findViewById(R.id.cache_des);
		checkbox_wifi = (CheckBox) findViewById(R.id.checkbox_wifi);
		layout_custom_service = (LinearLayout) findViewById(R.id.layout_custom_service);
		text_service_phone = (TextView) findViewById(R.id.text_service_phone);
		text_service_phone.setText(Html.fromHtml("客服电话：" + "<font color=#00AEFF>"
				+ "400-1234567" + "</font>"));
		userName = (TextView) findViewById(R.id.user_name);

		// The tab host is used as the parent activity; the cast assumes this screen is always
		// hosted by MainTabActivity.
		parentView = (MainTabActivity) getParent();

        mTitle_btn_left = (TextView) findViewById(R.id.title_btn_left);
		mTitle_btn_right = (TextView) findViewById(R.id.title_btn_right);
		mTitle_btn_right.setText("注册");
		mTitle_btn_center = (TextView) findViewById(R.id.title_text_center);
		mTitle_btn_center.setText("更多");
		mTitle_btn_left.setVisibility(View.VISIBLE);
		mTitle_btn_right.setVisibility(View.VISIBLE);

	}

	// 数据处理
	private void setData() {
		
		 // Label priority is nickname, then uid, then "not logged in". The right button shows
		 // register for a temporary account ("1") and logout otherwise, and it is only changed
		 // when a nickname exists.
		 MSystem.isLogin(SettingsActivity.this, IS_VERSION);
		 if(!"".equals(MSystem.nickname)){
				userName.setText(getResources().getString(R.string.my_account)
						+ MSystem.nickname);
				if(MSystem.isTmp.equals("1")){
					mTitle_btn_right.setText("注册");
				}else{
					mTitle_btn_right.setText("退出");
				}
			}
			else if(!"".equals(MSystem.uid)){
			    	userName.setText(getResources().getString(R.string.my_account)
							+ MSystem.uid);
			    }else{
					userName.setText(R.string.You_are_not_logged_in);
				}
		
		
		
		cache_des.setText("清理缓存图片　　"+Img_Size + " kb");
	}

	// 控件绑定事件
	private void setOnClickListeners() {
		layout_stow.setOnClickListener(this);
		layout_cards.setOnClickListener(this);
		layout_user_info.setOnClickListener(this);
		layout_propose.setOnClickListener(this);
		layout_version.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		layout_apps.setOnClickListener(this);
		layout_change_city.setOnClickListener(this);
		layout_FAQ.setOnClickListener(this);
		layout_contact.setOnClickListener(this);
		mTitle_btn_right.setOnClickListener(this);
		mTitle_btn_left.setOnClickListener(this);
		checkbox_push.setOnClickListener(this);
		layout_cache.setOnClickListener(this);
		checkbox_wifi.setOnClickListener(this);
		layout_custom_service.setOnClickListener(this);
	}

	/**
	 * 设置事件的监听 用户中心的 设置那块的跳转
	 * 
	 * @return void
	 */
	@Override
	public void onClick(View v) {
		// Every click counts as a page view, including switch toggles; the counter is stored when
		// the app exits through onKeyDown.
		MSystem.pv++;
		switch (v.getId()) {
		case R.id.title_btn_left: // 展开/收起侧边菜单

			MainTabActivity.setMoving();
			break;
		case R.id.layout_user_info:

			Intent intent_userinfo = new Intent(this, LoginActivity.class);
			startActivity(intent_userinfo);
			break;
		case R.id.layout_contact: // 通讯录好友
			startActivity(new Intent(this, CompareContacts.class));
			break;
		case R.id.layout_stow: // 我的收藏
			MainTabActivity.mHost.setCurrentTabByTag("collections_tab");
			break;
		case R.id.layout_cards: // 我的卡券
			MainTabActivity.showOrders();
			break;
		case R.id.layout_FAQ:

			Intent intent_FAQ = new Intent(this, FAQActivity.class);
			startActivity(intent_FAQ);
			break;
		case R.id.layout_propose: // 投诉建议

				Intent intent_propose = new Intent(this, ProposeActivity.class);
				startActivity(intent_propose);
			break;
		case R.id.layout_change_city: // 切换城市

			Intent intent_change = new Intent(this, ChangeCityActivity.class);
			intent_change.putExtra("from", "setting");
			startActivity(intent_change);

			break;
		case R.id.layout_version: // 版本检查
			// The progress dialog is shown from the worker thread via runOnUiThread; a successful
			// result means a newer version exists and carries the prompt text, any other result
			// gives the "no new version" toast.
			executorService.execute(new Thread() {

				public void run() {

					showProgress(1);// 显示进度框

					MResult r = MSystem.checkVersion();
					if (r != null) {
						if (r.isSuccess()) { // 有新版本，data 为提示文字
							versionData = r.data;

							mHander.sendEmptyMessage(IS_VERSION);
						} else {
							mHander.sendEmptyMessage(NOT_VERSION);
						}
					}

				}

			});
			break;
		case R.id.layout_about_us:
			Intent intent_about = new Intent(this, AboutUsActivity.class);
			startActivity(intent_about);
			break;
		case R.id.layout_custom_service: // 客服电话 打电话
			call();
			break;
		case R.id.layout_apps:

			Intent intent_apps = new Intent(this, AppsActivity.class);
			startActivity(intent_apps);

			break;
		case R.id.layout_cache: // 清理缓存

			// Img_Size is in whole kb, so a cache under 1024 bytes also reads as 0 and takes this
			// branch.
			if (Img_Size == 0 ) {
				Toast.makeText(SettingsActivity.this, "暂无缓存图片，无需清理",
						Toast.LENGTH_LONG).show();
			} else {
				clearCache();
			}

			break;
		case R.id.checkbox_wifi: // 记录wifi 是否显示 下面的有图没图的问题

			SharedPreferences.Editor edit1 = preFerence.edit(); // preferences编辑器
			// mCacheWifiSwitch mirrors the box, while wifi_switch is the effective value: with the
			// box off, images still show when the current network is Wi‑Fi. The stored preference
			// always records the box state itself.
			MSystem.mCacheWifiSwitch = checkbox_wifi.isChecked();
			if (checkbox_wifi.isChecked()) {
				MSystem.wifi_switch = true;
				edit1.putBoolean("wifi_switch", true);

			} else {
				if (Util.getWiFiState(SettingsActivity.this)) { // 当前网络是WiFi时仍显示图片
					MSystem.wifi_switch = true;
				} else {
					MSystem.wifi_switch = false;
				}
				edit1.putBoolean("wifi_switch", false);

			}
			edit1.commit();
			break;
		case R.id.checkbox_push: // 消息推送

			SharedPreferences.Editor edit = preFerence.edit(); // preferences编辑器

			// The service is only started or stopped when its running state differs from the box,
			// so repeated toggles never send a duplicate start or stop.
			if (checkbox_push.isChecked()) { // 开启后自动开启消息推送
				if (!(isServiceRunning(SettingsActivity.this, PushService.class
						.getName()))) {
					PushService.actionStart(this);
				}
				edit.putBoolean("push_switch", true); // key存入的是开关的状态

			} else {
				if (isServiceRunning(SettingsActivity.this, PushService.class
						.getName())) {
					PushService.actionStop(this); // 关闭消息推送
				}
				edit.putBoolean("push_switch", false);
			}
			edit.commit();
			break;
		case R.id.title_btn_right:
			//退出功能
			if(mTitle_btn_right.getText().equals("退出")){
				// Logout clears both the in-memory MSystem fields and their stored copies, marks
				// the account as not temporary, and signs out of the three social-share platforms.
				MSystem.nickname = "";
				MSystem.uid = "";
				MSystem.session = "";
				SharedPreferences.Editor edit2 = preFerence.edit(); // preferences编辑器
				edit2.putString("uid", "");
				edit2.putString("session", "");
				edit2.putString("nickname","");
				edit2.putString("isTmp","0");
				edit2.putBoolean("isSelected", false);
				edit2.commit();
				mTitle_btn_right.setText("注册");
				userName.setText(R.string.You_are_not_logged_in);
				UMSnsService.writeOffAccount(this, UMSnsService.SHARE_TO.SINA);
				UMSnsService.writeOffAccount(this, UMSnsService.SHARE_TO.TENC);
				UMSnsService.writeOffAccount(this, UMSnsService.SHARE_TO.RENR);
				Toast.makeText(SettingsActivity.this, "退出账号成功", 
		                Toast.LENGTH_LONG).show();
			}else{
	           Intent mIntent = new Intent(this, RegisterActivity.class);
	             startActivity(mIntent);
		        }  
			break;
				
		}
	}

	// 拨打客服热线
	public void call() {
		// Hands the tel: URI to an activity that views it, with this package given as the
		// application id.
		Uri uri = Uri.parse("tel:" + "400-1234567"); // 将要拨打的电话号码
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
		startActivity(intent);
	}

	// 判断该服务是否开启
	public boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are inspected, so a service beyond that list is
		// reported as not running.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		// An empty service list means nothing matches, so return at once.
		if (!(serviceList.size() > 0)) { // 没有运行中的服务
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 取得文件夹大小，单位 kb
	 */
	public long getFileSize(File f) throws Exception {
		// Returns the total in kb, truncated. Each subfolder's kb result is scaled back to bytes
		// before adding. Example: a 1500-byte file plus a subfolder holding 3000 bytes gives
		// 3000/1024 = 2, then 2*1024 + 1500 = 3548, then 3548/1024 = 3 kb. A missing or unreadable
		// folder counts as 0.
		long size = 0;
		File flist[] = f.listFiles();
		if (flist == null) { // 文件夹不存在或无法读取
			return 0;
		}
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]) * 1024; // the folder's size comes back in kb
			} else {
				size = size + flist[i].length();
			}
		}

		return size / 1024;

	}

	// 清理缓存图
	public void clearCache() {

		// Deletion is not started here; the confirm button posts CLEAR_CACHE_FILE so delAllFile
		// runs from the handler on the main thread.
		new AlertDialog.Builder(SettingsActivity.this)
				.setIcon(R.drawable.icon)
				.setTitle("清除缓存图片")
				.setMessage("将会清除缓存图片")
				.setPositiveButton("立即清除",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								
								mHander.sendEmptyMessage(CLEAR_CACHE_FILE);

							}
						})
				.setNegativeButton("取消清除",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 关闭对话框
								dialog.dismiss();
							}
						}).create().show();

	}

	// 删除一个文件夹
	public void delFolder(String folderPath) {
		// File.delete on a folder that is not empty returns false without throwing, so the folder
		// stays if subfolders remain after delAllFile.
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath;
			filePath = filePath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除指定文件夹下所有文件
	// param path 文件夹完整绝对路径
	public void delAllFile(String path) {
		// The progress dialog and the success message posted 2000 ms later are both queued before
		// any checks, so they happen even when the path is missing or not a folder.
		showProgress(2);
		mHander.sendEmptyMessageDelayed(CLEAR_CACHE_SUCC, 2000);
		
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			return;
		}
		// Only plain files directly inside the folder are deleted; subfolders and their contents
		// are left in place.
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Joins the name with a separator unless the path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();

			}

		}

	}

	// 版本更新提示，不可取消
	public void updateVersion() {
		// The dialog cannot be dismissed with the back key; only its two buttons close it. OK
		// opens the download link in a viewer, and Cancel just closes it.
		new AlertDialog.Builder(this).setIcon(R.drawable.icon)
				.setTitle(R.string.upgrade_tips).setCancelable(false)
				.setMessage(versionData)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("http://downloads.example/tuangou.apk");

						 if (uri != null){
				                 Intent intent = new Intent(Intent.ACTION_VIEW, uri);    
				                 SettingsActivity.this.startActivity(intent);
				              }    
						
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	// 返回键捕获
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed here; every other key goes to the parent handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// A left padding other than -10 means the side menu is showing, so back toggles it
			// instead of leaving.
			if (MainTabActivity.leftView.getPaddingLeft() != -10) {
				MainTabActivity.setMoving();
			} else {
				// Child 1 of the flipper is a second-level view; back returns from it first.
				if (MainTabActivity.viewFlippers.getDisplayedChild() == 1) {
					MainTabActivity.viewBack();

				} else if (exit == 2) {

					// Seconds since the epoch: the millisecond time is divided by 1000 as a long
					// before rounding.
					MSystem.last_end_time = Math.round(new Date()
							.getTime() / 1000);
					SharedPreferences.Editor edit = preFerence.edit();
					// All statistics are stored as strings so they can be read back with
					// getString.
					edit.putString("last_end_time", new StringBuilder(String
							.valueOf(MSystem.last_end_time)).toString());
					edit.putString("last_start_time", new StringBuilder(String
							.valueOf(MSystem.last_start_time)).toString());
					edit.putString("pv", new StringBuilder(String
							.valueOf(MSystem.pv)).toString());
					edit.putString("buy", new StringBuilder(String
							.valueOf(MSystem.buy)).toString());
					edit.putString("detail", new StringBuilder(String
							.valueOf(MSystem.detail)).toString());
					edit.putString("edit", new StringBuilder(String
							.valueOf(MSystem.edit)).toString());

					edit.commit();

					// The collected ids are serialized to a private file only when there is at
					// least one.
					if (MainTabActivity.ids.size() > 0) {
						try {
							FileOutputStream fs = openFileOutput("ids.txt",
									MODE_PRIVATE);
							ObjectOutputStream out = new ObjectOutputStream(fs);
							out.writeObject(MainTabActivity.ids);
							out.close();
							fs.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The process is killed right after saving, so everything that must persist
					// has to be committed above this line.
					android.os.Process.killProcess(android.os.Process.myPid()); // 获取PID
					System.exit(0); // 退出程序
				} else {
					exit++;
					
					// Posts message 4 to MainTabActivity's handler after 4 seconds.
					MainTabActivity.showHander.sendEmptyMessageDelayed(4, 4000);
					Toast.makeText(SettingsActivity.this,
							"再按一次将退出" + getResources().getString(R.string.app_name) + "!", Toast.LENGTH_LONG).show();
					
					
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void showProgress(final int i) {
		// Safe to call from worker threads because the dialog is built on the UI thread. Each call
		// creates a new dialog and replaces mProgress, so hideProgress closes only the latest one.
		// Mode 1 is the version check and CLEAR_CACHE (2) is cache clearing.
		runOnUiThread(new Runnable() {
			public void run() {
				mProgress = new ProgressDialog(SettingsActivity.this);
				mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
				if(i == 1){
					mProgress.setMessage("正在检查新版本，请稍等...");
				}else if(i == CLEAR_CACHE){
					mProgress.setMessage("正在清除缓存图片，请稍等...");
				}
				mProgress.show();
			}
		});
	}

	@Override
	protected void hideProgress() {
		// Runs on the UI thread so worker threads can call it, and does nothing if no dialog has
		// been shown yet.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgress != null) {
					mProgress.dismiss();
				}
			}
		});
	}

}
