/*
 * Registers and logs in accounts against the server over HTTP GET, turning each JSON reply into a
 * UserInfo. The UserInfo carries either the server's fields or a local error code and message.
 * register and login first check connectivity, then call the server, then hand the reply to prase,
 * which fills status, message, vip and expiry. isExpires compares an expiry in seconds against the
 * current time.
 */
package com.allalor.speed.user;

import android.content.Context;
import android.text.TextUtils;

import com.allalor.speed.R;
import com.allalor.speed.untity.UserInfo;
import com.allalor.speed.utils.Parameters;
import com.allalor.speed.utils.Urls;
import com.allalor.util.DES;
import com.allalor.util.DebugUtil;
import com.allalor.util.HttpUtil;
import com.allalor.util.NetworkManager;
import com.allalor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理类
 */
public class User {

	private static final String TAG = User.class.getSimpleName();

	/**
	 * Used to check connectivity before every request.
	 */
	private NetworkManager nm;

	private Context context;

	public User(Context context) {
		this.context = context;
		nm = new NetworkManager(context);
	}

	/**
	 * 注册账号
	 */
	public synchronized UserInfo register() {
		// The account name is the device's unique code, and the password is that code passed
		// through DES encrypt and trimmed.
		String name = Utils.uniqueCode(context);
		
		String pwd = new DES().encrypt(name).trim();

		return register(name, pwd);
	}

	/**
	 * Always returns a UserInfo. With no network it carries ERROR_NET_DISABLED, on any exception
	 * ERROR_SERVER_DISABLED, each with a localized message; otherwise it holds the fields parsed
	 * from the reply.
	 */
	public synchronized UserInfo register(String name, String pwd) {

		String url = Urls.URL_USER_REGISTER;

		UserInfo info = new UserInfo();

		if (!nm.isNetworkAvailable()) {
			info.setErrorCode(Parameters.ERROR_NET_DISABLED);
			info.setErrorMsg(context.getResources().getString(
					R.string.error_net_disabled));
		} else {

			// The request sends only the device code as mobileid; name and pwd are not sent and
			// are only set on the returned object.
			String s = url + "?mobileid=" + Utils.uniqueCode(context);
			try {

				String resultJson = HttpUtil.sendDataToServerByGet(s);

				// prase fills info in place and returns that same object.
				info = prase(info, resultJson);

				// The credentials are set after parsing, so the caller gets back the name and
				// password it passed in alongside the server's status.
				info.setUsername(name);

				info.setPassword(pwd);
				DebugUtil.debug(TAG, info.toString());
			} catch (Exception e) {
				DebugUtil.error(TAG, e.getMessage());
				info.setErrorCode(Parameters.ERROR_SERVER_DISABLED);
				info.setErrorMsg(context.getResources().getString(
						R.string.error_server_disabled));
			}

		}
		return info;
	}

	/**
	 * 登录账号
	 */
	public void login(UserInfo info) {

		String url = Urls.URL_USER_LOGIN;

		if (null != info
				&& !TextUtils.isEmpty(info.getUsername())
				&& !TextUtils.isEmpty(info.getPassword())) {

		}

		// login reports its outcome by changing the passed info, not by returning a value.
		if (!nm.isNetworkAvailable()) {
			info.setErrorCode(Parameters.ERROR_NET_DISABLED);
			info.setErrorMsg(context.getResources().getString(
					R.string.error_net_disabled));
		} else {
			try {

				String resultJson = HttpUtil.sendDataToServerByGet(url);

				// The return value of prase is not needed here because it writes into the same
				// info object.
				prase(info, resultJson);

			} catch (Exception e) {
				DebugUtil.error(TAG, e.getMessage());
				info.setErrorCode(Parameters.ERROR_SERVER_DISABLED);
				info.setErrorMsg(context.getResources().getString(
						R.string.error_server_disabled));
			}

		}
	}

	/**
	 * 注销账号
	 */
	public void logout() {

	}

	/**
	 * 解析用户信息，返回UserInfo对象
	 */
	public UserInfo prase(UserInfo info, String jsonStr) {

		// Reuses the given info, or creates one when it is null. An empty or null reply becomes
		// ERROR_SERVER_DISABLED and invalid JSON becomes ERROR_JSON_PARSE. Missing keys fall back
		// to the opt defaults: 0 for status, vip and expires, and an empty string for message.
		if (null == info) {
			info = new UserInfo();
		}

		if (TextUtils.isEmpty(jsonStr)) {
			info.setErrorCode(Parameters.ERROR_SERVER_DISABLED);
			info.setErrorMsg(context.getResources().getString(
					R.string.error_server_disabled));
		} else {
			try {

				JSONObject mainObj = new JSONObject(jsonStr);

				// The server's status is stored as the error code, so callers read it through the
				// UserInfo error code.
				info.setErrorCode(mainObj.optInt("status"));
				info.setErrorMsg(mainObj.optString("message"));
				info.setVip(mainObj.optInt("vip"));
				info.setExpires(mainObj.optLong("expires"));
			} catch (JSONException e) {
				info.setErrorCode(Parameters.ERROR_JSON_PARSE);
				info.setErrorMsg(context.getResources().getString(
						R.string.error_json_parse));
			}
		}
		return info;
	}

	/**
	 * 判断用户账号是否失效
	 */
	public boolean isExpires(long exTime) {
		// exTime is in seconds and is scaled to milliseconds. For example, exTime 1000 becomes
		// 1,000,000 ms; a later current time counts as expired, while an equal time does not.
		long now = System.currentTimeMillis();

		return now > (exTime * 1000);
	}

}
