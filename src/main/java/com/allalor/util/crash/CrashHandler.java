/*
 * Process-wide uncaught-exception hook kept as a single instance: init installs it as the default
 * handler and remembers the previous one, and setHandlers supplies the Handler that gets the crash
 * text. On each crash the stack trace is logged and then posted to that Handler under the key
 * "mes". When no Handler is set, the crash goes to the previous handler instead.
 */
package com.allalor.util.crash;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.allalor.util.DebugUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 进程的未捕获异常处理：把崩溃信息交给主界面的handler，以对话框显示
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Handler handler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/** 注册为进程的未捕获异常处理 */
	public void init(Context context) {
		// The check stops a second init from recording this instance as its own previous handler,
		// which would make a crash call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	/** 接收崩溃信息的handler，消息的bundle中"mes"为崩溃文本 */
	public void setHandlers(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		String mes = writer.toString();
		DebugUtil.error(TAG, mes);
		if (handler == null) {
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
			return;
		}
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("mes", mes);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
