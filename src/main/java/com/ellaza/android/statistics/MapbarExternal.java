/*
 * Exposes static entry points that check their arguments and then pass the work to StatisticThread
 * instances, to the singleton statistics class, or to the process-wide uncaught-exception handler.
 * Lifecycle and event calls start a new StatisticThread on each call, so they return without
 * waiting for any reporting work. Bad arguments and exceptions are swallowed, and they are logged
 * only when the shared testMode flag is set. The channel given to setChannel is the value onResume
 * later reads and copies into the shared channel field.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ellaza.android.maps.util.KeyUtils;
import com.ellaza.android.maps.util.StatisticThread;
import com.ellaza.android.maps.util.TrackerBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;

import org.json.JSONObject;

public class MapbarExternal {
	public static void onResume(Context context) {
		
		// The public overload takes the key from KeyUtils and the channel from the static chn
		// field, so setChannel must run before onResume for a custom channel to be used.
		onResume(context, KeyUtils.getAppKey(), MapbarStatistic.getchn());
	}
	
	private static void onResume(Context context,String appkey,String channel) {
		try {
			// The channel is stored before the null-context check, so even a rejected call updates
			// the shared channel field.
			MapbarStatistic.channel = channel;
			if (context == null) {
				if (MapbarStatistic.testMode)
					Log.e("MapbarStatistic", "unexpected null context in onResume");
				return;
			}
			if (appkey == null || appkey.length() == 0) {
				if (MapbarStatistic.testMode)
					Log.e("MapbarStatistic", "unexpected empty appkey in onResume");
			} else {
				StatisticThread p = new StatisticThread(context, appkey, channel, 1);
				p.start();
			}

		} catch (Exception e) {
			if (MapbarStatistic.testMode) {
				Log.e("MapbarStatistic", "Exception occurred in MapbarStatistic.onResume(). ");
				e.printStackTrace();
			}
		}
	}
	
	public static void onPause(Context context) {
		try {
			if (context == null) {
				if (MapbarStatistic.testMode)
					Log.e("MapbarStatistic", "unexpected null context in onPause");
				return;
			} else {
				// Unlike onResume, no app key is checked here; only the context and mode 0 are
				// passed.
				StatisticThread p = new StatisticThread(context, 0);
				p.start();
			}
		} catch (Exception e) {
			if (MapbarStatistic.testMode) {
				Log.e("MapbarStatistic", "Exception occurred in MapbarStatistic.onPause(). ");
				e.printStackTrace();
			}
		}
	}
	
	public static void onEnd(Context context) {
		// This call has no try block, so an exception from the singleton reaches the caller.
		MapbarStatistic.getInstance().emitOnEnd(context);
	}
		
	public static void onError(Context context){

		try { 
			String appkey = KeyUtils.getAppKey();
			if (appkey == null || appkey.length() == 0) {
				if (MapbarStatistic.testMode)
					Log.e("MapbarStatistic", "unexpected empty appkey in onError");
				return;
			} else if(context == null){
				if (MapbarStatistic.testMode)
					Log.e("MapbarStatistic", "unexpected null context in onError");
				return;
			}  else {
				// The error file path is resolved once, when the handler is installed, and the
				// handler reuses it for every later crash.
				final File errorFile = context.getFileStreamPath(TrackerBase.getErrorFileName(context));		
				// Replaces the process-wide default handler, so a handler installed earlier is no
				// longer called; calling onError again installs a new handler over this one.
				Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){
				private String log = "";//得到错误信息
					@Override
					public void uncaughtException(Thread thread, Throwable throwable) {				
						try {
							// The stack trace is written to the file first and then read back, so
							// log receives the same text that was printed.
							throwable.printStackTrace(new PrintStream(errorFile));//由指定的文件创建新的打印流，将结果写入此流的目标	
							FileInputStream i = new FileInputStream(errorFile);//创建读取数据的流，读出的内容存入buf
							// The buffer is sized from the file length cast to int, and a single
							// read call is used to fill it.
							byte[] buf=new byte[(int)errorFile.length()];
							i.read(buf,0,buf.length);		
							String line=new String(buf);
							log += line + "\n";
						} catch (Exception e) {
							e.printStackTrace();
						} 
						// The report is built and sent even if writing or reading the file failed;
						// in that case log is still empty.
						JSONObject msg = MapbarStatistic.getInstance().errorReport(context, log);
						MapbarStatistic.tryToSendMessage(context, msg);			
						// Kills the current process once the report has been handed to
						// tryToSendMessage.
						android.os.Process.killProcess(android.os.Process.myPid());//异常程序退出
					}
				});
			}	
		} catch (Exception e) {
			if (MapbarStatistic.testMode){
				Log.e("MapbarStatistic", "Exception occurred in MapbarStatistic.onError()");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 用户手动反馈错误日志
	 * 
	 * @param context
	 * @param error
	 */
	public static void reportError(Context context,String error){
		// Messages that are empty or longer than 10240 characters are dropped without logging; a
		// null error would throw here because no null check precedes it.
		if(error.length() == 0 || error.length() > 10240){
			return;
		}else{
			MapbarStatistic.getInstance().emitErrorReport(context, error);
		}
	}
	
	
	/**
	 * This overload and the int-only one fill in the missing label with null and, where absent,
	 * the count with 1.
	 */
	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null, 1);
	}

	public static void onEvent(Context context, String eventId, String label) {
		// This overload requires a non-empty label, while the other overloads pass null to mean no
		// label.
		if (label == null || label.length() == 0) {
			if (MapbarStatistic.testMode)
				Log.e("MapbarStatistic", "label is null or empty in onEvent");
			return;
		} else
			onEvent(context, eventId, label, 1);
	}

	public static void onEvent(Context context, String eventId, int accumulation) {
		onEvent(context, eventId, null, accumulation);
	}

	public static void onEvent(Context context, String eventId, String label, int accumulation) {
		try {
			String appkey = KeyUtils.getAppKey();
			if (appkey == null || appkey.length() == 0) {
				if (MapbarStatistic.testMode)
					Log.e("MapbarStatistic", "unexpected empty appkey in onEvent");
				return;
			}
			if (context == null) {
				if (MapbarStatistic.testMode)
					Log.e("MapbarStatistic", "unexpected null context in onEvent");
				return;
			}
			if (eventId == null || eventId.length() == 0) {
				if (MapbarStatistic.testMode)
					Log.e("MapbarStatistic", "tag is null or empty in onEvent");
				return;
			}
			// Zero or negative counts are rejected; for example onEvent(ctx, "share", 0) logs in
			// test mode and returns.
			if (accumulation <= 0) {
				if (MapbarStatistic.testMode)
					Log.e("MapbarStatistic", "Illegal value of acc in onEvent");
				return;
			}
			// The key check runs first, so a missing key hides any other argument problem;
			// validated values go to a new thread with mode 3.
			StatisticThread p = new StatisticThread(context, appkey, eventId, label, accumulation, 3);
			p.start();
		} catch (Exception e) {
			if (MapbarStatistic.testMode){
				Log.e("MapbarStatistic", "Exception occurred in MapbarStatistic.onEvent(). ");
				e.printStackTrace();
			}
		}
	}
	
	public static void updateOnlineConfig(Context context) {
		try {
			if (context == null) {
				// This log is written whether or not testMode is set.
				Log.e("MapbarStatistic", "unexpected null context in updateOnlineConfig");
				return;
			}
			MapbarStatistic.getInstance().sendGetOnlineConfig(context);
		} catch (Exception e) {
			if (MapbarStatistic.testMode)
				Log.e("MapbarStatistic", "exception in updateOnlineConfig");
		}
	}

	public static String getConfigParams(Context context, String key) {
		SharedPreferences prefs = TrackerBase.getPreferences(context);
		// A missing key yields an empty string rather than null.
		return prefs.getString(key, "");
	}
	
    /**
     * 设置渠道
     * 
     * @param channel
     */
	public static void setChannel(String channel) {
		MapbarStatistic.setchn(channel);
	}
	
	/**
     * 设置appkey
     * 
     * @param appkey
     */
	public static void setAppkey(int appkey){
		// Changes the key used in the upload URLs built by the statistics class, not the key that
		// KeyUtils returns for thread and event calls.
		MapbarStatistic.appkey = appkey;
	}
}
