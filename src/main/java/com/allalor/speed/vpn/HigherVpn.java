/*
 * Runs the VPN through SpeedVpnService. init stores the server, and connectVpn asks the user for
 * VPN permission; once the user agrees, it starts the service with that server. The service
 * reports its state by broadcast, and the receiver registered in onStart turns these into listener
 * callbacks until onStop unregisters it. A disconnect is one more start of the service, this time
 * with the disconnect action.
 */
package com.allalor.speed.vpn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;

import com.allalor.speed.service.net_LisenterService;
import com.allalor.speed.untity.UserInfo;
import com.allalor.util.DebugUtil;

/**
 * Android 4.0及以上的VPN，基于android.net.VpnService（SpeedVpnService）
 */
public class HigherVpn extends Vpn {
	private static final String TAG = "HigherVpn";
	private static final int REQUEST_PREPARE = 1;
	/** 最近一次init给出的服务器，不经init重连时使用 */
	private static String serverIp;
	private Context context;

	public HigherVpn(Context context) {
		this.context = context;
	}

	@Override
	public void init(String serverIp, UserInfo userInfo) {
		HigherVpn.serverIp = serverIp;
	}

	/**
	 * 先征得用户同意；同意的结果经onActivityResult回来后启动VPN服务
	 */
	@Override
	public void connectVpn() {
		// prepare returns null when permission is already granted; the result path then runs
		// directly, as if the user had agreed. Otherwise context must be an Activity for the
		// request below.
		Intent intent = VpnService.prepare(context);
		if (intent != null) {
			((Activity) context).startActivityForResult(intent, REQUEST_PREPARE);
		} else {
			onActivityResult(REQUEST_PREPARE, Activity.RESULT_OK, null);
		}
	}

	@Override
	public void disconnectVpn() {
		context.startService(new Intent(context, SpeedVpnService.class)
				.setAction(SpeedVpnService.ACTION_DISCONNECT));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PREPARE) {
			return;
		}
		DebugUtil.debug(TAG, "----prepare result=" + resultCode + ", server=" + serverIp);
		if (resultCode == Activity.RESULT_OK) {
			context.startService(new Intent(context, SpeedVpnService.class)
					.putExtra(SpeedVpnService.EXTRA_SERVER, serverIp));
		} else if (listener != null) {
			// A refusal reports onDisabled without starting the service.
			listener.onDisabled();
		}
	}

	@Override
	public void onStart() {
		// Each onStart must be matched by onStop, and onStop must not run first, because
		// unregisterReceiver throws for a receiver that is not registered.
		context.registerReceiver(receiver, new IntentFilter(SpeedVpnService.ACTION_STATE));
	}

	@Override
	public void onStop() {
		context.unregisterReceiver(receiver);
	}

	/** 在主线程接收VPN服务的状态变化 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (listener == null) {
				return;
			}
			// A missing state extra counts as STATE_DISABLED.
			switch (intent.getIntExtra(SpeedVpnService.EXTRA_STATE, SpeedVpnService.STATE_DISABLED)) {
			case SpeedVpnService.STATE_CONNECTING:
				listener.onConnecting();
				break;
			case SpeedVpnService.STATE_CONNECTED:
				listener.onConnected();
				break;
			case SpeedVpnService.STATE_DISCONNECTING:
				listener.onDisconnecting();
				break;
			default:
				listener.onDisabled();
				context.startService(new Intent(context, net_LisenterService.class));
				break;
			}
		}
	};
}
