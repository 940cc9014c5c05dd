/*
 * A VpnService that, on a start command, reports connecting, builds a VPN interface with a fixed
 * address and a route that covers all traffic, keeps the descriptor and reports connected. A
 * disconnect command, a setup failure or destruction while running closes the descriptor and
 * reports disabled. Each state change goes out as an ACTION_STATE broadcast limited to this
 * package, which HigherVpn listens for.
 */
package com.allalor.speed.vpn;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.allalor.util.DebugUtil;

import java.io.IOException;
import java.net.InetAddress;

/**
 * VPN服务：为选定的服务器建立VPN接口，并广播连接状态。
 * 把数据包送到VPN服务器的IPsec引擎不在本应用中重建：这里只建立和关闭接口。
 */
public class SpeedVpnService extends VpnService {
	private static final String TAG = "SpeedVpnService";
	public static final String ACTION_STATE = "com.allalor.speed.vpn.STATE";
	public static final String ACTION_DISCONNECT = "com.allalor.speed.vpn.DISCONNECT";
	public static final String EXTRA_STATE = "state";
	public static final String EXTRA_SERVER = "server";
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_DISCONNECTING = 3;
	public static final int STATE_DISABLED = 4;

	private ParcelFileDescriptor vpnInterface;
	/**
	 * True from the start of a connect until close, so onDestroy closes only an interface that is
	 * not closed already.
	 */
	private boolean running;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_DISCONNECT.equals(intent.getAction())) {
			report(STATE_DISCONNECTING);
			close();
			stopSelf();
			return START_NOT_STICKY;
		}
		// With a null intent the server is null, and String.valueOf turns it into the text "null"
		// for the session name.
		String server = (intent == null) ? null : intent.getStringExtra(EXTRA_SERVER);
		running = true;
		report(STATE_CONNECTING);
		try {
			Builder builder = new Builder();
			builder.setSession(String.valueOf(server));
			builder.addAddress(InetAddress.getByName("10.8.0.2"), 32);
			// A prefix length of 0 makes this route match every IPv4 destination.
			builder.addRoute(InetAddress.getByName("0.0.0.0"), 0);
			// 没有tun设备时establish()返回null
			vpnInterface = builder.establish();
			DebugUtil.debug(TAG, "----established for " + server + ": " + vpnInterface);
			report(STATE_CONNECTED);
		} catch (Exception e) {
			DebugUtil.error(TAG, "Method onStartCommand error.", e);
			// close also reports STATE_DISABLED, so a failed setup ends in the disabled state.
			close();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (running) {
			close();
		}
		super.onDestroy();
	}

	/** 关闭VPN接口并报告已断开 */
	private void close() {
		running = false;
		if (vpnInterface != null) {
			try {
				vpnInterface.close();
			} catch (IOException e) {
				DebugUtil.error(TAG, "Method close error.", e);
			}
			vpnInterface = null;
		}
		report(STATE_DISABLED);
	}

	private void report(int state) {
		sendBroadcast(new Intent(ACTION_STATE).setPackage(getPackageName())
				.putExtra(EXTRA_STATE, state));
	}
}
