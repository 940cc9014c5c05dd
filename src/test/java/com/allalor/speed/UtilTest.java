/*
 * Tests app utilities against the running app under Robolectric: a POST round trip to the backend,
 * alerts and toasts raised from a worker thread or through App.mHandler, the recent-task list
 * built by Recently, and the Ping callback. alertSaying finds the alert whose text a test waits
 * for, and waitFor retries each check. startMain is called first wherever a test needs the main
 * screen to host its dialogs.
 */
package com.allalor.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.allalor.speed.activity.MainFragmentActivity;
import com.allalor.speed.utils.Ping;
import com.allalor.util.HttpUtils;
import com.allalor.util.Recently;
import com.allalor.util.ResolveInfos;
import com.allalor.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class UtilTest extends AppTestBase {

	/**
	 * Returns the first showing AlertDialog whose message contains text, or null. getShownDialogs
	 * also keeps dialogs that have since been dismissed, so the isShowing check skips them. The
	 * null check skips alerts built without a message, such as ones with a custom view.
	 */
	private static AlertDialog alertSaying(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()) {
				CharSequence message = shadowOf((AlertDialog) d).getMessage();
				if (message != null && message.toString().contains(text)) {
					return (AlertDialog) d;
				}
			}
		}
		return null;
	}

	@Test
	public void requestIsEncryptedToBackendAndReplyReadBack() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("spid", Constants.spid);
		params.put("mac", "00:11:22:33:44:55");
		// The reply body is parsed as JSON, and a status of 0 is what this test counts as success.
		JSONObject reply = new JSONObject(HttpUtils.sendPostRequest(Constants.getIP, params));
		assertEquals(0, reply.getInt("status"));
		// This is checked after the request, so the test expects urls to equal the first entry of
		// URLS_PRO by then.
		assertEquals(Constants.URLS_PRO[0], Constants.urls);
		assertEquals(0, new JSONObject(HttpUtils.sendPostRequest_Null(Constants.getNull, null)).getInt("status"));
	}

	@Test
	public void workerThreadCrashIsShownOnMainScreen() throws Exception {
		startMain();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("worker broke");
		});
		worker.start();
		// join makes sure the thread has died of the exception before the wait starts. The alert
		// may still be posted later, so it goes through waitFor and is not asserted at once.
		worker.join();
		waitFor(() -> alertSaying("worker broke") != null);
	}

	@Test
	public void appHandlerShowsToastAndExitAlerts() throws Exception {
		startMain();
		Utils.showToastInfo(R.string.server_connection_failure);
		waitFor(() -> "服务器连接失败".equals(ShadowToast.getTextOfLatestToast()));

		Utils.showNetDisableAlert(R.string.connection_failure_exit);
		waitFor(() -> alertSaying("无法连接服务器，请退出后重试") != null);

		// This file only marks whether the exit path empties the cache directory.
		File cached = new File(app.getCacheDir(), "cached");
		assertTrue(cached.createNewFile());
		App.mHandler.sendEmptyMessage(App.SHOW_NET_IP_DISABLE_ALERT);
		waitFor(() -> alertSaying("IP验证超时请退出") != null);
		alertSaying("IP验证超时请退出").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the tasks queued on the main looper by the click, so the asserts below see
		// their effects.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cached.exists());
		assertTrue(MainFragmentActivity.mainActivity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void recentlyListsRecentTasks() {
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		// The launch intent names the manifest's launcher activity, which the last assert expects
		// to be ApproachActivity.
		task.baseIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setRecentTasks(List.of(task));
		List<ResolveInfos> recent = new Recently(app).getrecently();
		assertEquals(1, recent.size());
		assertEquals("com.allalor.speed", recent.get(0).getPackageName());
		assertEquals("com.allalor.speed.activity.ApproachActivity", recent.get(0).getActivityInfoname());
	}

	@Test
	public void pingReportsAverageTime() throws Exception {
		// A one-element array lets the lambda store the result. The -1 start fails the later check
		// if the callback never runs.
		float[] average = { -1 };
		CountDownLatch done = new CountDownLatch(1);
		Ping.excute("127.0.0.1", time -> {
			average[0] = time;
			done.countDown();
		});
		// If the callback never fires, await gives false after 20 seconds instead of hanging the
		// test.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertTrue(average[0] > 0 && average[0] < 100);
	}
}
