/*
 * Builds JSON report records (session launch, terminate, custom event, error and device info) and
 * decides whether each one is posted now or merged into a cached body for a later send. Record
 * builders post a ReportMessageHandler to the singleton's own HandlerThread, while
 * tryToSendMessage merges a record into TrackerBase's cache, attaches a header, and checks network
 * state and the report policy. HTTP results come back to callbackHandler, which saves online
 * configuration or the phone-info digest, clears the cache after a log is sent, or calls saveCache
 * after a failure. Static fields hold the channel, app key, report policy and test flag shared
 * with the external entry class.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ellaza.android.maps.util.Counter;
import com.ellaza.android.maps.util.DeviceUtils;
import com.ellaza.android.maps.util.HeaderBuilder;
import com.ellaza.android.maps.util.HttpHelper;
import com.ellaza.android.maps.util.KeyUtils;
import com.ellaza.android.maps.util.LocationUpdater;
import com.ellaza.android.maps.util.StatisticsSession;
import com.ellaza.android.maps.util.TimeUtils;
import com.ellaza.android.maps.util.TrackerBase;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapbarStatistic {

	public static final String SDK_VERSION = "1.0.1";
	public static final String SDK_TYPE = "Android";
	public static final String OS = "Android";
	public static final boolean ACTIVITY_DURATION_OPEN = true;
	public static final boolean ALL_SEND_PHONEINFO = false;
	/**
	 * Channel sent with phone info and read by the external onResume; it stays empty until setchn
	 * is called.
	 */
	public static String chn = "";// 设置默认渠道
	/**
	 * App key placed in every upload and config URL built in this class.
	 */
	public static int appkey = 2000;//设置默认appkey
	/**
	 * Fallback used by getNetStrate when nothing is stored; setDefaultReportPolicy accepts only
	 * values 0 to 5.
	 */
	private static int reportPolicy = 2;// 默认上报策略
	/**
	 * Written by the external onResume on every call; it is a separate field from chn.
	 */
	public static String channel = null;
	public static boolean testMode = false;
	
	/** 默认开启 */
	public static boolean LOCATION_OPEN = true;
	/**
	 * Set by setAutoLocation; nothing in this class reads it.
	 */
	public static boolean mUseLocationService = true;
	
	public static void setAutoLocation(boolean auto) {
		mUseLocationService = auto;
	}
	public static void setDebugMode(boolean debugmode) {
		MapbarStatistic.testMode = debugmode;
	}
	    
	public static void setchn(String string) {
		chn = string;
	}
	public static String getchn(){
	    return chn;
	}
		        
	
	public static void setDefaultReportPolicy(Context context, int rp) {
		// Out-of-range values, for example 7 or -1, only log in test mode and leave both the field
		// and the stored value unchanged.
		if (rp <= 5 && rp >= 0) {
			reportPolicy = rp;
			if (rp <= 5 && rp >= 0) {
				SharedPreferences prefs = StatisticsSession.getPreferences(context);
				// The commit runs while holding the public mutex, so it is serialized with any
				// other writer that takes the same lock.
				synchronized (saveOnlineConfigMutex) {
					prefs.edit().putInt("rp", rp).commit();
				}
			} else {
				if (testMode)
					Log.e("MapbarStatistic", "Illegal value of report policy");
			}

		} else {
			if (testMode)
				Log.e("MapbarStatistic", "Illegal value of report policy");
		}
	}

	public static final Object saveOnlineConfigMutex = new Object();

	/**
	 * The no-argument Handler binds to the looper of the thread that loads the class; it receives
	 * the HTTP results passed to HttpHelper and switches on the what code.
	 */
	private static Handler callbackHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: // GET succeeded
				Object[] content = (Object[]) msg.obj;
				// content holds the context at index 0 and the response bytes at index 1.
				String strRet = new String((byte[]) content[1]);
				Context context = (Context) content[0];
				Log.i("MapbarStatistic", strRet);
				if (MapbarStatistic.testMode) {
					Log.i("MapbarStatistic", "get onlineConfig info succeed !");
				}
				StatisticsSession.saveOnlineConfig(context, strRet);
				break;
			case 2: // GET failed
				if (MapbarStatistic.testMode) {
					Log.i("MapbarStatistic", "send GET failed !");
				}

				break;
			case 3: // POST succeeded
				Object[] objLst = (Object[]) msg.obj;
				Context contextCb = (Context) objLst[0];
				String retCb = new String((byte[]) objLst[1]);
				// Index 2 carries the type string given to sendPost, which separates phone-info
				// posts from log posts.
				String flag = (String) objLst[2];
				if (MapbarStatistic.testMode)
					Log.i("MapbarStatistic", retCb);
				if ("online_config".equals(flag)) {
					if (MapbarStatistic.testMode) {
						Log.i("MapbarStatistic", "send phone Info seccess!");
					}
					// Saves the digest computed in tryToSendPhoneInfo, so identical phone info is
					// not posted again while the two still match.
					TrackerBase.savePhoneInfoDigest(contextCb, phoneInfoDigest);
				} else {
					// A successful log post empties the cache; under policy 3 it also sets the
					// session's sent flag, and after that later launch records under that policy
					// are cached instead of sent.
					TrackerBase.clearCache(contextCb);
					if (3 == getNetStrate(contextCb)) {
						SharedPreferences prefs = TrackerBase.getSessionPreferences(contextCb);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(TimeUtils.getSendFlagKey(), "true");
						editor.commit();
					}
				}
				break;
			case 4: // POST failed
				Object[] caughtObjLst = (Object[]) msg.obj;
				Context caughtContext = (Context) caughtObjLst[0];
				String caughtRet = (String) caughtObjLst[2];
				if (MapbarStatistic.testMode) {
					Log.i("MapbarStatistic", "send POST failed !");
				}

				// Failed log posts call saveCache with null; failed phone-info posts leave the
				// cache alone.
				if (!"online_config".equals(caughtRet))
					TrackerBase.saveCache(caughtContext, null);

				break;
			}
		}

	};

	public Handler handler;

	/**
	 * Each instance starts its own background thread, and handler runs posted report tasks on that
	 * thread's looper, away from the caller's thread.
	 */
	private MapbarStatistic() {
		HandlerThread handlerThread = new HandlerThread("MapbarStatistic");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	private static MapbarStatistic instance;

	/**
	 * Lazy creation is synchronized, so only one instance, and so one background thread, exists
	 * per process.
	 */
	public static final synchronized MapbarStatistic getInstance() {
		if (instance == null) instance = new MapbarStatistic();
		return instance;
	}

	/** A device without that kind of network (a Wi-Fi-only one has no mobile) is not connected to it. */
	private static boolean isConnected(ConnectivityManager connectivity, int type) {
		NetworkInfo info = connectivity.getNetworkInfo(type);
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}

	/**
	 * Resolution order is a stored Mapbar_net_report_policy value other than -1, then the stored
	 * rp value, then the reportPolicy field; for example, if only rp=3 is stored, the result is 3.
	 */
	public static int getNetStrate(Context context) {

		SharedPreferences preferences = TrackerBase.getPreferences(context);

		int netStrate = MapbarStatistic.reportPolicy;

		if (preferences.contains("Mapbar_net_report_policy")) {
			int tempPolicy = preferences.getInt("Mapbar_net_report_policy", -1);

			if (tempPolicy != -1)
				netStrate = tempPolicy;
			else
				netStrate = preferences.getInt("rp", MapbarStatistic.reportPolicy);
		} else {
			netStrate = preferences.getInt("rp", MapbarStatistic.reportPolicy);
		}

		return netStrate;

	}

	public void emitCustomLogReport(Context context, SharedPreferences preferences, String eventId, String label, int acc) {
		// A missing session id becomes an empty string instead of skipping the event, unlike the
		// session reports below.
		String sessionId = preferences.getString("sid", "");
		String currentTime = TimeUtils.getCurrentTime();
		JSONObject json = new JSONObject();
		try {
			json.put("type", "event");
			json.put("t", currentTime);
			json.put("sid", sessionId);
			json.put("eid", eventId);

			if (label != null) {
				json.put("lab", label);
			}
			json.put("acc", acc);
		} catch (JSONException e) {
			if (testMode) {
				Log.i("MapbarStatistic", "json error in emitCustomLogReport");
				e.printStackTrace();
			}
			return;
		}
		// The record keeps its type key here; tryToSendMessage later uses that key to choose the
		// cache array.
		handler.post(new ReportMessageHandler(context, json));
	}

	//上传错误信息
	public JSONObject errorReport(Context context, String e) {
		String currentTime = TimeUtils.getCurrentTime();
		JSONObject json = new JSONObject();
		try {
			json.put("type", "error");
			json.put("t",  currentTime);
			// ct carries the full log text; if JSON building fails, null is returned instead of
			// the record.
			json.put("ct",e);
		} catch (JSONException e2) {
			if (testMode) {
				Log.i("MapbarStatistic", "json error in emitErrorReport");
				e2.printStackTrace();
			}
			return null;
		}
		return json;	
	}
	
	public void emitErrorReport(Context context, String realLog) {
		JSONObject json = errorReport(context,realLog);
		handler.post(new ReportMessageHandler(context, json));
	}

	/**
	 * Expects a record that has a type key; it merges the record into the cached body and then
	 * either posts head plus body or writes the body back to the cache. The header is rebuilt and
	 * stored in a per-package preferences file on every call.
	 */
	public static void tryToSendMessage(Context context, JSONObject msg) {

		// save the header
		String prefName = "MapbarStatistic_header_" + context.getPackageName();
		SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		JSONObject head = HeaderBuilder.buildHeader(context);
		prefs.edit().putString("head", head.toString()).commit();

		JSONObject body = TrackerBase.getCache(context);

		JSONObject postMsg = new JSONObject();
		String type = "";

		try {
			type = msg.getString("type");
			if (type == null)
				return;

			if (type != "flush") {
				// The record is appended without its type key to the cached array for that type,
				// and the body or array is created when missing; for example, an event record with
				// cached body {event:[a]} gives {event:[a, record]}.
				msg.remove("type");
				if (body != null) {
					if (body.isNull(type)) {
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(msg);
						body.put(type, jsonArray);
					} else {
						JSONArray array = body.getJSONArray(type);
						array.put(msg);
					}
				} else {
					body = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(msg);
					body.put(type, jsonArray);
				}
			}

			// A null body is still possible here when no record was merged, and then there is
			// nothing to send.
			if (body == null) {
				if (testMode) {
					Log.w("MapbarStatistic", "No cache message to flush in tryToSendMessage");
				}
				return;
			}
			postMsg.put("head", head);
			postMsg.put("body", body);
		} catch (JSONException e) {
			if (testMode) {
				Log.e("MapbarStatistic", "Fail to construct json message in tryToSendMessage.");
				e.printStackTrace();
			}
			TrackerBase.clearCache(context);
			return;
		}

		// Without the network-state permission the network is assumed to be available.
		boolean bNetwork = true;
		// check the network condition
		if (context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE",
				context.getPackageName()) == 0) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Connected means a mobile or Wi-Fi network reports the connected state.
			bNetwork = (connectivity != null)
					&& (isConnected(connectivity, ConnectivityManager.TYPE_MOBILE) || isConnected(connectivity, ConnectivityManager.TYPE_WIFI));
		}

		// When notEmitNow is true the body is posted now; when false it is saved to the cache.
		boolean notEmitNow = false;

		if (!bNetwork) {
			notEmitNow = false;
		} else if (type == "update" || type == "online_config") {
			notEmitNow = true;
		} else {
			// The policy is also copied into the static Counter.value before the branches below
			// read it.
			Counter.value = getNetStrate(context);

			// Policy 0 sends only flush records; under other policies error records are sent, 1
			// sends every type, 2 sends launch, 4 sends end, 3 sends launch until the session sent
			// flag is set, and 5 sends only on Wi-Fi.
			if (Counter.value == 0)
				notEmitNow = (type == "flush");
			else if (type == "error")
				notEmitNow = true;
			else if (Counter.value == 2 && type == "launch")
				notEmitNow = true;
			else if (Counter.value == 4 && type == "end")
				notEmitNow = true;
			else if (Counter.value == 1) {
				notEmitNow = true;
			} else if (Counter.value == 3) {
				SharedPreferences sessionPrefs = TrackerBase.getSessionPreferences(context);
				boolean flag = !sessionPrefs.getString(TimeUtils.getSendFlagKey(), "false").equals("true");
				notEmitNow = flag && type.equals("launch");
			} else if (Counter.value == 5) {
				String netType[] = DeviceUtils.getNetworkType(context);
				// Index 0 of the network-type array is compared with Wi-Fi; any other value keeps
				// the body cached.
				notEmitNow = netType[0].equals("Wi-Fi");
			}
		}

		if (notEmitNow) {
			
			String userId = DeviceUtils.getUserId(context);
			// The URL carries the static app key and the device user id, and the type string is
			// passed through to callbackHandler as its flag.
			HttpHelper.sendPost(context, postMsg, "https://app1.stats.example/protocal/logs/app/" + appkey + "/user/" + userId, false,
					type, callbackHandler);

		} else {
			// The whole merged body is written back, so the next send includes everything cached
			// so far.
			TrackerBase.saveCache(context, body);
		}
	}

	// 发送旧的最后一次未发生到服务器的数据
	public void emitLastEndSessionReport(Context context, SharedPreferences preferences) {
		// No terminate record is built without a stored session id.
		String sessionId = preferences.getString("sid", null);
		if (sessionId == null) {
			if (testMode) {
				Log.w("MapbarStatistic", "Missing session_id, ignore message in emitLastEndSessionReport");
			}
			return;
		}

		// A negative or missing duration (the default is -1) is reported as 0.
		Long duration = preferences.getLong("dt", -1);
		if (duration <= 0) {
			duration = 0L;
		}

		String currentTime = TimeUtils.getCurrentTime();
		JSONObject json = new JSONObject();
		try {
			json.put("type", "terminate");
			json.put("t", currentTime);
			json.put("sid", sessionId);
			json.put("dt", String.valueOf(duration));

			if (MapbarStatistic.ACTIVITY_DURATION_OPEN) {

				String activitiesString = preferences.getString("atvs", "");

				if (!"".equals(activitiesString)) {
					// Stored activities are semicolon-separated JSON array strings, each parsed
					// into one inner array; a malformed entry throws JSONException and the whole
					// record is dropped.
					String[] activitiesStringArray = activitiesString.split(";");
					JSONArray activities = new JSONArray();
					for (String result : activitiesStringArray)
						activities.put(new JSONArray(result));
					json.put("atvs", activities);
				}
			}
		} catch (JSONException e) {
			if (testMode) {
				Log.e("MapbarStatistic", "json error in emitLastEndSessionReport");
				e.printStackTrace();
			}
			return;
		}

		handler.post(new ReportMessageHandler(context, json));
	}

	// onEnd 内部实现,负责每次onEnd后提交缓存
	public void emitOnEnd(Context context) {
		String type = "end";
		// Only policy 4 sends here; the cached body is posted as is, without the header that
		// tryToSendMessage adds, and other policies do nothing.
		if (getNetStrate(context) == 4) {
			JSONObject body = TrackerBase.getCache(context);
			if (body == null) {
				if (testMode) {
					Log.w("MapbarStatistic", "No cache message to flush in emitOnEnd");
				}
				return;
			}
			String userId = DeviceUtils.getUserId(context);
			// Passing end as the type means callbackHandler clears the cache on success and calls
			// saveCache on failure.
			HttpHelper.sendPost(context, body, "https://app1.stats.example/protocal/logs/app/" + appkey + "/user/" + userId, false,
					type, callbackHandler);
		}
	}

	public void emitNewSessionReport(Context context, SharedPreferences preferences) {
		// A stored session id is required; the launch record is then queued on the background
		// thread.
		String sessionId = preferences.getString("sid", null);
		if (sessionId == null) {
			if (testMode) {
				Log.i("MapbarStatistic", "Missing session_id, ignore message");
			}
			return;
		}

		String currentTime = TimeUtils.getCurrentTime();
		JSONObject json = new JSONObject();
		try {
			json.put("type", "launch");
			json.put("t", currentTime);
			json.put("sid", sessionId);
		} catch (JSONException e) {
			if (testMode) {
				Log.e("MapbarStatistic", "json error in emitNewSessionReport");
				e.printStackTrace();
			}
			return;
		}
		handler.post(new ReportMessageHandler(context, json));
	}

	// ========================get online
	// config===========================
	public void sendGetOnlineConfig(Context context) {
		String appKey = KeyUtils.getAppKey();
		// The phone-info JSON, typed online_config, is queued on the same background path as log
		// records.
		JSONObject postMsg = MapbarStatistic.getPhoneInfoJson(context, appKey);
		handler.post(new ReportMessageHandler(context, postMsg));
	}

	// ================= send phone info =================
	private static String phoneInfoDigest;

	public static void tryToSendPhoneInfo(Context context, JSONObject data) {
		String onlineCheckUrl = "https://app1.stats.example/protocal/config/app/" + appkey;
		// A GET for the online configuration is sent on every call, whatever the result of the
		// digest check below.
		HttpHelper.sendGet(context, onlineCheckUrl, callbackHandler);
		phoneInfoDigest = KeyUtils.digest(data.toString());

		// The POST is sent only when the digest differs from the saved one, and the digest covers
		// the data before time, channel and location are added.
		if (!phoneInfoDigest.equals(TrackerBase.getPhoneInfoDigest(context))) {
			String userId =  DeviceUtils.getUserId(context);
			String postUrl = "https://app1.stats.example/protocal/config/app/" + appkey + "/user/" + userId;

			try {
				data.put("time", TimeUtils.getCurrentTime());
				data.put("cht", "1");
				data.put("chn", MapbarStatistic.chn);

				if (MapbarStatistic.LOCATION_OPEN) {
					// When the last location should be used, the session's stored lat and lon
					// strings are sent, with 0.0 for any that is missing.
					boolean lostLocation = DeviceUtils.shouldUseLastLocation(context);
					if (lostLocation) {
						SharedPreferences prefs =TrackerBase
								.getSessionPreferences(context);
						String lastLat = prefs.getString("lat", "0.0");
						String lastLon = prefs.getString("lon", "0.0");
						data.put("lat", lastLat);
						data.put("lon", lastLon);
					} else {
						Location location = DeviceUtils.getLocation(context);
						if (location != null) {
							data.put("lat", String.valueOf(location.getLatitude()));
							data.put("lon", String.valueOf(location.getLongitude()));

							SharedPreferences prefs = TrackerBase
									.getSessionPreferences(context);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("lat",
									String.valueOf(location.getLatitude()));
							editor.putString("lon",
									String.valueOf(location.getLongitude()));
							editor.commit();
						} else {
							// With no location available, an update is requested and zeros are
							// sent for this call.
							new LocationUpdater(context).requestLocation();
							data.put("lat", 0.0);
							data.put("lon", 0.0);
						}
					}
				}

			} catch (JSONException e) {
				if (testMode)
					Log.e("MapbarStatistic", "put localtion and time information Error in tryToSendPhoneInfo");
				e.printStackTrace();
			}
			HttpHelper.sendPost(context, data, postUrl, false, "online_config", callbackHandler);
		}
	}

	private static JSONObject getPhoneInfoJson(Context context, String appkey) {

		JSONObject json = new JSONObject();

		try {
			json.put("type", "online_config");
			json.put("os", MapbarStatistic.OS);
			json.put("cpu", DeviceUtils.getCpu());
			json.put("sdkv", MapbarStatistic.SDK_VERSION);

			// app version code
			try {
				// The versionCode is stored as a number; if the package is not found, the string
				// unknown is used instead.
				json.put("appv", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				if (testMode) {
					Log.i("MapbarStatistic", "read app version fail");
					e.printStackTrace();
				}
				json.put("appv", "unknown");
			}

			json.put("osv", Build.VERSION.RELEASE);

			Configuration config;

			config = new Configuration();

			// The locale comes from the system configuration, read into a fresh Configuration.
			Settings.System.getConfiguration(context.getContentResolver(), config);

			if (config.locale != null) {
				json.put("country", config.locale.getCountry());
				json.put("lang", config.locale.toString());

				Calendar cal = Calendar.getInstance(config.locale);

				if (cal != null) {
					TimeZone timeZone = cal.getTimeZone();
					if (timeZone != null)
						json.put("tm", timeZone.getRawOffset() / 3600000);
					else
						json.put("tm", 8);
				} else
					json.put("tm", 8);
			} else {
				json.put("country", "Unknown");
				json.put("lang", "Unknown");
				json.put("tm", 8);
			}

			try {
				DisplayMetrics metric = new DisplayMetrics();
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
				int width = metric.widthPixels; // 屏幕宽度（像素）
				int height = metric.heightPixels; // 屏幕高度（像素）
				// Height comes first, for example 1920*1080 for a portrait screen 1080 pixels
				// wide.
				json.put("rsin", String.valueOf(height) + "*" + String.valueOf(width));
			} catch (Exception e) {
				if (testMode) {
					Log.e("MapbarStatistic", "read resolution fail");
					e.printStackTrace();
				}
				json.put("rsin", "Unknown");
			}

			json.put("brand", Build.MANUFACTURER);
			json.put("dm", Build.MODEL);

			String deviceId = DeviceUtils.getDeviceId(context);
			String macAddress = DeviceUtils.getMacAddress(context);
			String sessionId = DeviceUtils.getSessionId(context);
			String simId = DeviceUtils.getSimId(context);
			// One array pairs the device id with the MAC address, the other pairs the session id
			// with the SIM id.
			JSONArray uidinfo = new JSONArray();
			JSONArray pinfo = new JSONArray();

			uidinfo.put(deviceId);
			uidinfo.put(macAddress);
			pinfo.put(sessionId);
			pinfo.put(simId);

			json.put("uid", uidinfo);
			json.put("pinfo", pinfo);

		} catch (Exception e) {
			if (testMode) {
				Log.e("MapbarStatistic", "exception in getPhoneInfoJson");
			}
		}

		return json;
	}

	
}
