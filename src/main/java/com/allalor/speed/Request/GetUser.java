/*
 * Calls three server endpoints: an IP check, a user-info lookup and a notice list, mapping each
 * JSON reply onto return codes or beans. Once a reply arrives, checkIP also saves Constants.urls
 * into the default shared preferences.
 */
package com.allalor.speed.Request;

import android.content.Context;
import android.preference.PreferenceManager;

import com.allalor.speed.Constants;
import com.allalor.speed.bean.UserInformBean;
import com.allalor.speed.user.UserInfos;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IP检查、用户信息和系统公告
 */
public class GetUser extends BaseRequest {

	public GetUser(Context context) {
		super(context);
	}

	/**
	 * 0：允许访问，1：该IP被禁止，其他：没有应答
	 */
	public int checkIP() {
		JSONObject obj = post(Constants.getIP, params());
		if (obj == null) {
			// -1 stands for no reply, so it cannot be confused with the status codes 0 and 1.
			return -1;
		}
		// 记录应答的域名，连接状态下和获取用户信息时优先使用
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("url", Constants.urls).commit();
		// A reply without a status field also yields -1, the same as no reply.
		return obj.optInt("status", -1);
	}

	/**
	 * 没有应答时返回null；status 0：未注册，-999：服务器无法获取用户
	 */
	public UserInfos getUserInfo() {
		JSONObject obj = post(Constants.getUser, params());
		if (obj == null) {
			return null;
		}
		UserInfos info = new UserInfos();
		// optInt gives 0 when status is missing, which reads the same as the unregistered code.
		info.setStatus(obj.optInt("status"));
		info.setUserName(obj.optString("username"));
		info.setUserType(obj.optString("usertype"));
		info.setExpireDate(obj.optString("expire_date"));
		info.setValidTime(obj.optString("valid_time"));
		info.setFingerprint(obj.optString("fingerprint"));
		info.setEexpire_timestamp(obj.optString("expire_timestamp"));
		info.setNow_timestamp(obj.optString("now_timestamp"));
		return info;
	}

	/**
	 * 系统公告，没有应答时返回null
	 */
	public ArrayList<UserInformBean> loadInformInfo(String userName) {
		// Uses params() rather than userParams(), so the passed userName is sent, not
		// Constants.userName.
		Map<String, String> params = params();
		params.put("username", userName);
		JSONObject obj = postNotice(Constants.getInform, params);
		if (obj == null) {
			return null;
		}
		ArrayList<UserInformBean> beans = new ArrayList<UserInformBean>();
		JSONArray notices = obj.optJSONArray("notices");
		// A reply without a notices array gives an empty list, not null, so null still means only
		// that no reply came.
		for (int i = 0; notices != null && i < notices.length(); i++) {
			JSONObject item = notices.optJSONObject(i);
			UserInformBean bean = new UserInformBean();
			bean.setNotice(item.optInt("notice"));
			bean.setTitle(item.optString("title"));
			bean.setContent(item.optString("content"));
			bean.setNext(item.optInt("next"));
			beans.add(bean);
		}
		return beans;
	}
}
