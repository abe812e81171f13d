/*
 * Runs one HTTP request in the background and passes the response to a ResultCallback.
 * doInBackground first checks the active network, and for mobile networks whose extra info
 * contains "cmwap", "ctwap" or "3gwap" it marks a proxy host. It then picks requestBytes,
 * requestStream or requestString by requestType, passes that result (null on any failure) to the
 * callback and returns null itself. Each request method builds its own client, uses POST when
 * httpMethod is 0 and GET otherwise, sets 20-second timeouts and can add identification headers.
 * The user agent is built once per process from static fields, so their setters must run first.
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpTask extends BackgroundTask<Object, Integer, Object> {
    private int requestType = 0;
    private int httpMethod = 0;

    private ResultCallback callback;

    private NetworkProvider networkProvider;

    private ConnectivityManager connectivityManager;

    private String url = "";

    private int unusedCounter = 0;

    private boolean useProxy = false;

    private boolean unusedFlag = false;

    /**
     * Proxy host used on port 80 when doInBackground finds a matching mobile network; "ctwap"
     * replaces it with a second address.
     */
    private String proxyHost = "10.0.0.172";

    private Context context;
    private static String appName;
    private static String channel;
    private static String appVersion;
    /**
     * Shared by every task and filled on first use, so setAppName, setChannel and setAppVersion
     * only take effect if called before the first request with headers.
     */
    private static StringBuffer userAgentBuffer = null;

    /**
     * HTTP status of the last response. It is stored before the 200 check, so it also holds
     * failing codes.
     */
    private int statusCode;

    /**
     * When true, each request carries IMEI, mv, User-Agent and s_n headers taken from DeviceInfo
     * and buildUserAgent.
     */
    private boolean addHeaders;

    /**
     * The context is kept for the package lookup in buildUserAgent; network state comes from the
     * shared NetworkProvider's ConnectivityManager.
     */
    public HttpTask(Context context, int requestType, int httpMethod, boolean addHeaders){
        this.context = context;
        this.requestType = 3;
        this.httpMethod = httpMethod;
        this.addHeaders = addHeaders;
        networkProvider = NetworkProvider.getInstance(context);
        connectivityManager = networkProvider.getConnectivityManager();
    }

    /**
     * Must be set before the task runs, because doInBackground reads it once, after the request
     * finishes.
     */
    public final void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public final Object doInBackground() {
        // No active network (null) or Wi-Fi leaves useProxy false; only mobile networks are
        // inspected.
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String _strNetWorkType = networkInfo.getExtraInfo();
                if (_strNetWorkType != null) {
                    // Lower-casing makes the match case-insensitive, so an extra info of "CMWAP"
                    // also sets the proxy.
                    String _strNetWorkTypeLowerCase = _strNetWorkType.toLowerCase();
                    if (_strNetWorkTypeLowerCase.indexOf("cmwap") != -1
                            ) {
                        useProxy = true;
                    } else if (_strNetWorkTypeLowerCase.indexOf("ctwap") != -1) {
                        useProxy = true;
                        proxyHost = "10.0.0.200";
                    } else if (_strNetWorkTypeLowerCase.indexOf("3gwap") != -1
                            ) {
                        useProxy = true;
                    }
                }
            }
        }


        Object result = null;
        // 0 gives a byte[], 1 an InputStream and 3 a String; any other value leaves result null.
        switch (requestType) {
            case 0:
                result = requestBytes(url);
                break;
            case 1:
                result = requestStream(url);
                break;
            case 3:
                result = requestString(url);
                break;
            default:
                break;
        }
        // Without a callback the result is dropped, since the method itself returns null.
        if (callback != null) {
            callback.onResult(result);
        }

        return null;
    }

    private byte[] requestBytes(String requestUrl) {
        HttpClient client = new DefaultHttpClient();
        HttpUriRequest request;

        if (httpMethod == 0) {
            request = new HttpPost(requestUrl);
        } else {
            request = new HttpGet(requestUrl);
        }

        if (useProxy) {
            HttpParams params = client.getParams();
            ConnRouteParams.setDefaultProxy(params, new HttpHost(proxyHost, 80));
            request.setParams(params);
        }

        HttpParams httpParams = new BasicHttpParams();

        // 20000 ms applies both to opening the connection and to waiting on each socket read.
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);

        request.setParams(httpParams);

        if (addHeaders) {
            request.addHeader("IMEI", DeviceInfo.imei);
            request.addHeader("mv", DeviceInfo.mapVersion);
            // User-Agent is set, replacing any existing value, while the other headers are added;
            // s_n carries the same string as User-Agent.
            request.setHeader("User-Agent", buildUserAgent());
            request.addHeader("s_n", buildUserAgent());
        }

        try {
            HttpResponse resp = client.execute(request);
            statusCode = resp.getStatusLine().getStatusCode();
            // Any status other than 200 returns null, so a caller can only tell an HTTP error from
            // a network failure through statusCode.
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }
            byte[] resultByte = EntityUtils.toByteArray(resp.getEntity());
            if (resultByte == null) {
                return null;
            }
            return resultByte;
        } catch (OutOfMemoryError ex) {
            request.abort();
        } catch (IllegalArgumentException e) {
            request.abort();
        } catch (IOException ex) {
            request.abort();
        } catch (Exception e) {
            request.abort();
        } finally {
            // Runs on every exit path, so the client created for this call is shut down whether or
            // not the request succeeded.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Same steps as requestBytes, except that the body is decoded as UTF-8 text.
     */
    private String requestString(String requestUrl) {
        HttpClient client = new DefaultHttpClient();
        HttpUriRequest request;

        if (httpMethod == 0) {
            request = new HttpPost(requestUrl);
        } else {
            request = new HttpGet(requestUrl);
        }

        if (useProxy) {
            HttpParams params = client.getParams();
            ConnRouteParams.setDefaultProxy(params, new HttpHost(proxyHost, 80));
            request.setParams(params);
        }

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);

        request.setParams(httpParams);

        if (addHeaders) {
            request.addHeader("IMEI", DeviceInfo.imei);
            request.addHeader("mv", DeviceInfo.mapVersion);
            request.setHeader("User-Agent", buildUserAgent());
            request.addHeader("s_n", buildUserAgent());
        }

        try {
            HttpResponse resp = client.execute(request);
            statusCode = resp.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }
            String resultStr = EntityUtils.toString(resp.getEntity(), "utf-8");
            if (resultStr == null) {
                return null;
            }
            return resultStr;
        } catch (OutOfMemoryError ex) {
            request.abort();
        } catch (IllegalArgumentException e) {
            request.abort();
        } catch (IOException ex) {
            request.abort();
        } catch (Exception e) {
            request.abort();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Same steps as requestBytes, but it returns the entity's content stream instead of reading
     * the body.
     */
    private InputStream requestStream(String requestUrl) {
        InputStream inputStream = null;

        HttpClient client = new DefaultHttpClient();
        HttpUriRequest request;

        if (httpMethod == 0) {
            request = new HttpPost(requestUrl);
        } else {
            request = new HttpGet(requestUrl);
        }

        if (useProxy) {
            HttpParams params = client.getParams();
            ConnRouteParams.setDefaultProxy(params, new HttpHost(proxyHost, 80));
            request.setParams(params);
        }

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);

        request.setParams(httpParams);

        if (addHeaders) {
            request.addHeader("IMEI", DeviceInfo.imei);
            request.addHeader("mv", DeviceInfo.mapVersion);
            request.setHeader("User-Agent", buildUserAgent());
            request.addHeader("s_n", buildUserAgent());
        }

        try {
            HttpResponse resp = client.execute(request);
            statusCode = resp.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }
            inputStream = resp.getEntity().getContent();
        } catch (OutOfMemoryError ex) {
            request.abort();
        } catch (IllegalArgumentException e) {
            request.abort();
        } catch (IOException ex) {
            request.abort();
        } catch (Exception e) {
            request.abort();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return inputStream;
    }

    public static void setAppName(String appName) {
        HttpTask.appName = appName;
    }

    public static void setChannel(String _channel) {
        channel = _channel;
    }

    public static void setAppVersion(String appVersion) {
        HttpTask.appVersion = appVersion;
    }

    /**
     * Builds "appName_channel_appVersion;imei;clientId;brand;model;sdk" once into the static
     * buffer. Any static field left unset is appended as the text "null", and an exception yields
     * an empty string.
     */
    private String buildUserAgent() {

        String userAgent = "";

        try {
            if (userAgentBuffer == null) {
                String appWithVersion = "";
                try {
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    String appName = pi.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    appName = URLEncoder.encode(appName, "utf-8");
                    appWithVersion = appName + "_" + pi.versionName;
                } catch (Exception e) {

                }
                userAgentBuffer = new StringBuffer();
                userAgentBuffer.append(HttpTask.appName).append("_").append(HttpTask.channel).append("_").append(
                        HttpTask.appVersion).append(";").append(DeviceInfo.imei).append(";").append(DeviceInfo.clientId)
                        .append(";").append(android.os.Build.BRAND).append(";").append(android.os.Build.MODEL).append(";").append(
                                android.os.Build.VERSION.SDK);
                Logger.debug("HttpHandler", "sbUserAgent=" + userAgentBuffer);
            }
            userAgent = userAgentBuffer.toString();
        } catch (Exception e) {
        }

        return userAgent;
    }

}
