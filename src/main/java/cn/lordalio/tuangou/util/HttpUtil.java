/*
 * Wraps Apache HttpClient and HttpURLConnection for GET and POST requests, returning the response
 * body as an MResult, as a String, or as an unopened connection. Each request first checks
 * APNManage.getApnType(). When it returns 1, traffic goes through the fixed proxy host on port 80:
 * HttpClient gets it as a route parameter, and HttpURLConnection gets a rewritten URL plus the
 * real host in X-Online-Host. Failures are printed and turned into a null or empty result rather
 * than thrown, so callers must check what comes back.
 */
package cn.lordalio.tuangou.util;

import cn.lordalio.tuangou.domain.MResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求工具类
 */
public class HttpUtil{
	
	/**
	 * Like GET, but reads the body as gzip data through InflatingEntity. A body that is not gzip
	 * makes GZIPInputStream throw; that is caught and yields null. Any status other than exactly
	 * 200, including 204 or 304, also yields null.
	 */
	public static MResult GET_COMPRESS(String url){
		MResult result = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		try{
        	if(APNManage.getApnType() == 1){
        		HttpHost proxy = new HttpHost("10.0.0.172", 80);
        		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        	}
        	HttpGet httpRequest = new HttpGet(url);
            httpResponse = httpclient.execute(httpRequest);
        	if(httpResponse.getStatusLine().getStatusCode() == 200){
        		InflatingEntity ie = new InflatingEntity(httpResponse.getEntity());
        		                   
        		InputStream in = ie.getContent();
        		
        		result = new MResult(HttpUtil.readStream(in));
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
		return result;
	}
	
	// 以 GZIP 解压响应内容
	private static class InflatingEntity extends HttpEntityWrapper {
	     /**
	      * Reports the wrapped entity's length, which counts the compressed bytes rather than what
	      * getContent yields after inflation.
	      */
	     @Override
         public long getContentLength() {
			 return super.getContentLength();
		}

		public InflatingEntity(HttpEntity wrapped) {
	         super(wrapped);
	     }
	       /**
	        * Each call opens a new GZIPInputStream over the wrapped entity's stream.
	        */
	       public InputStream getContent() throws IOException{   
	    	   return new GZIPInputStream(wrappedEntity.getContent());
	    }

	}
	
	/**
	 * Plain GET that builds an MResult from the raw body bytes when the status is 200 and returns
	 * null otherwise; no timeout is set here, so HttpClient defaults apply.
	 */
	public static MResult GET(String url){
		MResult result = null;
        HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = null;
        try{
        	// The proxy is set on the client params, so it covers every request this client runs;
        	// a new client is created for each call.
        	if(APNManage.getApnType() == 1){
        		HttpHost proxy = new HttpHost("10.0.0.172", 80);
        		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        	}
        	HttpGet httpRequest = new HttpGet(url);
            httpResponse = httpclient.execute(httpRequest);
        	if(httpResponse.getStatusLine().getStatusCode() == 200){
        		InputStream in = httpResponse.getEntity().getContent();
        		result = new MResult(HttpUtil.readStream(in));
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * Sends data as a UTF-8 form-encoded body and returns the body text in an MResult on status
	 * 200, otherwise null; an empty list sends an empty body.
	 */
	public static MResult POST(String url,List<NameValuePair> data){
		MResult result = null;
        try
        {
        	HttpPost httpRequest = new HttpPost(url);
        	// Unlike the GET methods, the proxy goes on this request's own params.
        	if(APNManage.getApnType() == 1){
        		HttpHost proxy = new HttpHost("10.0.0.172", 80);
        		httpRequest.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        	}
            HttpEntity httpentity = new UrlEncodedFormEntity(data,HTTP.UTF_8);
            
            httpRequest.setEntity(httpentity); 
            
            HttpClient httpclient = new DefaultHttpClient();
            // Connection timeout of 6000 ms, set only in this method.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            
            if(httpResponse.getStatusLine().getStatusCode()==200)
            {
            	// EntityUtils decodes with the charset declared in the response Content-Type,
            	// falling back to the library default when none is given.
            	String strResult = EntityUtils.toString(httpResponse.getEntity());
            	result = new MResult(strResult);
            }
        }catch (Exception e) {
        	e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the body as a String, or the empty string on a non-200 status or any exception, so
	 * an empty body and a failure look the same.
	 */
	public static String GET_RESULT_CODE(String url){
		String result_code = "";
        HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = null;
        try{
        	if(APNManage.getApnType() == 1){
        		HttpHost proxy = new HttpHost("10.0.0.172", 80);
        		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        	}
        	HttpGet httpRequest = new HttpGet(url);
            httpResponse = httpclient.execute(httpRequest);
        	if(httpResponse.getStatusLine().getStatusCode() == 200){
        		InputStream in = httpResponse.getEntity().getContent();
        		byte[] data = HttpUtil.readStream(in);
        		// Decodes the bytes with the platform default charset.
        		result_code = new String(data);
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
		return result_code;
	}
	
	/**
	 * Copies the stream into memory in reads of up to 1024 bytes until read returns -1; a
	 * 2500-byte body arrives as 1024, 1024 and 452. The input is closed on success, so callers
	 * must not reuse it.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while( (len=inputStream.read(buffer)) != -1){
			outputStream.write(buffer, 0, len);
		}
		outputStream.close();
		inputStream.close(); 
		return outputStream.toByteArray();
	}
	
	
	/**
	 * Returns an unconnected HttpURLConnection for url, or null if the URL is malformed or opening
	 * fails; callers set options and start the request themselves.
	 */
	public static HttpURLConnection getHttpURLConnection(String url)
	{
		HttpURLConnection conn = null;
		try 
		{
			URL u = new URL(url);
			String hostName = u.getHost();
			String apn_url;
			if(APNManage.getApnType() == 1)
			{
				// Swaps the host text for the proxy address and keeps the same path and query, so
				// the request itself goes to the proxy.
				apn_url = url.replace(hostName, "10.0.0.172:80");
			}
			else
			{
				apn_url = url;
			}
			URL u1 = new URL(apn_url);
			conn= (HttpURLConnection)u1.openConnection();
			// The header carries the original host name, which the rewritten URL no longer
			// contains.
			if(APNManage.getApnType() == 1)
			{
				conn.setRequestProperty("X-Online-Host", hostName);
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return conn;
	}
}
