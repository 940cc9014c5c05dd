/*
 * Wraps android.util.Log so that debug and error output appear only when App.DEBUG is true;
 * String.valueOf turns a null message into the text "null".
 */
package com.allalor.util;

import android.util.Log;

import com.allalor.speed.App;

/**
 * 调试日志，跟随App.DEBUG开关
 */
public class DebugUtil {

	public static void debug(String tag, String msg) {
		if (App.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		if (App.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg, Throwable tr) {
		if (App.DEBUG) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
