/*
 * Runs one HTTP GET or POST in the background and reports the status code, status line and body
 * bytes to an HttpHandlerListener. Callers call setRequest, optionally set a cache type, headers,
 * form parameters or a raw body, and then call execute. doInBackground first looks in a disk cache
 * keyed by the url plus a time stamp and reports 503 when no network is active. Otherwise it
 * builds the request with proxy, timeouts and identifying headers and reads the whole body,
 * possibly gzip. A non-200 result starts one retry on a new task with a marker appended to the
 * url; otherwise a non-empty body is cached and passed to the listener.
 */
package com.ellaza.android.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ellaza.android.maps.util.DiskCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public abstract class HttpHandler extends AsyncTaskEx<Object, Integer, Object>
		implements ConnectionListener {

	public enum HttpRequestType {
		GET, POST
	}

	/**
	 * Controls how long a cached body is reused: the cache key carries an hour or day stamp, so an
	 * entry stops matching once the stamp changes. TODAY and ONE_DAY build the same key, and
	 * NOCACHE turns caching off.
	 */
	public enum CacheType {
		ONE_HOUR, // 每1小时缓存一次
		ONE_DAY, // 每1天缓存一次
		TODAY, // 今天缓存一次
		NOCACHE; // 不缓存
	}

	private Context context;
	private boolean cacheEnabled;
	private String cacheTypeName;
	private String requestTypeName;
	private HttpHandlerListener listener;
	private String url;
	private boolean gzipEnabled = true;
	private DiskCache cache;
	private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat hourFormat = new SimpleDateFormat(
			"yyyyMMddHH");
	private boolean cancelled = false;
	private HashMap<String, String> postParams;
	private byte[] postData;
	/**
	 * Extra headers for the next request only: setParameter copies them in and then clears the
	 * map, and the retry task does not receive them.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();
	private ConnectivityManager connectivityManager;
	private ConnectedReceiver connectedReceiver;
	/**
	 * Built once and shared by all instances, so every handler sends the string made by the first
	 * handler that asked for it.
	 */
	private static StringBuffer userAgentBuffer = null;
	private String mapbarSpace;
	private TelephonyManager telephonyManager;

	public HttpHandler(String name, Context context) {
		super(name);
		this.context = context;
		connectedReceiver = ConnectedReceiver.getInstance(this.context);
		connectivityManager = connectedReceiver.getConnectivityManager();
		mapbarSpace = null;
		telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	protected void onCancelled() {
		// Recorded so that a request finishing after cancellation does not call the listener.
		cancelled = true;
		super.onCancelled();
	}

	@Override
	public Object doInBackground(Object... params) {
		// Both fields come from setRequest; the task parameters passed by execute are not read
		// here.
		if (url == null || requestTypeName == null) {
			throw new NullPointerException(
					"Must call HttpHandler.setRequest(String url, HttpRequestType requestType). url="
							+ url + "; HttpRequestType=" + requestTypeName);
		}
		String cacheUrl = formatCacheUrl(url);
		// A cache hit answers 200 with the stored bytes and skips the network. It counts only when
		// a listener is set and the stored array is non-empty.
		if (cacheEnabled && cache != null) {
			// 判断缓存中是否存在
			byte[] data = (byte[]) cache.get(cacheUrl);
			if (listener != null && data != null && data.length > 0) {
				listener.onResponse(200, "Http catch 200 OK.", data);
				return null;
			}
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the listener gets 503 and no request is made.
		if (networkInfo == null && listener != null) {
			listener.onResponse(503, "Network Close", null);
			return null;
		}
		HttpClient client = new DefaultHttpClient();
		HttpUriRequest request = null;
		switch (HttpRequestType.valueOf(requestTypeName)) {
		case GET:
			request = new HttpGet(url);
			break;

		case POST:
			request = new HttpPost(url);
			break;
		}

		setProxy(client, networkInfo);

		setParameter((HttpRequestBase) request);
		// Starting values for the report; any exception caught below replaces them with 500 and
		// the exception text.
		int httpCode = 200;
		String message = "";
		byte[] bytes = null;
		try {
			HttpResponse response = client.execute(request);
			httpCode = response.getStatusLine().getStatusCode();

			message = response.getStatusLine().toString();
			int size = 0;
			String contentEncoding = null;
			// Read-buffer size is the entity's content length, or 2048 when that is unknown (-1).
			// With no Content-Encoding header, getValue throws, but size was already assigned, so
			// a 1500-byte body keeps a 1500-byte buffer and gzip stays off.
			try {
				size = (int) response.getEntity().getContentLength();
				contentEncoding = response.getEntity().getContentEncoding()
						.getValue();
				if (size < 0) {
					size = 2048;
				}
			} catch (Exception ex) {
				if (size <= 0) {
					size = 2048;
				}
			}

			boolean gzip = contentEncoding != null
					&& contentEncoding.indexOf("gzip") >= 0;
			InputStream content = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				if (gzip) {
					content = new GZIPInputStream(response.getEntity()
							.getContent());
				} else {
					content = response.getEntity().getContent();
				}

				// The whole body is collected in memory until read returns -1 (or 0).
				byte[] buf = new byte[size];
				int len = 0;
				len = content.read(buf);
				while (len > 0) {
					bos.write(buf, 0, len);
					len = content.read(buf);
				}
				bytes = bos.toByteArray();
			} catch (Exception ex) {
				message = ex.toString();
				ex.printStackTrace();
				httpCode = 500;
			} finally {
				try {
					bos.close();
				} catch (Exception ex) {
				}
				try {
					content.close();
				} catch (Exception ex) {
				}
			}
		} catch (Exception e) {
			message = e.toString();
			e.printStackTrace();
			httpCode = 500;
			((HttpRequestBase) request).abort();
		} finally {
			client.getConnectionManager().shutdown();
		}
		// 首次失败时追加标记并重试一次
		if (httpCode != 200 && !url.endsWith("&again=")) {
			url = url + "&again=";
			doAgain();
		} else {
			// Empty or failed bodies are not cached. The key was computed before the request, so
			// it carries the stamp from that moment.
			if (cacheEnabled && cache != null && bytes != null
					&& bytes.length > 0) {
				cache.put(cacheUrl, bytes);
			}

			if (!cancelled && listener != null) {
				listener.onResponse(httpCode, message, bytes);
			}
		}
		return null;
	}

	/**
	 * The retry copies cache type, url, gzip, form parameters, raw post data and listener to a new
	 * task.
	 */
	private void doAgain() {
		// The retry runs as an independent task, so it builds its own cache key from the marked
		// url.
		HttpHandler taskAgain = new NetHttpHandler(context);
		if (cacheTypeName != null) {
			taskAgain.setCache(CacheType.valueOf(cacheTypeName));
		}
		taskAgain.setRequest(url, HttpRequestType.valueOf(requestTypeName));
		taskAgain.setGzip(gzipEnabled);
		taskAgain.postParams = postParams;
		if (postData != null && postData.length > 0) {
			taskAgain.setPostData(postData);
		}
		taskAgain.setHttpHandlerListener(listener);
		taskAgain.execute();
	}

	public void setHeader(String headerName, String headerValue) {
		if (headerName == null || headerValue == null) {
			return;
		}
		headers.put(headerName, headerValue);
	}

	private void setParameter(HttpRequestBase request) {
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 20000);
		HttpConnectionParams.setSoTimeout(basicHttpParams, 20000);

		request.setParams(basicHttpParams);

		if (getMapTag() != null && getMapTag().trim().length() > 0) {
			request.addHeader("maptag", getMapTag());
		}

		if (gzipEnabled) {
			// setHeader replaces an earlier value of the same name, while addHeader appends. The
			// extra headers are added last with addHeader, so they can duplicate the fixed ones.
			request.setHeader("Accept-Encoding", "gzip, deflate");
		}
		if (mapbarSpace != null) {
			request.addHeader("MapbarSpace", mapbarSpace);
		}
		request.addHeader("Version", getSoftVersion());
		request.addHeader("IMEI", getIMEI());
		request.setHeader("User-Agent", getUserAgentString());
		request.addHeader("s_n", getUserAgentString());

		for (String key : headers.keySet()) {
			request.addHeader(key, headers.get(key));
		}
		headers.clear();

		// Form parameters take precedence: the raw byte body is sent only when no form parameters
		// were added. Form data is URL-encoded as UTF-8.
		if (requestTypeName.equals(HttpRequestType.POST.name())) {
			UrlEncodedFormEntity postEntity = getPostEntity(postParams);
			if (postEntity != null) {
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				((HttpPost) request).setEntity(postEntity);
			} else if (postData != null) {
				ByteArrayEntity entity = new ByteArrayEntity(postData);
				((HttpPost) request).setEntity(entity);
			}
		}
	}

	private void setProxy(HttpClient client, NetworkInfo networkInfo) {
		try {
			// Only mobile networks get the system default proxy. A default port of -1 becomes 80,
			// and with no default host any proxy parameter is removed. Other network types leave
			// the client as created.
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = Proxy.getDefaultPort();
				proxyPort = proxyPort == -1 ? 80 : proxyPort;
				if (proxyHost != null) {
					HttpHost proxy = new HttpHost(proxyHost, proxyPort, "http");
					client.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxy);
				} else {
					client.getParams().removeParameter(
							ConnRoutePNames.DEFAULT_PROXY);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String formatCacheUrl(String url) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		try {
			if (this.url.indexOf("?") < 0) {
				sb.append("?");
			}
			switch (CacheType.valueOf(cacheTypeName)) {
			case ONE_HOUR:
				sb.append("&ct=").append(
						hourFormat.format(System.currentTimeMillis()));
				break;
			case TODAY:
			case ONE_DAY:
				sb.append("&ct=").append(
						dayFormat.format(System.currentTimeMillis()));
				break;
			case NOCACHE:
				// The current time plus a random fraction makes the key unique. Caching is off for
				// this type, so this key is not used for lookups.
				sb.append("&ct=").append(
						System.currentTimeMillis() + Math.random());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public void addPostParameter(String name, String value) {
		if (postParams == null) {
			postParams = new HashMap<String, String>();
		}
		postParams.put(name, value);
	}

	/**
	 * ConnectionListener callback: when a connectivity broadcast reports no connectivity, the
	 * shared receiver releases the mobile network feature.
	 */
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (noConnectivity) {
				connectedReceiver.stopUsingNetworkFeature();
			}
		}
	}

	private File getCachePath(Context context) {
		File cacheDir = null;
		try {
			// The cache lives in a "net" directory under the app cache dir. A plain file with that
			// name is deleted and replaced by a directory. Null is returned only when an exception
			// is thrown.
			cacheDir = new File(context.getCacheDir(), "net");
			if (cacheDir.exists()) {
				if (!cacheDir.isDirectory()) {
					cacheDir.delete();
					cacheDir.mkdirs();
				}
			} else {
				cacheDir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
			cacheDir = null;
		}
		return cacheDir;
	}

	protected String getUserAgentString() {
		if (userAgentBuffer == null) {
			try {
				// Format is platform_product_version;IMEI;SIM serial;brand;model;SDK. If building
				// throws, the partly built buffer is kept and returned from then on.
				userAgentBuffer = new StringBuffer();
				userAgentBuffer.append(getPlatform()).append("_")
						.append(getProduct()).append("_")
						.append(getSoftVersion()).append(";")
						.append(getIMEI()).append(";").append(getIMSI())
						.append(";").append(Build.BRAND).append(";")
						.append(Build.MODEL).append(";")
						.append(Build.VERSION.SDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userAgentBuffer.toString();
	}

	private UrlEncodedFormEntity getPostEntity(
			HashMap<String, String> parameters) {
		// A null or empty map gives null, which makes setParameter fall back to the raw post data.
		if (parameters == null || parameters.size() <= 0) {
			return null;
		}
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			postParams.add(new BasicNameValuePair(entry.getKey(), entry
					.getValue()));
		}
		try {
			return new UrlEncodedFormEntity(postParams, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void execute() {
		// Starts the task through the parent's execute; setRequest must be called first, or
		// doInBackground throws.
		super.execute(url);
	}

	public void setCache(CacheType cacheType) {
		// Every type except NOCACHE turns caching on. The type name is stored in all cases because
		// formatCacheUrl and the retry read it. If the cache directory cannot be made, cache stays
		// null and lookups are skipped.
		cacheEnabled = cacheType != CacheType.NOCACHE;
		cacheTypeName = cacheType.name();
		if (cacheEnabled) {
			File cacheDir = getCachePath(context);
			if (cacheDir != null) {
				cache = DiskCache.getInstance(cacheDir);
			}
		}
	}

	/**
	 * 设置数据缓存的方式，enabled 参数不起作用。
	 */
	public void setCache(boolean enabled, CacheType cacheType) {
		this.setCache(cacheType);
	}

	public void setGzip(boolean gzipEnabled) {
		this.gzipEnabled = gzipEnabled;
	}

	public void setRequest(String url, HttpRequestType requestType) {
		try {
			// Trims whitespace and removes embedded line breaks. For a null url, trim throws, the
			// exception is ignored and url stays null, which doInBackground rejects.
			url = url.trim().replaceAll("\r\n", "").replaceAll("\r", "")
					.replaceAll("\n", "");
		} catch (Exception ignored) {
		}
		this.url = url;
		requestTypeName = requestType.name();
	}

	public void setPostData(byte[] postData) {
		this.postData = postData;
	}

	public void setHttpHandlerListener(HttpHandlerListener listener) {
		this.listener = listener;
	}

	public static interface HttpHandlerListener {
		void onResponse(int statusCode, String message, byte[] data);
	}

	/**
	 * 设置 MapbarSpace 请求头的值。
	 */
	public void setMapbarSpace(String mapbarSpace) {
		this.mapbarSpace = mapbarSpace;
	}

	/**
	 * 返回软件版本
	 */
	private String getSoftVersion() {
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * 请确保在URLEncoder decode之后不含掉&等特殊字符，以免USERAGENT解析错误。
	 */
	private String getPlatform() {
		return "Android";
	}

	/**
	 * 请确保在URLEncoder decode之后不含掉&等特殊字符，以免USERAGENT解析错误。
	 */
	private String getProduct() {
		String product = null;
		try {
			product = URLEncoder.encode(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).applicationInfo
					.loadLabel(context.getPackageManager()).toString(), "utf-8");
		} catch (Exception e) {
		}
		return product;
	}

	/**
	 * 返回mapbar的值
	 */
	private String getMapTag() {
		return "mapbar";
	}

	/**
	 * 返回手机的IMEI号
	 */
	private String getIMEI() {
		return telephonyManager.getDeviceId();
	}

	/**
	 * 返回手机SIM卡序列号
	 */
	private String getIMSI() {
		return telephonyManager.getSimSerialNumber();
	}

	/**
	 * 使用该方法可以在sd卡里查看数据流向。<br/>
	 */
	private void writeDebug(String debug) {
		// Appends a timestamped line, encoded as GBK, to a fixed file on the SD card. Errors are
		// printed and ignored.
		long nowDate = System.currentTimeMillis();
		SimpleDateFormat dataDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.S");
		OutputStream outputStream = null;
		File debugFile = null;
		try {
			debugFile = new File("/sdcard/mapbar/flow.txt");
			outputStream = new FileOutputStream(debugFile, true);
			StringBuilder sb = new StringBuilder();
			sb.append(dataDateFormat.format(nowDate)).append(" ");
			sb.append(debug).append("\n");
			outputStream.write(sb.toString().getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
			outputStream = null;
		}
	}

}
