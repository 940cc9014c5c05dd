/*
 * Robolectric tests of the main screen's pages and of the upgrade flow, run against the stub
 * backend. The tab buttons and a swipe must each move the view pager and swap the bottom bar
 * background. The help and contact pages must show their string resources. A higher version code
 * from the backend must open the upgrade screen; its OK button downloads the package, posts one
 * notification and starts the installer, and a package the stub can't serve ends in a failure
 * toast.
 */
package com.allalor.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allalor.speed.activity.MainFragmentActivity;
import com.allalor.speed.utils.Parameters;
import com.allalor.stub.StubBackend;
import com.allalor.upgrade.UpgradeActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PagesTest extends AppTestBase {

	/**
	 * Depth-first walk that collects the text of each TextView under the view; a TextView subclass
	 * such as a Button counts as a leaf, and other leaf views are skipped.
	 */
	private static void texts(View view, List<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void bottomBarButtonsAndSwipeShowPagesAndBarColours() {
		MainFragmentActivity main = startMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.content_view_pager);
		View bar = main.findViewById(R.id.bottom_view);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.daohome, backgroundRes(bar));
		// Each row holds a button id, the page index it should select and the bar drawable to
		// expect; the last row goes back to page 0, so the swipe below starts from the home page.
		int[][] pages = { { R.id.pay_btn, 1, R.drawable.daopay }, { R.id.help_btn, 2, R.drawable.daohelp },
				{ R.id.contact_btn, 3, R.drawable.daocontact }, { R.id.speed_btn, 0, R.drawable.daohome } };
		for (int[] page : pages) {
			main.findViewById(page[0]).performClick();
			assertEquals(page[1], pager.getCurrentItem());
			assertEquals(page[2], backgroundRes(bar));
		}

		pager.beginFakeDrag();
		// A negative offset drags the content left, toward page 1.
		pager.fakeDragBy(-pager.getWidth() * 0.8f);
		pager.endFakeDrag();
		// The pager settles after the drag ends, so the looper is run until the page index
		// changes.
		waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals(R.drawable.daopay, backgroundRes(bar));
	}

	@Test
	public void helpAndContactsPagesShowTheirTexts() {
		MainFragmentActivity main = startMain();
		List<String> shown = new ArrayList<String>();
		// Texts come from every child the pager currently holds, not only from the page on screen.
		texts(main.findViewById(R.id.content_view_pager), shown);
		for (int id : new int[] { R.string.introduction1, R.string.introduction2, R.string.introduction3,
				R.string.tel, R.string.qq_number, R.string.we_chat, R.string.mail_address, R.string.official_website }) {
			assertTrue(shown.contains(main.getString(id)));
		}
	}

	@Test
	public void newerVersionOpensUpgradeWhichDownloadsAndInstalls() throws Exception {
		// The stub reports a version code above the app's own, with name 1.1.
		StubBackend.set("version.code", "2");
		StubBackend.set("version.name", "1.1");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		Intent next = waitForStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
		// No user info request was made: the upgrade branch stops the startup chain before user
		// info is fetched.
		assertEquals(0, StubBackend.count("userinfo"));

		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, next).setup().get();
		assertEquals("新版本：1.1", ((TextView) upgrade.findViewById(R.id.tv_upgrade_name)).getText().toString());
		assertEquals("大小：1.2M", ((TextView) upgrade.findViewById(R.id.tv_upgrade_size)).getText().toString());
		upgrade.findViewById(R.id.btn_upgrade_ok).performClick();
		// The OK click sets App.apk_load to 1 at once.
		assertEquals(1, App.apk_load);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Intent install = waitForStartedActivity();
		assertEquals(Uri.fromFile(new File(Parameters.HOME_PATH, "speed.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must equal the stub's package, compared as decoded strings.
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/speed.apk"))),
				new String(Files.readAllBytes(new File(Parameters.HOME_PATH, "speed.apk").toPath())));

		upgrade.findViewById(R.id.btn_upgrade_cancel).performClick();
		assertTrue(upgrade.isFinishing());

		// Leaving the speed page and coming back runs the version check again, which opens the
		// upgrade screen once more.
		main.findViewById(R.id.pay_btn).performClick();
		main.findViewById(R.id.speed_btn).performClick();
		assertEquals(UpgradeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedDownloadShowsError() {
		StubBackend.set("version.code", "2");
		// The version entry points at a package the stub can't serve, so the download fails.
		StubBackend.set("version.apk", "missing.apk");
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, waitForStartedActivity()).setup().get();
		upgrade.findViewById(R.id.btn_upgrade_ok).performClick();
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure, apk_load must be back at 0.
		assertEquals(0, App.apk_load);
	}
}
