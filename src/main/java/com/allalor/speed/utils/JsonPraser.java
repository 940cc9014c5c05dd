/*
 * Turns a JSON array of server objects into a list of ServerInfo, copying name, address and the
 * "url" key into each entry.
 */
package com.allalor.speed.utils;

import android.text.TextUtils;

import com.allalor.speed.untity.ServerInfo;
import com.allalor.util.DebugUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPraser {

	private static final String TAG = JsonPraser.class.getSimpleName();

	public static ArrayList<ServerInfo> getServerInfos(String json) {

		ArrayList<ServerInfo> infos = null;
		// Empty or null input returns null rather than an empty list.
		if (TextUtils.isEmpty(json)) {
			return infos;
		}

		infos = new ArrayList<ServerInfo>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);

				ServerInfo info = new ServerInfo();
				info.setName(obj.optString("name"));
				info.setAddress(obj.optString("address"));
				// The JSON key "url" becomes the certificate URL; missing keys become empty
				// strings.
				info.setCertUrl(obj.optString("url"));

				infos.add(info);
			}

		} catch (JSONException e) {
			DebugUtil.error(TAG, e.getMessage());
			// Any parse error discards the entries already read and returns null.
			infos = null;
		}
		return infos;
	}
}
