/*
 * Splash screen that sets up a device serial, starts a repeating category fetch and opens
 * MainTabActivity after 2.4 s. onCreate loads or creates a persistent device id and stores it in
 * API.sn. getSmallCategory then schedules a task on MainTabActivity's shared timer, repeating
 * every 7 s. The task seeds smallMap's entry 1000 from a cached file and calls MSystem.open. On
 * success it sets the version flags, restores cached categories, loads saved ids and may ask the
 * handler to start location. The handler's IS_VERSION message checks connectivity and moves on,
 * unless Back has already been pressed.
 */
package cn.lordalio.tuangou;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.lordalio.tuangou.domain.API;
import cn.lordalio.tuangou.domain.Category;
import cn.lordalio.tuangou.domain.MResult;
import cn.lordalio.tuangou.service.LocationService;
import cn.lordalio.tuangou.service.MSystem;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class WelcomeActivity extends ParentActivity {

	public static Dialog mDialog;
	/**
	 * Cleared by Back, so a pending IS_VERSION message does not open the main screen after exit.
	 */
	private Boolean isOnKeyDown = true;
	public static final int IS_VERSION = 0;
	public static final int NOT_VERSION = 1;
	public static int push=2;
	
	/**
	 * Created with the activity on the main thread. IS_VERSION opens the main tab and finishes
	 * this screen; NOT_VERSION starts LocationService.
	 */
	public Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == IS_VERSION)
			{
				if(isOnKeyDown){
					// Shows a toast when there is no network, but still continues to the main tab.
					getNetConnectState(WelcomeActivity.this,1);
						
				  Intent mIntent=new Intent(WelcomeActivity.this,MainTabActivity.class);
					startActivity(mIntent);
					finish();
				}
			}else if(msg.what==NOT_VERSION){
				LocationService location = new LocationService(WelcomeActivity.this);
				location.start();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
	   push=1;
		
		// An empty default means no id has been saved yet.
		String lordalioIMEI = preFerence.getString("lookoodeviceID", "");
		
		if (lordalioIMEI.equals("")) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can give null or a blank string. Both fall back to a random UUID with
			// its four dashes removed, which leaves 32 hex characters.
			lordalioIMEI = tm.getDeviceId();
			
			if (lordalioIMEI == null) {
				lordalioIMEI = UUID.randomUUID().toString().replace("-", "")
						.trim();
				
			} else {
				if (lordalioIMEI.trim().equals("")) {
					lordalioIMEI = UUID.randomUUID().toString().replace("-", "")
							.trim();
				
				}
			}
			// Saved, so later launches reuse the same id instead of generating a new one.
			SharedPreferences.Editor editor = preFerence.edit();
			editor.putString("lookoodeviceID", lordalioIMEI);
			editor.commit();

		}
		API.sn=lordalioIMEI;
		getSmallCategory(WelcomeActivity.this);
		
		// After 2.4 s the welcome screen moves on to the main tab.
		mHander.sendEmptyMessageDelayed(IS_VERSION,2400);
	}
	private void getSmallCategory(final Context home) {
	    // Runs on the Timer's background thread, not the UI thread.
	    TimerTask task=new TimerTask() {
            @Override
            public void run() {
            	Map<Integer, List<Category>> oldMap = null;
            	try {
					// Any failure here, such as the file not existing yet, leaves oldMap null.
					FileInputStream fs = WelcomeActivity.this.openFileInput("category.txt");
					ObjectInputStream in = new ObjectInputStream(fs);
					oldMap = (Map<Integer, List<Category>>) in.readObject();
					
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// Only key 1000 is seeded before the call; the other cached keys are restored
				// later, and only on success.
				if(oldMap != null) {
					if(oldMap.get(1000) != null)
						MainTabActivity.smallMap.put(1000, oldMap.get(1000));
				}
            	
                // A null result falls to the else branch. A non-null but unsuccessful result
                // leaves the timer running, so the fetch retries after 7 s.
                MResult mResult = MSystem.open(home,MainTabActivity.smallMap);
                if(mResult != null){
                	if (mResult.isSuccess()) {
                		MainTabActivity.isGetSmall=true;
                		// Stops further runs of this task.
                		MainTabActivity.getSmallCategoryTimer.cancel();
                		// Needs key 1000 to hold at least one entry. Status "1" sets isVersion and
                		// copies that entry's version string.
                		if(MainTabActivity.smallMap.get(1000).get(0).getStatus().equals("1")){
    						MainTabActivity.isVersion =true;
    						MainTabActivity.versionData= MainTabActivity.smallMap.get(1000).get(0).getVersion();
                			
                		}else{
                			MainTabActivity.isVersion =false;
                		}
                		
                		// When the map holds a single entry, the cached entries are copied in,
                		// skipping key 1000 so the fresh value is kept.
                		if(MainTabActivity.smallMap.size() == 1 && oldMap != null) {
                			for(Map.Entry<Integer, List<Category>> entry : oldMap.entrySet()) {
                				if(!entry.getKey().equals(1000))
                					MainTabActivity.smallMap.put(entry.getKey(),entry.getValue());
                			}
                		}
                		try {
        					FileInputStream fs =WelcomeActivity.this.openFileInput("ids.txt");
        					ObjectInputStream in = new ObjectInputStream(fs);
        					MainTabActivity.ids =(List<String>) in.readObject();
        					
        				}catch(Exception e){
        					e.printStackTrace();
        				}
                		
						// The flag is cleared before posting, so location is started once.
						if(MainTabActivity.isLocation){
							MainTabActivity.isLocation=false;
							 mHander.sendEmptyMessage(NOT_VERSION);
						}
							
					} 
                }else {
                	// Falls back to the cached map, which is null if the file could not be read.
                	MainTabActivity.smallMap = oldMap;
                	MainTabActivity.isGetSmall = true;
                	MainTabActivity.getSmallCategoryTimer.cancel();
                }
            }
        };
        MainTabActivity.getSmallCategoryTimer=new Timer();
        // First run is immediate, then every 7000 ms until cancelled.
        MainTabActivity.getSmallCategoryTimer.schedule(task,0, 7000);
    }
	/**
	 * True when a broadcast PendingIntent for this intent already exists; FLAG_NO_CREATE makes the
	 * check create none.
	 */
	private boolean alarmIsSet(Intent intent, Context context){       
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null;
    }
	public void getNetConnectState(Context context,int push) {
		ConnectivityManager connMgr;
		connMgr= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi =connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile =connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Each flag is true when that network is not connected; the toast shows only when neither is.
		// A device without a mobile radio (or without Wi-Fi) has no such network info.
		boolean noWifi = wifi == null || !wifi.isConnected();
		boolean noMobile = mobile == null || !mobile.isConnected();
		
		if(noWifi & noMobile){
			Toast.makeText(WelcomeActivity.this, "没有连接到网络，请检查网络连接状态", 2).show();
		}
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// Back ends the whole process at once. isOnKeyDown is cleared first so that a pending
		// IS_VERSION message cannot launch the main tab. Other keys return false and keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			this.isOnKeyDown = false;
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			result=true;		
		}
		
		return result;
	}

}
