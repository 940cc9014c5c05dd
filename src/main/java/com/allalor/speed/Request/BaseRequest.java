/*
 * Builds the shared form parameters and sends POST requests through HttpUtils, turning each reply
 * into a JSONObject. Subclasses call params() or userParams() to get a map, add their own fields,
 * then pass it to post() or postNotice(). A null result means no network, an empty reply or a
 * reply that is not JSON, and callers cannot tell these apart.
 */
package com.allalor.speed.Request;

import android.content.Context;
import android.text.TextUtils;

import com.allalor.speed.Constants;
import com.allalor.speed.activity.MainFragmentActivity;
import com.allalor.util.DebugUtil;
import com.allalor.util.HttpUtils;
import com.allalor.util.NetworkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台请求的公共部分：公共参数和应答解析
 */
abstract class BaseRequest {
	protected final String TAG = getClass().getSimpleName();
	protected Context context;
	private NetworkManager nm;

	BaseRequest(Context context) {
		this.context = context;
		// One NetworkManager per request object, checked before every post so that no HTTP call is
		// made while offline.
		nm = new NetworkManager(context);
	}

	/** 每个请求都带的参数：合作平台spid和设备mac */
	protected Map<String, String> params() {
		// A new HashMap is made on each call, so fields a caller adds never carry over into later
		// requests.
		Map<String, String> params = new HashMap<String, String>();
		params.put("spid", Constants.spid);
		params.put("mac", MainFragmentActivity.macAddress);
		return params;
	}

	/** 公共参数加上用户名 */
	protected Map<String, String> userParams() {
		Map<String, String> params = params();
		params.put("username", Constants.userName);
		return params;
	}

	/** 发送请求并解析应答；无网络时不发请求，返回null */
	protected JSONObject post(String url, Map<String, String> params) {
		return nm.isNetworkAvailable() ? parse(HttpUtils.sendPostRequest(url, params)) : null;
	}

	/** 同post，用于系统公告 */
	protected JSONObject postNotice(String url, Map<String, String> params) {
		return nm.isNetworkAvailable() ? parse(HttpUtils.sendPostRequest_notice(url, params)) : null;
	}

	/** 解析应答，没有应答或不是JSON时返回null */
	private JSONObject parse(String result) {
		DebugUtil.debug(TAG, "----result=" + result);
		// TextUtils.isEmpty is true for both null and an empty string, so neither one reaches the
		// JSON parser.
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			return new JSONObject(result);
		} catch (JSONException e) {
			DebugUtil.error(TAG, "Method parse error.", e);
			return null;
		}
	}
}
