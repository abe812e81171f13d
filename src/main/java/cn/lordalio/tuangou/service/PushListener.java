/*
 * Starts or stops PushService in response to broadcasts, guided by the "push_switch" preference,
 * which defaults to on. With the switch on, it starts the service only when Wi-Fi or mobile data
 * is connected and the service is not already listed as running. With the switch off, it stops the
 * service whatever the network state.
 */
package cn.lordalio.tuangou.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.List;

public class PushListener extends BroadcastReceiver {

	private NotificationManager manager;
	/**
	 * Reloaded from the "user" preferences on every onReceive.
	 */
	private SharedPreferences share;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// 获取SharedPreference对象
		share = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		Boolean pushSwitch = share.getBoolean("push_switch", true); // 默认开关开
		// Broadcasts with the "cn.lordalio.shop" action are ignored entirely; every other action may
		// start or stop the push service.
		if (!action.equals("cn.lordalio.shop")){
			if(pushSwitch){
				if(getNetConnectState(context)){
					if (!isServiceRunning(context,PushService.class.getName())) {
						PushService.actionStart(context);
					}
				}
			}else{
				PushService.actionStop(context); // 退出
			}
		}
	}
	
	/**
	 * 判断service是否运行
	 * @param mContext
	 * @param className
	 * service类的名字
	 * @return 是否运行
	 */
	public boolean isServiceRunning(Context mContext, String className){
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are examined, and an empty list returns false
		// straight away.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if(!(serviceList.size() > 0)){
			return false;
		}
		for(int i = 0;i < serviceList.size(); i++){
			// Compares full class names, which is why onReceive passes
			// PushService.class.getName().
			if(serviceList.get(i).service.getClassName().equals(className) == true){
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	public void showToast(String conten,Context context){
		Toast.makeText(context, conten, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * True when either Wi-Fi or mobile network info reports connected. Other network types are not
	 * checked.
	 */
	public boolean getNetConnectState(Context context){
		boolean netConnect = false;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo infoWiFi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo infoM = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 没有对应网卡的设备上返回null
		if((infoWiFi != null && infoWiFi.isConnected()) || (infoM != null && infoM.isConnected())){
			netConnect = true;
		}
		return netConnect;
	}
	
	/**
	 * Pads one-digit values to two characters. For example, 7 gives "07" and 12 stays "12"; a
	 * negative value such as -5 gives "0-5".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	
}
