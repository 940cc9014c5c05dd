/*
 * Tests the main screen's startup chain against the stub backend, counting requests to each
 * endpoint: address check, version, registration, user info, VPN status, notices and device
 * upload. They cover notices that keep running or stop the process, and a VPN state taken from the
 * backend. They also cover failure alerts when user info or registration fails or the network is
 * off, the access failure screen for a refused address, expiry and reminder dialogs, and fetching
 * user info again on return to the speed page.
 */
package com.allalor.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.allalor.speed.activity.MainFragmentActivity;
import com.allalor.speed.activity.SpeedFragment;
import com.allalor.speed.main.AccessFailureActivity;
import com.allalor.stub.StubBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class StartupTest extends AppTestBase {

	/**
	 * Assumes the id names a TextView under root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Notice dialogs are recognised by their title view, and a dialog counts only while it is
	 * still showing.
	 */
	private static List<Dialog> notices() {
		List<Dialog> notices = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.inform_tittle_tv) != null) {
				notices.add(d);
			}
		}
		return notices;
	}

	@Test
	public void startupChainRegistersNewMacThenShowsNotices() throws Exception {
		// Notice 2 is set to show and has next set to 0, making it the notice that stops the
		// process; notice 3 has notice 0 and must stay hidden.
		StubBackend.set("notice.2.notice", "1");
		StubBackend.set("notice.2.title", "停止服务");
		StubBackend.set("notice.2.content", "服务已停止");
		StubBackend.set("notice.2.next", "0");
		StubBackend.set("notice.3.notice", "0");
		StubBackend.set("notice.3.title", "不显示");
		MainFragmentActivity main = startMain();

		assertEquals(mac(), MainFragmentActivity.macAddress);
		assertEquals(1, StubBackend.count("ip"));
		assertEquals(1, StubBackend.count("version"));
		assertEquals(1, StubBackend.count("regist"));
		// Across the chain, user info is fetched twice while registration happens once.
		assertEquals(2, StubBackend.count("userinfo"));
		assertEquals(1, StubBackend.count("status"));
		assertNull("same version: no upgrade screen", shadowOf(app).getNextStartedActivity());
		assertEquals("请记录您的用户ID:100001,将在支付中使用", text(main.getWindow().getDecorView(), R.id.speed_username));

		List<Dialog> notices = notices();
		assertEquals(2, notices.size());
		// The order of the two notices isn't fixed, so they are told apart by title.
		Dialog goOn = notices.get(0), stop = notices.get(1);
		if (text(goOn.getWindow().getDecorView(), R.id.inform_tittle_tv).equals("停止服务")) {
			goOn = notices.get(1);
			stop = notices.get(0);
		}
		assertEquals("服务已停止", text(stop.getWindow().getDecorView(), R.id.inform_info_tv));
		goOn.findViewById(R.id.inform_cancel_button).performClick();
		assertFalse(goOn.isShowing());
		// Closing the ordinary notice only dismisses it; closing the stop notice kills the
		// process, which ShadowProcess records.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		stop.findViewById(R.id.inform_cancel_button).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void connectedStateOnBackendShowsConnectedStoppedWithoutNotices() throws Exception {
		// State 1 on the backend shows as connected.
		StubBackend.setVpnState(mac(), 1);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// startMain isn't used: a connected start requests no notices, so the wait is on the
		// status request and the progress dialog.
		waitFor(() -> StubBackend.count("status") == 1 && !SpeedFragment.progressDialog.isShowing());
		assertEquals(R.drawable.bg_connected2, backgroundRes(main.findViewById(R.id.iv_bg)));
		assertEquals(main.getString(R.string.speed_connected_to_disconnected),
				text(main.getWindow().getDecorView(), R.id.prompt));
		assertEquals(0, StubBackend.count("notice"));
	}

	@Test
	public void otherStateOnBackendToastsAndGoesOnDisconnected() throws Exception {
		// State 2, which is neither connected nor disconnected here, counts as a failed status: a
		// toast, the disconnected background, and notices still follow.
		StubBackend.setVpnState(mac(), 2);
		MainFragmentActivity main = startMain();
		assertTrue(ShadowToast.showedToast("获取vpn状态失败,请稍候重试"));
		assertEquals(R.drawable.bg_disconnected2, backgroundRes(main.findViewById(R.id.iv_bg)));
		waitFor(() -> !notices().isEmpty());
	}

	private static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null when there is no alert or the latest one is dismissed, so waitFor keeps polling.
		return alert == null || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
	}

	@Test
	public void userInfoLostAfterRegistrationShowsFailure() {
		// With only one user info answer allowed, the fetch after registration gets nothing and
		// the timeout alert appears.
		StubBackend.set("userinfo.answers", "1");
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		waitFor(() -> "服务器连接超时,请联系客服。".equals(alertMessage()));
		assertEquals(1, StubBackend.count("regist"));
	}

	@Test
	public void registrationFailingOnReturnShowsMessageWhoseOkCloses() {
		MainFragmentActivity main = startMain();
		main.findViewById(R.id.pay_btn).performClick();
		// After the reset, registration is set to give no answers, so the registration tried on
		// return to the speed page fails.
		StubBackend.reset();
		StubBackend.set("regist.answers", "0");
		main.findViewById(R.id.speed_btn).performClick();
		waitFor(() -> main.getString(R.string.server_connection_failure).equals(alertMessage()));
		// The alert's positive button finishes the main activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(main::isFinishing);
	}

	@Test
	public void returningAfterStartWithoutNetworkFetchesUserInfo() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network at start, the activity shows the network-disabled alert at once
		// and the chain makes no requests.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		assertEquals(app.getString(R.string.error_net_disabled), alertMessage());
		shadowOf(cm).setActiveNetworkInfo(network);
		// Pausing and resuming with the network back starts the chain, which fetches user info
		// twice.
		main.pause().resume();
		waitFor(() -> StubBackend.count("userinfo") == 2);
	}

	@Test
	public void refusedAddressOpensAccessFailure() {
		StubBackend.set("ip.refused", "127.0.0.1");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		Intent next = waitForStartedActivity();
		assertEquals(AccessFailureActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals(0, StubBackend.count("userinfo"));

		AccessFailureActivity failure = Robolectric.buildActivity(AccessFailureActivity.class, next).setup().get();
		failure.findViewById(R.id.prompt_button).performClick();
		Intent appeal = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, appeal.getAction());
		assertEquals(Uri.parse("http://service.example/appeal"), appeal.getData());
		// Back, delivered through onKeyUp, finishes the failure screen.
		failure.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(failure.isFinishing());
	}

	@Test
	public void expiredUserGetsExpiryDialogWhosePayButtonOpensPayPage() {
		MainFragmentActivity main = startMain();
		View page = main.getWindow().getDecorView();
		// The stub's default user is expired, so the time text uses the expired wording and the
		// expiry dialog hides its cancel button.
		assertTrue(text(page, R.id.time).startsWith("尊敬的用户,您的网趣极速通已于"));
		Dialog expiry = dialogWith(R.id.inform_pay_button);
		assertNotNull(expiry);
		assertEquals(View.GONE, expiry.findViewById(R.id.inform_pay_cancel_button).getVisibility());

		expiry.findViewById(R.id.inform_pay_button).performClick();
		assertFalse(expiry.isShowing());
		assertEquals(1, MainFragmentActivity.viewPager.getCurrentItem());
		assertEquals(R.drawable.daopay, backgroundRes(main.findViewById(R.id.bottom_view)));

		// While expired, a tap on the background brings the expiry dialog back.
		main.findViewById(R.id.iv_bg).performClick();
		assertNotNull(dialogWith(R.id.inform_pay_button));
	}

	@Test
	public void fewDaysLeftRemindsOnce() throws Exception {
		// Two days left puts the user in the range that gets a reminder with a cancel button.
		StubBackend.addDays(mac(), 2);
		MainFragmentActivity main = startMain();
		assertTrue(text(main.getWindow().getDecorView(), R.id.time).startsWith("尊敬的用户,您当前还可以使用2天,到期时间"));
		Dialog reminder = dialogWith(R.id.inform_pay_cancel_button);
		assertEquals(View.VISIBLE, reminder.findViewById(R.id.inform_pay_cancel_button).getVisibility());
		assertTrue(text(reminder.getWindow().getDecorView(), R.id.user_date_notice_content).contains("2天"));
		reminder.findViewById(R.id.inform_pay_cancel_button).performClick();
		assertEquals(0, MainFragmentActivity.viewPager.getCurrentItem());

		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// The second start adds a second notice request; in the same process the reminder is not
		// shown again.
		waitForStartup(2);
		assertNull(dialogWith(R.id.inform_pay_cancel_button));
	}

	@Test
	public void deviceInfoIsUploadedOnlyWhileFingerprintDiffers() throws Exception {
		startMain();
		// The device upload comes after the notices, so it has its own wait.
		waitFor(() -> StubBackend.count("device") == 1);
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		waitForStartup(2);
		// On the second start the fingerprint no longer differs, and nothing more is uploaded.
		assertEquals(1, StubBackend.count("device"));
	}

	@Test
	public void returningToSpeedPageFetchesUserInfoAgain() throws Exception {
		MainFragmentActivity main = startMain();
		main.findViewById(R.id.pay_btn).performClick();
		// Days are added while the pay page is showing, so only a fresh fetch on return can show
		// them.
		StubBackend.addDays(mac(), 5);
		int fetched = StubBackend.count("userinfo");
		main.findViewById(R.id.speed_btn).performClick();
		waitFor(() -> text(main.getWindow().getDecorView(), R.id.time).contains("5天"));
		assertEquals(fetched + 1, StubBackend.count("userinfo"));
	}
}
