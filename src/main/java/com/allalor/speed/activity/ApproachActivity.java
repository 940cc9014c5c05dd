package com.allalor.speed.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.allalor.speed.R;
import com.allalor.util.DebugUtil;
import com.allalor.util.Utils;

/**
 * Splash entry. When "counts" in the default preferences is above 0, it goes straight to
 * MainFragmentActivity. Otherwise it shows the splash, resets the state flags and opens
 * HelpHomeActivity after 2 seconds.
 */
public class ApproachActivity extends Activity {
	public static final String TAG = "ApproachActivity";
	public static final int HELP = 0;
	private TextView versionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App resets "counts" to 0 on each process start, so the splash shows once per process.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		int counts = preferences.getInt("counts", 0);
		DebugUtil.debug(TAG, "------counts=" + counts);
		if (counts > 0) {
			Intent intent = new Intent(this, MainFragmentActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_splash);

			versionTv = (TextView) findViewById(R.id.soft_version);
			versionTv.setText(Utils.getSoftVersion());
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean("isRunning", false);
			edit.putBoolean("isConnected", false);
			// A "count" of 1 makes MainFragmentActivity run its one-time cache cleanup and flag
			// reset.
			edit.putInt("count", 1);
			edit.putBoolean("stop", false);
			edit.putInt("counts", 1);
			edit.commit();
			Thread thread = new Thread(new Tasks());
			thread.start();
		}
	}

	/**
	 * This handler is created with the activity on the main thread, so loadMainUI() runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HELP:
				// Back during the splash has finished it; the help screen then stays closed.
				if (!isFinishing()) {
					loadMainUI();
				}
				break;
			}
		}
	};

	private void loadMainUI() {
		Intent intent = new Intent(this, HelpHomeActivity.class);
		startActivity(intent);
		this.finish();
	}

	private class Tasks implements Runnable {
		@Override
		public void run() {
			Message msg = Message.obtain();
			try {
				// If interrupted, the message is still sent, just earlier.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			msg.what = HELP;
			handler.sendMessage(msg);
		}
	}

}
