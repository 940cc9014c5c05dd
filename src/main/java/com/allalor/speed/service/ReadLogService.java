/*
 * When the service is created, it starts a background thread that runs the logcat command. Each
 * output line containing "I/ActivityManager" is copied into log.txt in the Download folder of
 * external storage. Binding is not supported.
 */
package com.allalor.speed.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

// 专门用来读取系统的log日志
public class ReadLogService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread() {

			@Override
			public void run() {
				try {
					// The read loop below ends only when the logcat process closes its output.
					Process exec = Runtime.getRuntime().exec("logcat");
					InputStream is = exec.getInputStream();

					String path = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator
							+ "Download"
							+ File.separator
							+ "log.txt";

					File file = new File(path);
					// Opening the stream without append truncates any earlier log.txt each time
					// the service is created.
					FileOutputStream fos = new FileOutputStream(file);

					BufferedReader br = new BufferedReader(new InputStreamReader(
							is));
					String result = null;
					while ((result = br.readLine()) != null) {
						// Only ActivityManager info lines are kept, and each is written with a
						// trailing newline.
						if (result.contains("I/ActivityManager")) {// 找关键字
							fos.write((result + "\n").getBytes());// 写入文件
						}
					}
					fos.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
	}
}
