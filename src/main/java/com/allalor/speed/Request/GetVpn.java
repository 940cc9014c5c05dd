/*
 * Fetches the server list for the current user and wraps it, together with the certificate
 * address, in a UserVpn.
 */
package com.allalor.speed.Request;

import android.content.Context;

import com.allalor.speed.Constants;
import com.allalor.speed.user.UserVpn;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取服务器列表
 */
public class GetVpn extends BaseRequest {

	public GetVpn(Context context) {
		super(context);
	}

	/**
	 * 服务器没有给出服务器列表时返回null
	 */
	public UserVpn getVpn() {
		JSONObject obj = post(Constants.getVpn, userParams());
		// No reply, a missing servers array and an empty array all lead to null.
		JSONArray servers = (obj == null) ? null : obj.optJSONArray("servers");
		if (servers == null || servers.length() == 0) {
			return null;
		}
		UserVpn vpn = new UserVpn();
		// The whole array is stored as JSON text, not as a single address.
		vpn.setServerIp(servers.toString());
		vpn.setCertUrl(obj.optString("cert"));
		return vpn;
	}
}
