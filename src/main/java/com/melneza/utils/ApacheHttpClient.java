/*
 * Static helpers that send GET and POST requests with Apache HttpClient, creating a new client for
 * each call. The GET helper and the form POST report a non-200 status as returned text starting
 * with 返回码 and any exception as null, so callers must check for both. The string-body POST instead
 * sets timeouts, asks for keep-alive, and throws on any failure, mapping a body containing
 * invalid_grant to EMAuthenticationException.
 */
package com.melneza.utils;

import android.net.Uri;

import com.melneza.exceptions.EMAuthenticationException;
import com.melneza.exceptions.EaseMobException;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ApacheHttpClient {
	/**
	 * 发送查询参数是空的Get请求
	 * @param url 请求url
	 * @return 返回 NULL代表失败
	 */
	public static String httpGet(String url){
		// Passing null skips query building, so url is requested exactly as given.
		return httpGet(url, null);
	}
	
	/**
	 * 发送查询参数是非空的Get请求
	 * @param url 请求url
	 * @param param K-V值对
	 * @return 返回 NULL代表失败
	 */
	public static String httpGet(String url, Map<String, String> param) {
		
		String json = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		
		if(param != null){
			// Keys and values are URL-encoded, so spaces or & inside them stay part of the value.
			String params = url + "?";
			for (Map.Entry<String, String> entry : param.entrySet()) { 
				params += Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue());
				params += "&";
			}
			
			// Drops the last character: for {a=1 2} the string url?a=1%202& becomes url?a=1%202,
			// and for an empty map url? becomes url.
			params = params.substring(0, params.length()-1);
			httpget = new HttpGet(params);
		}
		try {
			HttpResponse responses = httpclient.execute(httpget);
			int code = responses.getStatusLine().getStatusCode();
			
			// Only 200 counts as success; other 2xx codes such as 204 also take the error branch.
			if (code == HttpStatus.SC_OK) {
				json = EntityUtils.toString(responses.getEntity());
			} else {
				json = "返回码：" + code; // RETURN CODE
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	/**
	 * 发送post请求
	 * @param url 请求url
	 * @param param 请求体
	 * @param headerParam 请求头
	 * @return 返回结果
	 * @throws Exception 
	 */
	public static String httpPost(String url, String param, Map<String, String> headerParam) throws Exception {
		
		// Timeouts are in milliseconds: 20 seconds to connect and 60 seconds of read inactivity.
		final int CONNECTION_TIMEOUT=20000;
		final int SOCKET_TIMEOUT=60000;
		// The client is built with these params, so both timeouts apply to this request.
		BasicHttpParams parameters = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(parameters, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(parameters, SOCKET_TIMEOUT);
		
		DefaultHttpClient httpclient = new DefaultHttpClient(parameters);
		
		HttpPost httppost = new HttpPost(url);

		// Asks the server to keep the connection open; the two strategies make this client honor
		// keep-alive responses and reuse connections.
		httppost.setHeader("Connection", "Keep-Alive");
		httpclient.setKeepAliveStrategy(new DefaultConnectionKeepAliveStrategy());  
		httpclient.setReuseStrategy(new DefaultConnectionReuseStrategy());
		
		if(headerParam != null){
			
			// Headers are appended with addHeader, so a name already set, such as Connection, is
			// sent twice rather than replaced.
			for (Map.Entry<String, String> entry : headerParam.entrySet()) { 
				httppost.addHeader(entry.getKey(), entry.getValue());
			}
		}
		
		try {
			// A null param fails here; the body is encoded as UTF-8.
			httppost.setEntity(new StringEntity(param, "UTF-8"));
			
			HttpResponse response = httpclient.execute(httppost);
			String result = "";
			
			int code = response.getStatusLine().getStatusCode();
			
			if (code == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			} else {
				// The body is read on errors too so it can be logged and carried in the thrown
				// exception.
				result = EntityUtils.toString(response.getEntity());
				EMLog.e("HTTP","http return code："+code+" error msg:"+result);
				// A body containing invalid_grant maps to EMAuthenticationException; every other
				// non-200 status maps to EaseMobException with the body as its message.
				if(result.contains("invalid_grant")){
					throw new EMAuthenticationException("invalid username or password");
				}
				
				throw new EaseMobException(result);
			}
			
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// Prints and rethrows, so the exceptions thrown above, and any I/O error, reach the
			// caller unchanged.
			throw e;
		}
	}
	
	
	/**
	 * Sends formParams as a UTF-8 url-encoded form body with no timeouts set; failures never
	 * propagate, since an exception yields null and a non-200 status yields the 返回码 text.
	 */
	public static String httpPost(String url, List<NameValuePair> formParams, Map<String, String> headerParam) throws Exception {
		
		String result = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		HttpPost httppost = new HttpPost(url);

		if(headerParam != null){
			
			for (Map.Entry<String, String> entry : headerParam.entrySet()) { 
				httppost.addHeader(entry.getKey(), entry.getValue());
			}
		}
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
			
			HttpResponse response = httpclient.execute(httppost);
			
			int code = response.getStatusLine().getStatusCode();
			
			if (code == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			} else {
				
				result = "返回码：" + code; // RETURN CODE
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
}
