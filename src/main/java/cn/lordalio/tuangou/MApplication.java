/*
 * Runs once per app process. It starts a logcat reader that copies AndroidRuntime and
 * ActivityManager lines into the static mLog buffer, records the device IMEI and the app version
 * name in static fields, and installs the CrashHandler. The reader runs on the pool returned by
 * GetSingleThreadPool until the process output ends.
 */
package cn.lordalio.tuangou;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import cn.lordalio.tuangou.service.CrashHandler;
import cn.lordalio.tuangou.util.GetSingleThreadPool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;

public class MApplication extends Application {
	static MApplication mDemoApp;
	public String status;
	/**
	 * Appended to by the reader thread; StringBuffer methods are synchronized.
	 */
	public static StringBuffer mLog = new StringBuffer("");// 将logCat输出的日志内容存入mlog中
	public static String IMEI = "";
	public static String SoftWareVersion = "";

	private ExecutorService executorService = GetSingleThreadPool.getInstance();

	@Override
	public void onCreate() {
		super.onCreate();

		// 重新启动logcat，读取系统日志
		String cmdLine = "logcat -v time -s AndroidRuntime ActivityManager";
		// -v time prefixes each line with a timestamp, and -s silences every tag except the two
		// named. A failed exec is only logged, and mLog then stays empty.
		try {
			proc = Runtime.getRuntime().exec(cmdLine);
			logThread = new LogOutputThread(proc.getInputStream());
			executorService.execute(logThread);
		} catch (Exception e) {
			e.printStackTrace();
		}

		/*
		 * 获取手机IMEI号和应用版本号
		 */
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission and can return null on devices without
		// telephony.
		IMEI = tm.getDeviceId();
		SoftWareVersion = getVersionName();

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	/**
	 * Returns this package's versionName, or "" if the lookup throws.
	 */
	private String getVersionName() {
		String version = "";
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	private LogOutputThread logThread;
	private Process proc;

	/**
	 * Drains the logcat stream line by line into mLog, adding a newline after each line.
	 */
	public class LogOutputThread extends Thread {

		private BufferedReader reader;
		private BufferedWriter writer;
		private boolean isOver = false;

		public LogOutputThread(InputStream in) {
			try {
				reader = new BufferedReader(new InputStreamReader(in));
			} catch (Exception e) {
			}
		}

		@Override
		public void run() {
			try {
				// When the stream ends readLine returns null, which sets isOver and ends the loop.
				while (true) {
					String str = "";
					str = reader.readLine();
					if (str != null) {
						mLog.append(str);
						mLog.append("\n");
					} else {
						isOver = true;
					}
					if (isOver) {
						break;
					}
				}
			} catch (Exception e) {
				// Any read error ends the thread silently.
				e.toString();
			}

		}

	}

}
