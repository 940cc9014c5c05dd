/*
 * Parses a version-check reply into an UpgradeInfo and keeps the last successful result in a
 * static field that UpgradeActivity reads.
 */
package com.allalor.upgrade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查的应答：新版本的信息和下载地址
 */
public class UpgradeInfo {
	/** 最近一次版本检查解析出的信息，升级界面显示它 */
	private static UpgradeInfo latest;

	private int versionCode;
	private String versionName;
	private String time;
	private String size;
	private String content;
	private String url;

	/**
	 * 解析版本检查的应答，不是版本信息时返回null
	 */
	public static UpgradeInfo parse(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// A JSON reply without versionCode counts as no update information rather than as an
			// error.
			if (!obj.has("versionCode")) {
				return null;
			}
			UpgradeInfo info = new UpgradeInfo();
			// getInt throws if versionCode is not numeric, and the catch turns that into null.
			info.versionCode = obj.getInt("versionCode");
			info.versionName = obj.optString("versionName");
			info.time = obj.optString("time");
			info.size = obj.optString("size");
			info.content = obj.optString("content");
			info.url = obj.optString("url");
			// Set only after every field is read, so a failed parse never replaces the earlier
			// result.
			latest = info;
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	public static UpgradeInfo getLatest() {
		return latest;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getTime() {
		return time;
	}

	public String getSize() {
		return size;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
