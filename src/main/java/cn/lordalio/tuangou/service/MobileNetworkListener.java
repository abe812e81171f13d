/*
 * Reacts to connectivity-change broadcasts by updating MSystem.wifi_switch and starting
 * LocationService when no location fix exists yet. When no network is available and
 * MainTabActivity is in the foreground, it shows a toast instead. While
 * MainTabActivity.firstReFresh is false, a broadcast only sets that flag and is otherwise skipped.
 */
package cn.lordalio.tuangou.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import cn.lordalio.tuangou.MainTabActivity;
import cn.lordalio.tuangou.util.APNManage;
import cn.lordalio.tuangou.util.Util;

@SuppressWarnings("unused")
public class MobileNetworkListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context,Intent intent) {
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			if(MainTabActivity.firstReFresh){
				//如果当前为wifi网络
				if(Util.getWiFiState(context)){
					MSystem.wifi_switch = true;
					
					boolean isOnResume = MainTabActivity.isOnResume;
					APNManage.m_context = context ;
					
					if(MSystem.mLocation == null){
						// 开启定位
						LocationService ls = new LocationService(context);
						ls.start();
					}
					
				}
				
				// 当前为数据流量状态
				else{
					// Uses the same rule as MSystem.isLogin: off Wi-Fi, the cached preference
					// decides the effective switch.
					if(MSystem.mCacheWifiSwitch){
						MSystem.wifi_switch = true;
					}
					else{
						MSystem.wifi_switch = false;
					}
					if(Util.getMobileNetState(context)){
						
						boolean isOnResume = MainTabActivity.isOnResume;
						APNManage.m_context = context ;
						
						// 开启定位
						if(MSystem.mLocation == null){
							LocationService ls = new LocationService(context);
							ls.start();
						}
					}else{
						
						// 没有网络的提示
						if(MainTabActivity.isOnResume){
							Toast.makeText(context, "亲，网络存在问题哦", Toast.LENGTH_LONG).show();
						}
					}
				}
			}else{
				MainTabActivity.firstReFresh = true; 
			}
		}
	}

}
