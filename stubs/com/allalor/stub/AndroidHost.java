/*
 * Stands in for Android, the app's host: under Robolectric it starts the launcher activity of the
 * manifest with App as the application, runs the main looper, starts each activity the app asks
 * for and prints what each screen and dialog shows. Where a screen waits for the user and offers a
 * single button, it presses that button for the user. The backend is StubBackend.
 * Run: mvn -q test -Dtest=AndroidHost -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.allalor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidHost {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Set<Dialog> printed = new HashSet<>();

	@Test
	public void start() throws Exception {
		StubBackend.start();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			intent = run(activity);
		}
	}

	/** Runs the looper until the app asks for another activity, or until the screen settles and the user has nothing to press. */
	private Intent run(Activity activity) throws InterruptedException {
		String shown = "";
		boolean seen = false;
		long settled = System.currentTimeMillis();
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
				if (!seen) {
					print(activity);
				}
				return next;
			} else if (next != null) {
				System.out.println("  (host opens " + next + ")");
			}
			String now = screen(activity) + ShadowDialog.getShownDialogs().size();
			if (!now.equals(shown)) {
				shown = now;
				settled = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - settled > 2000) {
				print(activity);
				seen = true;
				List<Button> buttons = new ArrayList<>();
				collect(activity.getWindow().getDecorView(), buttons, new StringBuilder());
				if (buttons.size() != 1 || openDialogs() > 0) {
					return null;
				}
				System.out.println("  (the user presses " + buttons.get(0).getText() + ")");
				buttons.get(0).performClick();
				settled = System.currentTimeMillis();
			}
		}
	}

	private int openDialogs() {
		int open = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			open += dialog.isShowing() ? 1 : 0;
		}
		return open;
	}

	private void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		System.out.print(screen(activity));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && printed.add(dialog)) {
				StringBuilder out = new StringBuilder();
				collect(dialog.getWindow().getDecorView(), new ArrayList<>(), out);
				System.out.print("  -- dialog --\n" + out.toString().replace("\n  ", "\n    ").replaceFirst("^  ", "    "));
			}
		}
	}

	private static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), new ArrayList<>(), out);
		return out.toString();
	}

	/** The texts of the views on screen, a line each; buttons in brackets. */
	private static void collect(View view, List<Button> buttons, StringBuilder out) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof Button) {
			buttons.add((Button) view);
			out.append("  [").append(((Button) view).getText()).append("]\n");
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ImageView && view.isClickable() && view.getContentDescription() != null) {
			out.append("  [").append(view.getContentDescription()).append("]\n");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), buttons, out);
			}
		}
	}
}
