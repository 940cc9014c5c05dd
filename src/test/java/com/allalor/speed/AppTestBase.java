package com.allalor.speed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.allalor.speed.activity.MainFragmentActivity;
import com.allalor.speed.activity.SpeedFragment;
import com.allalor.stub.StubBackend;

import java.net.NetworkInterface;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app under Robolectric against the stub backend. App statics outlive a test in the shared
 * sandbox, so each test starts from the values a fresh process has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	/** The service that the app asked for when it started. */
	protected Intent serviceStartedByApp;

	@Before
	public void startBackend() {
		StubBackend.start();
		StubBackend.reset();
		app = RuntimeEnvironment.getApplication();
		serviceStartedByApp = shadowOf(app).getNextStartedService();
		Constants.urls = "";
		Constants.USER_INFOS = null;
		Constants.USER_VPN = null;
		Constants.userName = null;
		Constants.userType = null;
		Constants.expireDate = null;
		Constants.validTime = null;
		Constants.fingerprint = null;
		Constants.refresh = 0;
		Constants.mess = null;
		App.apk_load = 0;
		App.isHideUpgradeView = false;
		SpeedFragment.progressDialog = null;
	}

	/** Runs the main looper until the condition holds; worker threads and the stub run meanwhile. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper until the value is there. */
	protected static <T> T await(Supplier<T> value) {
		AtomicReference<T> got = new AtomicReference<T>();
		waitFor(() -> {
			got.set(value.get());
			return got.get() != null;
		});
		return got.get();
	}

	protected static Intent waitForStartedActivity() {
		return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Starts the main screen and waits until its startup chain has shown the notices. */
	protected MainFragmentActivity startMain() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		waitForStartup(1);
		return main;
	}

	protected static void waitForStartup(int notices) {
		waitFor(() -> StubBackend.count("notice") >= notices && SpeedFragment.progressDialog != null
				&& !SpeedFragment.progressDialog.isShowing());
	}

	/** The MAC that the main screen takes from this machine's interfaces. */
	protected String mac() throws Exception {
		for (String name : new String[] { "wlan0", "eth0" }) {
			NetworkInterface ni = NetworkInterface.getByName(name);
			byte[] hw = ni == null ? null : ni.getHardwareAddress();
			if (hw != null && hw.length > 0) {
				StringBuilder sb = new StringBuilder();
				for (byte b : hw) {
					sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			}
		}
		return ((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
	}

	/** The showing dialog that holds the view, or null. */
	protected static Dialog dialogWith(int viewId) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(viewId) != null) {
				return d;
			}
		}
		return null;
	}

	protected static int backgroundRes(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
