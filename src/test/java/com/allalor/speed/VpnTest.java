/*
 * Tests connecting and disconnecting the VPN from the main screen's iv_bg button, with StubBackend
 * as the server. startPaidUser gives the device paid days and records each new prompt text, and
 * connect completes the consent and runs SpeedVpnService by hand, because Robolectric does not run
 * started services by itself. Other tests cover an expired account, a certificate the stub cannot
 * serve, a revoked VPN that net_LisenterService reconnects, and ReadLogService. Services and
 * results are then driven in order through the shadows of app and main.
 */
package com.allalor.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.allalor.speed.activity.MainFragmentActivity;
import com.allalor.speed.service.ReadLogService;
import com.allalor.speed.service.net_LisenterService;
import com.allalor.speed.vpn.SpeedVpnService;
import com.allalor.stub.StubBackend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VpnTest extends AppTestBase {
	private MainFragmentActivity main;
	/**
	 * The distinct prompt texts in the order shown. Tests clear it to compare one phase alone.
	 */
	private final List<String> prompts = new ArrayList<String>();

	/** Starts the main screen of a user with paid days and records each prompt text it shows. */
	private void startPaidUser() throws Exception {
		// The days are added before the main screen starts, so anything it reads from the backend
		// at start already sees a paid user.
		StubBackend.addDays(mac(), 30);
		main = startMain();
		((TextView) main.findViewById(R.id.prompt)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// A repeated setText with the same text would fire this again. Only changes are
				// kept, so the exact lists asserted later hold however often a text is reset.
				if (prompts.isEmpty() || !prompts.get(prompts.size() - 1).equals(s.toString())) {
					prompts.add(s.toString());
				}
			}
		});
	}

	/** Taps the speed button, grants consent as the user would and runs the VPN service it starts. */
	private ServiceController<SpeedVpnService> connect() {
		main.findViewById(R.id.iv_bg).performClick();
		// The consent is asked for on a worker thread; Robolectric records its request code last.
		Intent consent = await(() -> shadowOf(main).getNextStartedActivityForResult()).intent;
		// RESULT_OK stands for the user accepting the VPN consent dialog, and it is delivered to
		// the activity's onActivityResult.
		shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(SpeedVpnService.class.getName(), start.getComponent().getClassName());
		assertEquals("127.0.0.1", start.getStringExtra(SpeedVpnService.EXTRA_SERVER));
		ServiceController<SpeedVpnService> service = Robolectric.buildService(SpeedVpnService.class, start);
		// This runs onCreate, then onStartCommand with flags 0 and start id 1. The disconnect
		// later uses start id 2 on the same controller.
		service.create().startCommand(0, 1);
		// The connected prompt is set asynchronously, so connect returns only after it has
		// appeared.
		waitFor(() -> prompts.contains(main.getString(R.string.speed_connected)));
		return service;
	}

	private String prompt(int id) {
		return main.getString(id);
	}

	@Test
	public void connectPicksFastestServerThenDisconnect() throws Exception {
		startPaidUser();
		ServiceController<SpeedVpnService> service = connect();
		// The speed-test file must be fetched exactly once during a connect.
		assertEquals(1, StubBackend.count("test.file"));
		assertTrue(new File(main.getFilesDir(), "ca.crt").exists());
		assertEquals(List.of(prompt(R.string.speed_checking), prompt(R.string.speed_connecting),
				prompt(R.string.speed_connected)), prompts);
		assertEquals(R.drawable.yijiasu, backgroundRes(main.findViewById(R.id.iv_bg)));

		// Clearing here lets the next assert compare only the prompts of the disconnect.
		prompts.clear();
		main.findViewById(R.id.iv_bg).performClick();
		// The button is disabled at once on the click and enabled again only after the disconnect
		// completes.
		assertFalse(main.findViewById(R.id.iv_bg).isEnabled());
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals(SpeedVpnService.ACTION_DISCONNECT, stop.getAction());
		// The stop intent is fed to the same service instance that connected.
		service.withIntent(stop).startCommand(0, 2);
		waitFor(() -> prompts.contains(prompt(R.string.speed_disconnected)));
		assertEquals(List.of(prompt(R.string.speed_disconnecting), prompt(R.string.speed_disconnected)), prompts);
		assertEquals(R.drawable.bg_disconnected2, backgroundRes(main.findViewById(R.id.iv_bg)));
		assertTrue(main.findViewById(R.id.iv_bg).isEnabled());

		// The user asked for the drop, so the listener that the app starts reconnects nothing.
		Intent listen = shadowOf(app).getNextStartedService();
		assertEquals(net_LisenterService.class.getName(), listen.getComponent().getClassName());
		ServiceController<net_LisenterService> listener = Robolectric.buildService(net_LisenterService.class, listen);
		listener.create().startCommand(0, 1);
		// A null toast text means no toast was shown at all, so the listener did not announce or
		// start a reconnect.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expiredOnServerShowsAllServersFailure() throws Exception {
		startPaidUser();
		// The account now runs out this second: addDays first set the expiry to now plus 30 days,
		// then sets it to max(that, now) minus 30 days. The stub's server endpoint treats an
		// expiry at or before now as expired.
		StubBackend.addDays(mac(), -30);
		main.findViewById(R.id.iv_bg).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& main.getString(R.string.all_server_failure).equals(
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertTrue(main.findViewById(R.id.iv_bg).isEnabled());
		assertEquals(R.drawable.bg_disconnected2, backgroundRes(main.findViewById(R.id.iv_bg)));
	}

	@Test
	public void missingCertificateStopsConnect() throws Exception {
		// This is set before the main screen starts. StubBackend serves the cert name only if such
		// a file lies beside stub.properties, and otherwise answers 404.
		StubBackend.set("cert", "missing.crt");
		startPaidUser();
		main.findViewById(R.id.iv_bg).performClick();
		waitFor(() -> main.alert != null && main.alert.isShowing());
		assertEquals(main.getString(R.string.error_cert_not_exist), shadowOf(main.alert).getMessage().toString());
		// No activity was started, so the consent screen was never asked for.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Runs the task that net_LisenterService put on its java.util.Timer now, instead of after its delay. */
	private static void runListenerTimerTaskNow() throws Exception {
		// All Timer threads in the JVM are searched, and of each only the task due first is
		// examined.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("java.util.TimerThread")) {
				Field field = thread.getClass().getDeclaredField("queue");
				// On Java 9 and later this reflection into java.util needs that package opened to
				// the tests, or setAccessible throws InaccessibleObjectException.
				field.setAccessible(true);
				Object queue = field.get(thread);
				Method getMin = queue.getClass().getDeclaredMethod("getMin");
				getMin.setAccessible(true);
				TimerTask task = (TimerTask) getMin.invoke(queue);
				// A prefix match also accepts nested and anonymous classes such as
				// net_LisenterService$1. The task runs on the test thread, and the Timer keeps its
				// own schedule.
				if (task != null && task.getClass().getName().startsWith(net_LisenterService.class.getName())) {
					task.run();
					return;
				}
			}
		}
		throw new AssertionError("no timer task");
	}

	@Test
	public void revokedVpnStartsListenerThatReconnects() throws Exception {
		startPaidUser();
		ServiceController<SpeedVpnService> service = connect();
		// This calls onRevoke directly, as the system would when another VPN takes over.
		service.get().onRevoke();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// Destroying the service is what starts the listener service, so the next started service
		// is awaited only after this.
		service.destroy();
		Intent listen = await(() -> shadowOf(app).getNextStartedService());
		assertEquals(net_LisenterService.class.getName(), listen.getComponent().getClassName());
		ServiceController<net_LisenterService> listener = Robolectric.buildService(net_LisenterService.class, listen);
		listener.create().startCommand(0, 1);
		assertEquals("还是计时功能", ShadowToast.getTextOfLatestToast());

		runListenerTimerTaskNow();
		// The reconnect asks for consent again, and it is granted the same way connect does.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals("127.0.0.1", shadowOf(app).getNextStartedService().getStringExtra(SpeedVpnService.EXTRA_SERVER));
		assertTrue(shadowOf(listener.get()).isStoppedBySelf());
	}

	@Test
	public void readLogServiceRunsLogcatAndWritesNoLogWithoutIt() {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each write show up in printed at once, where waitFor can see it.
		System.setErr(new PrintStream(printed, true));
		try {
			assertEquals(ReadLogService.class.getName(), serviceStartedByApp.getComponent().getClassName());
			Robolectric.buildService(ReadLogService.class, serviceStartedByApp).create();
			// The host JVM has no logcat program, so starting it fails with an IOException whose
			// message begins this way, and the service prints it to standard error.
			waitFor(() -> printed.toString().contains("Cannot run program \"logcat\""));
		} finally {
			// The original stream comes back even when the wait fails.
			System.setErr(err);
		}
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/log.txt").exists());
	}
}
