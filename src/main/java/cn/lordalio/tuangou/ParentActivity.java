/*
 * Gives the app's activities a shared base. On creation each one gets an APNManage, becomes the
 * static current activity, joins the static activityList until it is destroyed, and opens the
 * private "user" preferences that subclasses read as preFerence. The static helpers rely on that
 * shared state: getNetWork gets the connectivity service through the most recently created
 * activity and posts to netWorkHander to show a toast when there is no network. killMyProcess
 * finishes every tracked activity and then kills the process. showProgress and hideProgress manage
 * one progress dialog field on the UI thread.
 */
package cn.lordalio.tuangou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.Window;
import android.widget.Toast;

import cn.lordalio.tuangou.util.APNManage;
import cn.lordalio.tuangou.util.GetSingleThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Activity 基类
 */
public class ParentActivity extends Activity {

    public static ConnectivityManager cm = null;
    public static NetworkInfo network = null;
    /**
     * Holds every live ParentActivity, added in onCreate and removed in onDestroy; killMyProcess
     * walks it.
     */
    public static final List<Activity> activityList = new ArrayList<Activity>();
    /**
     * Most recently created activity; getNetWork and netWorkHander use it as their Context, so a
     * ParentActivity must have been created before either runs.
     */
    public static Activity activity = null;
    /**
     * Created when the class loads, so it uses the looper of that thread. removeMessages drops
     * queued messages with the same what, so three queued 0s give a single toast.
     */
    public static Handler netWorkHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(activity, R.string.network_connection_error, Toast.LENGTH_LONG).show();
			removeMessages(msg.what);
		}
    };
    public static int exit = 1;
	SharedPreferences preFerence;
    public APNManage apn = null;
    public ExecutorService executorService = GetSingleThreadPool.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (apn == null) {
            apn = new APNManage(this);
        }
        activity = this;
        // Each activity is removed again when it is destroyed.
        activityList.add(this);
        // Subclasses read the saved phone number and receiver name from here.
        preFerence = getSharedPreferences("user", Context.MODE_PRIVATE);
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }

    public static boolean getNetWork() {

        // Returns true only when there is an active network that reports itself available. cm is
        // fetched once and cached. A null active network posts the error toast; an active but
        // unavailable one returns false with no toast.
        boolean isCanUse = false;
        if (cm == null) {
            cm = (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);
        }
        network = cm.getActiveNetworkInfo();
        if (network != null) {
            if (network.isAvailable()) {
                isCanUse = true;
            }
        } else {
            netWorkHander.sendEmptyMessage(0);
        }
        return isCanUse;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityList.remove(this);
    }

    /**
     * 关闭程序
     */
    public static void killMyProcess() {
        for (Activity i : activityList) {
            i.finish();
        }
        // Runs right after the finish requests, so the process ends without waiting for the
        // activities to close.
        Process.killProcess(Process.myPid());
    }
    public boolean getNetConnectState(Context context) {
        // Unlike getNetWork, this checks the Wi-Fi and mobile networks directly and needs only the
        // given Context; it is true if either is connected and never posts a toast.
        boolean netConnect = false;
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected())) {
            netConnect = true;
        } else {
            netConnect = false;
        }
        return netConnect;
    }

    /**
     * Holds only the most recent dialog from showProgress.
     */
    private  ProgressDialog mProgress = null;
    /**
     * progress
     */
    protected void showProgress(final int type) {
        // Each call builds a new dialog and overwrites mProgress, so pair each call with one
        // hideProgress. Types 1 to 15 choose a message; any other value shows the dialog with no
        // message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress = new ProgressDialog(ParentActivity.this);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (type == 1) {
                    mProgress.setMessage(getResources().getString(R.string.loading_please_wait));
                }
                else if (type == 2) {
                    mProgress.setMessage("正在添加收藏，请稍后...");
                }
                else if (type == 3) {
                    mProgress.setMessage("正在取消收藏，请稍后...");
                }
                else if (type == 4) {
                    mProgress.setMessage("正在测试您的人品，请稍候...");
                }
                else if (type == 5) {
                    mProgress.setMessage("正在获取喜欢数据，请稍候...");
                }
                else if (type == 6) {
                    mProgress.setMessage("正在获取数据，请稍候...");
                }
                else if (type == 9) {
                    mProgress.setMessage("正在获取好友数据，请稍候...");
                }else if (type == 7) {
                    mProgress.setMessage("正在删除该条通知，请稍候...");
                }
                else if (type == 8) {
                    mProgress.setMessage("正在修改昵称, 请稍候...");
                }
                else if (type == 10) {
                    mProgress.setMessage("正在删除好友, 请稍候...");
                }
                else if (type == 11) {
                    mProgress.setMessage("正在发送给您的好友, 请稍候...");
                }
                else if (type == 12) {
                    mProgress.setMessage("正在 努力 ~>_<~匹配联系人, 请稍等...");
                }
                else if (type == 13) {
                    mProgress.setMessage("正在发送邀请信息, 请稍等...");
                }
                else if (type == 14) {
                    mProgress.setMessage("正在修改用户名, 请稍候...");
                }
                else if (type == 15) {
                    mProgress.setMessage("正在添加评论, 请稍候...");
                }

                mProgress.show();
            }
        });
    }

    protected void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if showProgress has never run, and dismisses only the dialog
                // currently held in mProgress.
                if (mProgress != null) {
                    mProgress.dismiss();
                }
            }

        });
    }
}
