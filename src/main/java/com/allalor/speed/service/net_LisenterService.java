/*
 * Provides a synchronized helper that form-posts parameters to the configured base URL through one
 * static HTTP client shared by all callers, returning the body only on a 200 reply. As a started
 * service, it reads the "vpnstate" preference and, when the value is 1, schedules one VPN connect
 * after five and a half minutes and then stops itself. Both the preference lookup and the VPN
 * object use MainFragmentActivity.mainActivity as their context, so that static reference must be
 * set before the service starts.
 */
package com.allalor.speed.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.allalor.speed.Constants;
import com.allalor.speed.activity.MainFragmentActivity;
import com.allalor.speed.vpn.HigherVpn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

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

public class net_LisenterService extends Service {

	/**
	 * 用于进行http连接时使用
	 */
	public static HttpClient httpClient = new DefaultHttpClient();

	/**
	 * Every request URL is this prefix followed by the relative path passed in.
	 */
	private static final String BASE_URL = Constants.urls;
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/** 发送POST请求，成功时返回响应内容，否则返回null **/
	public static synchronized String sendPostRequest(String requestUrl,
			Map<String, String> params) {
		String data = null;
		// A null or empty path returns null without any network call.
		if (requestUrl == null || "".equals(requestUrl)) {
			return data;
		}
		HttpPost httpPost = new HttpPost(BASE_URL + requestUrl);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Connect timeout is 5 seconds and socket read timeout is 10 seconds.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			httpPost.setParams(httpParameters);
			// With null or empty parameters, the POST is sent with no body.
			if (null != params && params.size() > 0) {
				List<NameValuePair> paramLists = new ArrayList<NameValuePair>();
				for (Iterator<Entry<String, String>> iterator = params
						.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, String> map = iterator.next();

					paramLists.add(new BasicNameValuePair(map.getKey(), map
							.getValue()));
				}
				// Parameters become a UTF-8 form-encoded body; for example, the map {a=1, b=2} is
				// sent as a=1&b=2, in the map's iteration order.
				httpPost.setEntity(new UrlEncodedFormEntity(paramLists,
						HTTP.UTF_8));
			}
			HttpResponse response = httpClient.execute(httpPost);
			if (response == null) {
				return null;
			}
			if (response.getEntity() != null) {
				// The body is read before the status check, so on a 200 reply data already holds
				// it, and the fallback read below runs only when there was no entity.
				data = EntityUtils.toString(response.getEntity());
			}
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();
				return (data == null) ? EntityUtils.toString(resEntity) : data;
			} else {
				// For any status other than 200, the request is aborted, expired pooled
				// connections are closed, and the method falls through to return null.
				httpPost.abort();
				httpClient.getConnectionManager().closeExpiredConnections();
			}
		} catch (Exception e) {
			// On any exception, including timeouts, the full URL is printed and null is returned.
			System.out.println(BASE_URL + requestUrl);
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reads the "vpnstate" preference, defaulting to 0; any value other than 1 schedules
		// nothing.
		int vpnstate = PreferenceManager.getDefaultSharedPreferences(
				MainFragmentActivity.mainActivity).getInt("vpnstate", 0);
		if (vpnstate == 1) {
			Toast.makeText(MainFragmentActivity.mainActivity, "还是计时功能", 6000)
					.show();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					new HigherVpn(MainFragmentActivity.mainActivity)
							.connectVpn();

					// stopSelf(startId) stops the service only if no later start request has
					// arrived since this one.
					stopSelf(startId);
				}
			};
			// Passing true makes the timer thread a daemon, so it does not keep the process alive
			// by itself.
			Timer timer = new Timer(true);
			// 单次启动：延迟5分30秒后执行一次
			timer.schedule(task, 5 * 60 * 1000 + 30000);
		}
		// Returns the default start mode from Service.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
