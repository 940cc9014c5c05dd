/*
 * Static helpers used across the app: clearing the cache directory, formatting the version label,
 * checking for a tun device, making sure the VPN certificate file exists, posting toasts and
 * alerts to App.mHandler, and reading the Android ID. The cache, version and message helpers reach
 * the app through App.getAppContext. The Android ID is cached in App.Android_IDs after the first
 * read.
 */
package com.allalor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.allalor.speed.App;
import com.allalor.speed.R;
import com.allalor.speed.user.UserVpn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
	private static final String TAG = "Utils";

	/** 清除应用的缓存目录 */
	public static void CleanCaches() {
		deleteContents(App.getAppContext().getCacheDir());
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null when dir is not a directory or cannot be read, which also ends
		// the recursion.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Children are removed first because File.delete fails on a directory that is not
				// empty.
				deleteContents(f);
			}
			f.delete();
		}
	}

	/** 用于显示的版本号，如"版本：1.0" */
	public static String getSoftVersion() {
		Context context = App.getAppContext();
		// Stays empty if the package lookup fails, so the label is still formatted.
		String name = "";
		try {
			name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtil.error(TAG, "Method getSoftVersion error.", e);
		}
		return context.getString(R.string.version, name);
	}

	/** 设备是否有tun设备，VPN需要它 */
	public static boolean checkTunFile() {
		return new File("/dev/tun").exists() || new File("/dev/net/tun").exists();
	}

	/**
	 * 服务器列表指定的VPN证书是否在设备上，不在时先从证书地址下载
	 */
	public static boolean checkCert(Context context, UserVpn vpn) {
		String url = vpn.getCertUrl();
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// The file is named after the last path segment of the URL; for example, ".../certs/a.crt"
		// becomes a.crt in the app's files directory.
		File cert = new File(context.getFilesDir(), url.substring(url.lastIndexOf('/') + 1));
		if (!cert.exists()) {
			InputStream in = HttpUtils.getStreamFromURL(url);
			if (in == null) {
				return false;
			}
			try {
				FileOutputStream out = new FileOutputStream(cert);
				byte[] buffer = new byte[1024];
				int c;
				while ((c = in.read(buffer)) != -1) {
					out.write(buffer, 0, c);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				DebugUtil.error(TAG, "Method checkCert error.", e);
				// A partly written file is deleted so that the next call downloads it again
				// instead of treating it as present.
				cert.delete();
			}
		}
		// True when the file was already there or the download finished.
		return cert.exists();
	}

	/** 在主线程显示提示，可在任意线程调用 */
	public static void showToastInfo(int resId) {
		App.mHandler.sendMessage(App.mHandler.obtainMessage(App.SHOW_TOAST_INFO,
				App.getAppContext().getString(resId)));
	}

	/** 在主线程显示退出对话框，可在任意线程调用 */
	public static void showNetDisableAlert(int resId) {
		App.mHandler.sendMessage(App.mHandler.obtainMessage(App.SHOW_NET_DISABLE_ALERT,
				App.getAppContext().getString(resId)));
	}

	/** 设备的唯一码，用作账号名和mobileid */
	public static String uniqueCode(Context context) {
		return uniqueCodes(context);
	}

	/** 设备的Android ID */
	public static String uniqueCodes(Context context) {
		// Read once and cached in App.Android_IDs; later calls return the cached value without
		// querying Settings.
		if (App.Android_IDs == null) {
			App.Android_IDs = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return App.Android_IDs;
	}
}
