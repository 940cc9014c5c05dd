/*
 * Application subclass that prepares process-wide state when the app process starts. On create it
 * resets the stored "counts" preference to 0, registers the crash handler, starts ReadLogService
 * and records the installed versionCode in localVersion. It then builds mHandler, a main-thread
 * Handler that other code posts to using the message codes declared here. Those messages show a
 * toast, finish the main activity, or show an alert whose OK button finishes that activity and
 * ends the whole process. Most other fields are public statics shared across the app.
 */
package com.allalor.speed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.allalor.speed.activity.MainFragmentActivity;
import com.allalor.speed.activity.SpeedFragment;
import com.allalor.speed.service.ReadLogService;
import com.allalor.util.Utils;
import com.allalor.util.crash.CrashHandler;

public class App extends Application {
	public static boolean isHideUpgradeView;
	public static final boolean DEBUG = true;// false 线上模式, true 测试模式
	public static final boolean TEST_CHECK = false;// 用于测试检查版本号的,如果测试域名则自定为true
	public static final boolean TEST_MODE = false;// 用于开启测试功能入口

	/**
	 * Starts at 1 and is replaced by the package versionCode in onCreate; it stays 1 if the
	 * package lookup throws.
	 */
	public static int localVersion = 1;
	public static int serverVersion = 2;
	public static int apk_load = 0;
	public static int showInformMessageTimes = 0;
	public static int show_title = 0;

	public static Activity mCurrentActivity;
	public static Context context;

	/**
	 * Null until onCreate runs. It is built there with no Looper argument, so it binds to the main
	 * thread and every case in handleMessage runs on the UI thread.
	 */
	public static Handler mHandler;
	/**
	 * Shared by both alert cases; each OK listener dismisses whatever this field holds at click
	 * time, so a newer message's dialog replaces the reference.
	 */
	private static AlertDialog alert;
	public static Activity dialogActivity;
	/**
	 * Values for Message.what that handleMessage switches on; any other value falls through to
	 * default and does nothing.
	 */
	public static final int CLOSE_ACTIVITY = 10;
	public static final int SHOW_NET_DISABLE_ALERT = 11;
	public static final int SHOW_TOAST_INFO = 12;
	public static final int SHOW_NET_IP_DISABLE_ALERT = 13;

	private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	public static Context getAppContext() {
		return App.context;
	}

	public static String Android_IDs = null;

	private static boolean iscreate = false;

	public static void setIscreate(boolean iscreate) {
		App.iscreate = iscreate;// 有后台没界面的状态
	}

	public static boolean getIsCreate() {
		return iscreate;
	}

	public static long counts = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getAppContext returns the application instance for all later code.
		context = App.this;
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		// The stored count is reset on every process start; commit writes synchronously before
		// setup continues.
		editor.putInt("counts", 0);
		editor.commit();// 提交修改
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		startService(new Intent(this, ReadLogService.class));
		try {
			PackageInfo pi = getApplicationContext().getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			localVersion = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				// msg.obj must be a String or the cast throws; the toast is skipped when no main
				// activity is registered.
				case SHOW_TOAST_INFO:
					String info = (String) msg.obj;
					if (MainFragmentActivity.mainActivity != null) {
						Toast toast = Toast.makeText(
								MainFragmentActivity.mainActivity, info,
								Toast.LENGTH_LONG);
						toast.show();
					}
					break;
				case CLOSE_ACTIVITY:
					MainFragmentActivity.mainActivity.finish();
					break;

				case SHOW_NET_IP_DISABLE_ALERT:
					// Not cancelable, so the only way out is OK, which finishes the activity,
					// clears caches and kills the process.
					alert = new AlertDialog.Builder(
							MainFragmentActivity.mainActivity)
							.setMessage("IP验证超时请退出")
							.setCancelable(false)// 点其他地方不消失
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											MainFragmentActivity.mainActivity
													.finish();
											alert.dismiss();
											Utils.CleanCaches();
											android.os.Process.killProcess(android.os.Process
													.myPid());
										}
									}).create();
					// Any showing progress dialog from SpeedFragment is dismissed before the alert
					// is shown.
					if (SpeedFragment.progressDialog != null
							&& SpeedFragment.progressDialog.isShowing()) {
						SpeedFragment.progressDialog.dismiss();
					}
					alert.show();
					break;
				case SHOW_NET_DISABLE_ALERT:
					// Message text comes from msg.obj, which must be a String. This dialog keeps
					// the default cancelable setting and does not clear caches.
					String content = (String) msg.obj;
					alert = new AlertDialog.Builder(
							MainFragmentActivity.mainActivity)
							.setMessage(content)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											MainFragmentActivity.mainActivity
													.finish();
											alert.dismiss();
											android.os.Process.killProcess(android.os.Process
													.myPid());
										}
									}).create();
					if (SpeedFragment.progressDialog != null
							&& SpeedFragment.progressDialog.isShowing()) {
						SpeedFragment.progressDialog.dismiss();
					}
					alert.show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Returns the same LayoutParams instance on every call, so changes made by one caller are seen
	 * by all others.
	 */
	public static WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}
}
