/*
 * Shows the newest version from UpgradeInfo.getLatest. On confirm, it downloads the APK on a
 * worker thread while a notification shows the percentage, then opens the system installer. On
 * failure it resets App.apk_load, removes the notification, enables the button again and shows a
 * toast. The notification parts are created in download before the thread starts, and every
 * showProgress call reuses them.
 */
package com.allalor.upgrade;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.allalor.speed.App;
import com.allalor.speed.R;
import com.allalor.speed.utils.Parameters;
import com.allalor.util.DebugUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级界面：显示版本检查得到的新版本，下载APK并交给系统安装
 */
public class UpgradeActivity extends Activity {
	public static final String TAG = "UpgradeActivity";
	private static final int NOTIFICATION_ID = 1;
	private UpgradeInfo info;
	private NotificationManager notificationManager;
	private RemoteViews views;
	private Notification.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		// UpgradeInfo.parse must have succeeded before this screen opens, since info is used below
		// without a null check.
		info = UpgradeInfo.getLatest();
		((TextView) findViewById(R.id.tv_upgrade_name)).setText(getString(R.string.upgrade_name, info.getVersionName()));
		((TextView) findViewById(R.id.tv_upgrade_time)).setText(getString(R.string.upgrade_time, info.getTime()));
		((TextView) findViewById(R.id.tv_upgrade_size)).setText(getString(R.string.upgrade_size, info.getSize()));
		((TextView) findViewById(R.id.tv_upgrade_content)).setText(getString(R.string.upgrade_content, info.getContent()));
		findViewById(R.id.btn_upgrade_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button keeps a second tap from starting another download into the
				// same file.
				v.setEnabled(false);
				download();
			}
		});
		findViewById(R.id.btn_upgrade_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 下载期间App.apk_load为1，回到主界面时会重新打开本界面；下载失败时恢复为0 */
	private void download() {
		App.apk_load = 1;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.notification_item);
		views.setTextViewText(R.id.notificationTitle, getString(R.string.upgrade_name, info.getVersionName()));
		builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContent(views);
		// Shows 0% at once, before any bytes arrive.
		showProgress(0);
		new Thread() {
			public void run() {
				// The file has a fixed name under Parameters.HOME_PATH, so each download
				// overwrites the previous one.
				final File apk = new File(Parameters.HOME_PATH, "speed.apk");
				boolean ok = false;
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(info.getUrl()).openConnection();
					con.setConnectTimeout(5000);
					con.setReadTimeout(10000);
					// Any other response code leaves ok false and takes the failure path.
					if (con.getResponseCode() == 200) {
						int total = con.getContentLength();
						InputStream in = con.getInputStream();
						FileOutputStream out = new FileOutputStream(apk);
						byte[] buffer = new byte[4096];
						int c, count = 0, percent = 0;
						while ((c = in.read(buffer)) != -1) {
							out.write(buffer, 0, c);
							count += c;
							// Updates only when the whole percent rises, and only when the length
							// is known, since getContentLength gives -1 otherwise. Example: with
							// total 2000000, count 20000 gives 1 and a notification, and after
							// 4096 more bytes 2409600/2000000 is still 1, so nothing is posted.
							// The 100L keeps count*100 in a long, so it cannot overflow an int for
							// files above about 21 MB.
							if (total > 0 && count * 100L / total > percent) {
								percent = (int) (count * 100L / total);
								showProgress(percent);
							}
						}
						out.close();
						in.close();
						// Sent even when the length was unknown, so the bar always ends full.
						showProgress(100);
						ok = true;
					}
					con.disconnect();
				} catch (Exception e) {
					DebugUtil.error(TAG, "Method download error.", e);
				}
				// Copied into a final local so that the Runnable can read it.
				final boolean done = ok;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (done) {
							install(apk);
						} else {
							App.apk_load = 0;
							notificationManager.cancel(NOTIFICATION_ID);
							findViewById(R.id.btn_upgrade_ok).setEnabled(true);
							Toast.makeText(UpgradeActivity.this, R.string.error_download, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Called from both the UI thread and the download thread; each call updates the shared
	 * RemoteViews and posts under the same notification id, replacing the previous notification.
	 */
	private void showProgress(int percent) {
		views.setTextViewText(R.id.notificationPercent, percent + "%");
		views.setProgressBar(R.id.notificationProgress, 100, percent, false);
		notificationManager.notify(NOTIFICATION_ID, builder.getNotification());
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
