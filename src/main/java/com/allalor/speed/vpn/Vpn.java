/*
 * Base type for VPN back ends. Callers set a listener, call init with the server before
 * connectVpn, pass on activity results, and call onStart and onStop while the screen is visible.
 */
package com.allalor.speed.vpn;

import android.content.Intent;

import com.allalor.speed.untity.UserInfo;

/**
 * VPN连接，状态变化通过OnVpnStateChangedListener回调
 */
public abstract class Vpn {

	/**
	 * Null until set; HigherVpn checks it before each callback.
	 */
	protected OnVpnStateChangedListener listener;

	public void setOnVpnStateChangedListener(OnVpnStateChangedListener listener) {
		this.listener = listener;
	}

	/** 设置要连接的服务器和账号 */
	public abstract void init(String serverIp, UserInfo userInfo);

	public abstract void connectVpn();

	public abstract void disconnectVpn();

	/** 界面可见时开始接收状态变化 */
	public abstract void onStart();

	/** 界面不可见时停止接收状态变化 */
	public abstract void onStop();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public interface OnVpnStateChangedListener {
		public void onConnecting();

		public void onConnected();

		public void onDisconnecting();

		public void onDisabled();
	}
}
