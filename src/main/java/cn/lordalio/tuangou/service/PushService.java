/*
 * Fetches one push message per start and shows it as a notification. onStart takes pushCity from
 * the saved city and derives pushStatus from the day last saved, then schedules getPushTask once
 * on a Timer. The task, off the main thread, checks connectivity and asks
 * ServerService.getPushData for the message. On success it signals mTimeoutHandler and saves the
 * day, status and push id to the "user" preferences. The handler, on the main thread, builds an
 * Intent from the push type and posts the notification.
 */
package cn.lordalio.tuangou.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.lordalio.tuangou.MainTabActivity;
import cn.lordalio.tuangou.PushDetailShopActivity;
import cn.lordalio.tuangou.R;
import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.domain.Push;
import cn.lordalio.tuangou.util.APNManage;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {
	private Push push;
	private Context context;
	private SharedPreferences share;
	private String pushCity;
	private String pushStatus;
	/**
	 * Starting request code for PendingIntents; it is incremented before each notification so each
	 * one gets its own code.
	 */
	private int id = 100;
	private Intent intents = null;
	private int mDay; 
	private int tempdataType = 0;
	private TimerTask timerTask;
	private int pushDate;
	/**
	 * Bound to the Looper of the thread that creates the service, so this runs there; the message
	 * itself is not read, and push, filled by the task, supplies the data.
	 */
	Handler mTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if(push!=null){
				String push_type = push.getPush_type();
				String title =  push.getTitle();
				String content = push.getContent();
				String link_url = push.getLink_url();
				// Types 1 and 2 open the main tab with link_url as a number, falling back to 1
				// when it is not an integer. Type 3 opens a shop page with link_url as the shop
				// id. Type 4 views link_url as a URI. Any other type leaves intents as it was.
				if(push_type.equals("1")){
					//根据推送的团购切换页面
					try {
						tempdataType =Integer.parseInt(link_url);
					} catch (Exception e) {
						e.printStackTrace();
						tempdataType=1;
					}
					intents = new Intent(context,MainTabActivity.class);	
					intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intents.putExtra("pushType", tempdataType);	
				}else if(push_type.equals("2")){
					try {
						tempdataType =Integer.parseInt(link_url);
					} catch (Exception e) {
						e.printStackTrace();
						tempdataType=1;
					}
					intents = new Intent(context,MainTabActivity.class);	
					intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intents.putExtra("pushType", tempdataType);	
				}else if(push_type.equals("3")){
					intents = new Intent(context,PushDetailShopActivity.class);
					intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intents.putExtra("shopid", link_url);
				}else if(push_type.equals("4")){
					intents = new Intent(Intent.ACTION_VIEW,Uri.parse(link_url));
				}
				id++;
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.icon,title, System.currentTimeMillis());
				notification.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
				long[] vibrator = {1000, 1000, 1000, 1000, 1000};
				notification.vibrate  = vibrator;
				// The fresh request code gives this notification its own PendingIntent instead of
				// updating the extras of an earlier one.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intents,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, title,content, pendingIntent);
				// Hide the notification after its selected
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// The fixed id 100 makes each new push replace the previous notification.
				manager.notify(100, notification);
			}
			
		}
	};

	/** 启动推送服务 */
	public static void actionStart(Context context) {
		context.startService(new Intent(context, PushService.class));
	}

	/** 停止推送服务 */
	public static void actionStop(Context context) {
		context.stopService(new Intent(context, PushService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		context = this;
		share = context.getSharedPreferences("user",
				context.MODE_PRIVATE);
	    if (intent != null) intent.getAction();	
		
		// Day of the month, 1 to 31, compared with the saved pushDate below.
		mDay = Calendar.getInstance().get(Calendar.DATE);
		
		context.getSharedPreferences("info", Context.MODE_PRIVATE).getString("city", "北京");
		
		pushCity = context.getSharedPreferences("info", Context.MODE_PRIVATE).getString("city", "北京");
		pushDate = share.getInt("pushDate", 0);
		pushStatus=share.getString("pushStatus", "1");
		// Status is "0" when the last saved day is today or yesterday, and "1" otherwise. For
		// example, pushDate 14 and mDay 15 give "0", while pushDate 31 and mDay 1 differ by -30
		// and give "1".
		if(mDay == pushDate){
			pushStatus = "0";
		}else if(mDay-pushDate == 1){
			pushStatus = "0";
		}else if(pushDate==0){
			pushStatus = "1";
		}else{ 
			pushStatus = "1";
		}
		
		new APNManage(this);
		
		timerTask= getPushTask(this);
		Timer timer = new Timer();
		// A delay of 0 with no period runs the task once, immediately, on the Timer's own thread.
		timer.schedule(timerTask, 0);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 获取推送通知的任务
	 */

	private TimerTask getPushTask(final Context context) {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
					if(getNetConnectState(context)){
						 push = new Push();
					   String pushid = share.getString("pushid", "0");
						MResult mResult = ServerService.getPushData(push,pushCity,pushStatus,pushid);
						if(mResult!=null && mResult.isSuccess()){
							timerTask.cancel();
							mTimeoutHandler.sendEmptyMessage(1); 
							SharedPreferences.Editor editor = share.edit();
							// pushDate is rewritten only when the status above came out "1", that
							// is, when the saved day is neither today nor yesterday.
							if(!(mDay-pushDate==1) && !(mDay-pushDate==0)){
								editor.putInt("pushDate", mDay);
							}
							editor.putString("pushStatus", pushStatus);
							editor.commit();
							editor.putString("pushid",push.getId());
							editor.commit();
						}
					}else{
						timerTask.cancel();
					}
			}
		};
		return task;
	}

	/**
	 * Returns true when either the Wi-Fi or the mobile network is connected.
	 */
	public boolean getNetConnectState(Context context) {
		boolean netConnect = false;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mblieNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 没有移动网络的设备会返回null
		if ((mobInfo != null && mobInfo.isConnected()) || (mblieNetInfo != null && mblieNetInfo.isConnected())) {
			netConnect = true;
		} else {
			netConnect = false;
		}
		return netConnect;
	}

}
