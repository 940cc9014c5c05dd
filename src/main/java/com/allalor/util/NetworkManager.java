/*
 * Reports whether the active network is connected, using ConnectivityManager from the stored
 * context.
 */
package com.allalor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态管理
 */
public class NetworkManager {

	private Context context;

	public NetworkManager(Context context) {
		this.context = context;
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network this is null, which counts as unavailable.
		return info != null && info.isConnected();
	}
}
