package cn.lordalio.tuangou.service;

import android.content.Context;
import android.os.Build;

import cn.lordalio.tuangou.MApplication;
import cn.lordalio.tuangou.ParentActivity;
import cn.lordalio.tuangou.util.GetSingleThreadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 系统自动捕获
 */

public class CrashHandler extends ParentActivity implements Thread.UncaughtExceptionHandler{
	
	//系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	//CrashHandler实例
	private static CrashHandler INSTANCE;
	//程序的Context对象
	private Context mContext;

	private ExecutorService executorService = GetSingleThreadPool.getInstance();
	

	/**
	 * Handles any exception no other handler caught: uploads the current log on the shared
	 * single-thread pool, waits for the upload, then ends the process.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is copied to a String before the buffer is reversed below, so the queued task
		// sees the text as it was at crash time.
		final String mErrorLog = MApplication.mLog.toString();
		Future<?> upload = executorService.submit(new Thread(){
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				sb.append(" @IMEI=" + MApplication.IMEI)
				  .append(" @Device=" +Build.MODEL)
				  .append(" @Version="+Build.VERSION.RELEASE)
				  .append("@SoftWareVersion="+MApplication.SoftWareVersion+ "\n")
				  .append(mErrorLog+"\n");
				MSystem.setLog(sb.toString());
				}
		});
		MApplication.mLog.reverse();
		// The process is ended once the upload is done.
		try {
			upload.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		killMyProcess();
	}
	
	/**
	 * Must run once at startup; the previous default handler is kept before this instance replaces
	 * it.
	 */
	public void init(Context context) {
		this.mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	/**
	 * Lazy singleton without locking; two threads calling this at once could each create an
	 * instance.
	 */
	public static CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

}
