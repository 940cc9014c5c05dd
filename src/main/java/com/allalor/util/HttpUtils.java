/*
 * Sends form-encoded POST requests through one shared Apache HttpClient and turns the replies into
 * JSON text. Outgoing maps go through md5Params, which serializes them to JSON, adds a version
 * tag, a six-digit number and an MD5 digest, runs the result through Rc4.HloveyRC4 with key, and
 * Base64-encodes it into one data field. Replies are Base64-decoded, run through the same routine
 * with the same key, and cut from the seventh character to the last closing brace. sendPostRequest
 * wraps sendPostSimple and falls back across the hosts in Constants.urlss, rewriting
 * Constants.urls as it goes; the other send methods make one attempt. Every send method is
 * synchronized on the class, so calls use the client one at a time.
 */
package com.allalor.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.allalor.speed.Constants;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	/**
	 * Shared by every POST method here; those methods are synchronized, but the field itself is
	 * public.
	 */
	public static HttpClient httpClient = new DefaultHttpClient();
	/**
	 * The same key is used for packing requests in md5Params and for unpacking replies, so
	 * changing it affects both directions.
	 */
	static String key = "YOUR_RC4_KEY";
	
	
    /**
     * Opens a GET with a 5-second connect timeout and returns the body stream only on status 200.
     * Any other status or any exception yields null. The caller owns the returned stream and must
     * close it.
     */
    public static InputStream getStreamFromURL(String imageURL){  
       
      InputStream in = null;  
        try {
            URL url = new URL(imageURL);  
            HttpURLConnection  con = ((HttpURLConnection)url.openConnection());  
               con.setConnectTimeout(5*1000);  
        con.setRequestMethod("GET");  

        if(con.getResponseCode()==200){  
            in = con.getInputStream();
        }
    } catch (Exception e) {
        e.printStackTrace();  
    }  
    return in;
    }
	
	/**
	 * Packs the whole map into a single data field; callers turn the returned map into form pairs.
	 */
	public static Map<String, String> md5Params(
			Map<String, ? extends Object> params) {
		JSONObject jsonObject = new JSONObject(params);
		String req = jsonObject.toString();

		// Math.random() lies in [0,1), so the factor lies in [1,10) and the cast gives a six-digit
		// value from 100000 to 999999; for example, 0.5 gives 550000.
		int random = (int) ((Math.random() * 9 + 1) * 100000);

		String md5 = MD5.getMD5ofStr(req);
		String vesion = "01";
		// Layout: two-character version, six digits, JSON body, digest. For {"a":1} and 550000
		// this is 01550000{"a":1} followed by the digest of {"a":1}.
		String content = vesion + random + req + md5;
		Log.i("info", "content1 = "+content);
		byte[] contentByte = content.getBytes();
		contentByte = Rc4.HloveyRC4(contentByte, key);
		// Base64.DEFAULT inserts line breaks in long output; the form encoder escapes them along
		// with the rest of the text.
		contentByte = Base64.encode(contentByte, Base64.DEFAULT);
		String data = new String(contentByte);
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("data", data);
		return reqParams;
	}

	/**
	 * True only when non-empty text parses as a JSON object or, failing that, as a JSON array.
	 * Null or empty input returns false without parsing.
	 */
	private static boolean isJson(String result) {
		boolean flag = false;
		if(!TextUtils.isEmpty(result))
		try {
			new JSONObject(result);
			flag = true;
		} catch (JSONException e) {
			try {
				new JSONArray(result);
				flag = true;
			} catch (JSONException e1) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Reverses the reply packing: Base64-decode, run through Rc4.HloveyRC4 with the shared key,
	 * then keep the characters from index 6 up to and including the last '}'. Null input throws a
	 * NullPointerException at getBytes, and callers catch it.
	 */
	private static String jiemi(String info) {
		String sujs = null;
		
		byte[] jContent = Base64.decode(info.getBytes(),Base64.DEFAULT);
		byte[] jResult = Rc4.HloveyRC4(jContent, key);
		String jall = new String(jResult);
		if(jall==null || jall.length()<6)
			return null;
		// Example: six prefix characters followed by {"a":1}xyz yield {"a":1}. With no '}', the
		// end index is 0, which is below the start index of 6, so substring throws.
		sujs = jall.substring(6, jall.lastIndexOf('}') + 1);
		Log.i("info", "sujssendPostRequest = "+sujs);
		DebugUtil.debug(TAG, "----entity--info="+info);
		return sujs;
}
	
	
	public synchronized static String sendPostSimple(String url,HttpParams httpParams,List<NameValuePair> paramLists) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if(!url.startsWith("http://") && !url.startsWith("https://")){
			url = "http://"+url;
		}

		HttpPost httpPost = new HttpPost(url);
		String sujs = null;
		try {

			httpPost.setParams(httpParams);

			// A null or empty list sends the POST with no body.
			if (paramLists != null && paramLists.size() > 0) {
				httpPost.setEntity(new UrlEncodedFormEntity(paramLists, HTTP.UTF_8));
			}
			HttpResponse response = httpClient.execute(httpPost);
			Log.i("info", "responserequest = "+response);
			DebugUtil.debug(TAG, "-----sendPostRequest----2---------response="
					+ response);

			if (response == null) {
				return null;
			}
			DebugUtil.debug(TAG, "------StatusCode=" + response.getStatusLine().getStatusCode());
			String info = null;
				// On a non-200 status, info stays null, so jiemi below throws and the catch leaves
				// sujs null.
				if (response.getStatusLine().getStatusCode() == 200) {
					
				info = EntityUtils.toString(response.getEntity());
				if (TextUtils.isEmpty(info)) {
					return null;
				}
			}
			// The connection is released before decoding, because the body has already been read
			// into info.
			httpPost.abort();
			httpClient.getConnectionManager().closeExpiredConnections();
			DebugUtil.debug(TAG, "------Request = " + url + " ------------ jiami info="
					+ info);
			sujs = jiemi(info);
			if(!isJson(sujs))
				return null;
		} catch (Exception e) {
			httpPost.abort();
			httpClient.getConnectionManager().closeExpiredConnections();
			DebugUtil.error(TAG, "Method sendPostRequest error : ", e);
		} 
		return sujs;
	}

	/**
	 * Encodes paramsTemp once with md5Params and tries Constants.urls first. While the result is
	 * still empty, it then tries Constants.urlss[0], [1] and [2] in order, skipping any mirror
	 * equal to the base read at entry. Each mirror tried is written into Constants.urls whether or
	 * not it answered. Example: if the base equals urlss[1] and fails, urlss[0] is tried, then
	 * urlss[2]; if both fail, urlss[2] remains in Constants.urls. A null or empty requestUrl
	 * returns null.
	 */
	public synchronized static String sendPostRequest(String requestUrl,
			Map<String, String> paramsTemp) {
		// Read once, so the skip checks below compare against the entry value even after
		// Constants.urls is reassigned.
		final String BASE_URL = Constants.urls;
		String info = null;
		if (requestUrl != null && !"".equals(requestUrl))
			{
		DebugUtil.debug(TAG, "--------sendPostRequest----1-----BASE_URL=" + BASE_URL
				+ "------requestUrl=" + requestUrl);
			HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		List<NameValuePair> paramLists = null;
		if (paramsTemp != null && paramsTemp.size() > 0) {
			Map<String, String> params = md5Params(paramsTemp);
			paramLists = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> map : params.entrySet()) {
				paramLists.add(new BasicNameValuePair(map.getKey(),
						 map.getValue()));
			}
		}
		String temp = BASE_URL;
		// An empty base skips the first attempt and goes straight to the mirrors.
		if(!TextUtils.isEmpty(BASE_URL)){
			temp = BASE_URL + requestUrl;
			info = sendPostSimple(temp,httpParams,paramLists);
		}
		if(TextUtils.isEmpty(info)&&!Constants.urlss[0].equals(BASE_URL)){
			temp = Constants.urlss[0]+requestUrl;
			info = sendPostSimple(temp,httpParams,paramLists);
			Constants.urls = Constants.urlss[0];
		}
		if(TextUtils.isEmpty(info)&&!Constants.urlss[1].equals(BASE_URL)){
			temp = Constants.urlss[1]+requestUrl;
			info = sendPostSimple(temp,httpParams,paramLists);
			Constants.urls = Constants.urlss[1];
		}
		if(TextUtils.isEmpty(info)&&!Constants.urlss[2].equals(BASE_URL)){
			temp = Constants.urlss[2]+requestUrl;
			info = sendPostSimple(temp,httpParams,paramLists);
			Constants.urls = Constants.urlss[2];
		}
		if(TextUtils.isEmpty(info)){
			return null;
		}
}
		return info;
	}
	
	
	
	
	

	/**
	 * Makes a single attempt against Constants.urls with the same request encoding. It decodes a
	 * 200 reply inline the way jiemi does but skips the JSON check. Other statuses, an empty body
	 * or any exception return null.
	 */
	public synchronized static String sendPostRequest_bf(String requestUrl,
			Map<String, String> paramsTemp) {
		if (requestUrl == null || "".equals(requestUrl)) {
			return null;
		}
		final String BASE_URL = Constants.urls;
        String sujs =null;
		HttpPost httpPost = new HttpPost(BASE_URL + requestUrl);
		DebugUtil.debug(TAG, "--------sendPostRequest----1-----BASE_URL=" + BASE_URL
				+ "------requestUrl=" + requestUrl + "--httpPost=" + httpPost);
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			httpPost.setParams(httpParams);

			if (paramsTemp != null && paramsTemp.size() > 0) {
				Map<String, String> params = md5Params(paramsTemp);
				List<NameValuePair> paramLists = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> map : params.entrySet()) {
					paramLists.add(new BasicNameValuePair(map.getKey(),
							 map.getValue()));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(paramLists, HTTP.UTF_8));
			}
			HttpResponse response = httpClient.execute(httpPost);
			Log.i("info", "responserequest = "+response);
			DebugUtil.debug(TAG, "-----sendPostRequest----2---------response="
					+ response);

			if (response == null) {
				return null;
			}
			DebugUtil.debug(TAG, "------StatusCode=" + response.getStatusLine().getStatusCode());
				if (response.getStatusLine().getStatusCode() == 200) {
					
				String info = EntityUtils.toString(response.getEntity());
				if (TextUtils.isEmpty(info)) {
					return null;
				}
				byte[] jContent = Base64.decode(info.getBytes(),Base64.DEFAULT);
				byte[] jResult = Rc4.HloveyRC4(jContent, key);
				String jall = new String(jResult);
				if(jall==null || jall.length()<6)
					return null;
				sujs = jall.substring(6, jall.lastIndexOf('}') + 1);
				Log.i("info", "sujssendPostRequest = "+sujs);
				DebugUtil.debug(TAG, "----entity--info="+info);
			}
			httpPost.abort();
			httpClient.getConnectionManager().closeExpiredConnections();
		} catch (Exception e) {
			httpPost.abort();
			httpClient.getConnectionManager().closeExpiredConnections();
			DebugUtil.error(TAG, "Method sendPostRequest error : ", e);
			sujs = null;
		} 
		return sujs;
	}

	/**
	 * Posts params without md5Params encoding to Constants.urlss[0], with 100 ms connect and read
	 * timeouts. When requestUrl is exactly getNull, any reply with a body returns null before the
	 * body is read. On status 200 it returns the decoded text; any other status aborts and returns
	 * null.
	 */
	public synchronized static String sendPostRequest_Null(String requestUrl,
			Map<String, String> params) {
		if (requestUrl == null || "".equals(requestUrl)) {
			return null;
		}
		final String BASE_URL = Constants.urlss[0];
        String sujs =null;
		HttpPost httpPost = new HttpPost(BASE_URL + requestUrl);
		DebugUtil.debug(TAG, "--------sendPostRequest----1-----BASE_URL=" + BASE_URL
				+ "------requestUrl=" + requestUrl + "--httpPost=" + httpPost);
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 100);
			HttpConnectionParams.setSoTimeout(httpParams, 100);
			httpPost.setParams(httpParams);

			if (params != null && params.size() > 0) {
				List<NameValuePair> paramLists = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> map : params.entrySet()) {
					paramLists.add(new BasicNameValuePair(map.getKey(),
							 map.getValue()));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(paramLists, HTTP.UTF_8));
			}
			HttpResponse response = httpClient.execute(httpPost);
			DebugUtil.debug(TAG, "-----sendPostRequest----2---------response="
					+ response);

			if (response == null) {
				return null;
			}
			DebugUtil.debug(TAG, "------StatusCode=" + response.getStatusLine().getStatusCode());
			String info = null;
				// The body is decoded here, before the status code is checked below.
				if (response.getEntity()!=null) {
				if(requestUrl.equals("getNull"))
				return null;
				info = EntityUtils.toString(response.getEntity());
				byte[] jContent = Base64.decode(info.getBytes(),Base64.DEFAULT);
				byte[] jResult = Rc4.HloveyRC4(jContent, key);
				String jall = new String(jResult);
				if(jall==null || jall.length()<6)
					return null;
				sujs = jall.substring(6, jall.lastIndexOf('}') + 1);
				Log.i("info", "sujssendPostRequest = "+sujs);
				DebugUtil.debug(TAG, "----entity--info="+info);
			}
				if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();
				DebugUtil.debug(TAG, "--------sendPostRequest----3---------entity="+resEntity);
                if(sujs==null)
				sujs =  EntityUtils.toString(resEntity);
				DebugUtil.debug(TAG, "--------sendPostRequest----4---------info="+info);
				return sujs;
			} else {
				httpPost.abort();
				httpClient.getConnectionManager().closeExpiredConnections();
				return null;
			}
		} catch (Exception e) {
			httpPost.abort();
			httpClient.getConnectionManager().closeExpiredConnections();
			System.out.println(Constants.urlss[0]+requestUrl);
			e.printStackTrace();
			sujs = null;
		}
		return sujs;
	}

	/**
	 * Same single-attempt flow as sendPostRequest_bf against Constants.urls, with no mirror
	 * fallback. It also returns null when the response has no entity.
	 */
	public synchronized static String sendPostRequest_notice(String requestUrl,
			Map<String, String> paramsTemp) {
		if (requestUrl == null || "".equals(requestUrl)) {
			return null;
		}
		String BASE_URL = Constants.urls;
        String sujs =null;
		HttpPost httpPost = new HttpPost(BASE_URL + requestUrl);
		DebugUtil.debug(TAG, "--------sendPostRequest----1---------requestUrl="
				+ requestUrl + "--httpPost=" + httpPost);
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			httpPost.setParams(httpParams);

			if (paramsTemp != null && paramsTemp.size() > 0) {
				Map<String, String> params = md5Params(paramsTemp);
				List<NameValuePair> paramLists = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> map : params.entrySet()) {
					paramLists.add(new BasicNameValuePair(map.getKey(),
							 map.getValue()));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(paramLists, HTTP.UTF_8));
			}
			HttpResponse response = httpClient.execute(httpPost);
			DebugUtil.debug(TAG, "-----sendPostRequest----2---------response="
					+ response);
			
			if (response == null || response.getEntity()==null){
				return null;
			}
			String info = null;
			DebugUtil.debug(TAG, "------StatusCode=" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				
				info = EntityUtils.toString(response.getEntity());
				if (TextUtils.isEmpty(info)) {
					return null;
				}
				byte[] jContent = Base64.decode(info.getBytes(),Base64.DEFAULT);
				byte[] jResult = Rc4.HloveyRC4(jContent, key);
				String jall = new String(jResult);
				if(jall==null || jall.length()<6)
					return null;
				sujs = jall.substring(6, jall.lastIndexOf('}') + 1);
				Log.i("info", "sujs1notice = "+sujs);
				DebugUtil.debug(TAG, "----entity--info="+info);
			}
			httpPost.abort();
			httpClient.getConnectionManager().closeExpiredConnections();
		} catch (Exception e) {
			httpPost.abort();
			httpClient.getConnectionManager().closeExpiredConnections();
			System.out.println(Constants.urls+requestUrl);
			e.printStackTrace();
			sujs = null;
		} 
		return sujs;
	}

}
