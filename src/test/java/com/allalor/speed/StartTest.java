/*
 * Follows the launcher path. The splash activity shows the version, starts the help screen after
 * at least two seconds and finishes itself. A tap on the help screen opens the main screen. A
 * second launch in the same process goes straight to the main screen.
 */
package com.allalor.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.allalor.speed.activity.ApproachActivity;
import com.allalor.speed.activity.HelpHomeActivity;
import com.allalor.speed.activity.MainFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsSplashThenHelpThenMainScreen() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(ApproachActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(app instanceof App);

		long start = System.currentTimeMillis();
		ApproachActivity splash = Robolectric.buildActivity(ApproachActivity.class, launch).setup().get();
		assertEquals("版本：1.0", ((TextView) splash.findViewById(R.id.soft_version)).getText().toString());
		Intent help = waitForStartedActivity();
		// waitForStartedActivity polls in real time, so wall-clock elapsed time is enough to check
		// the splash delay of at least 2000 ms.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(HelpHomeActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		HelpHomeActivity helpHome = Robolectric.buildActivity(HelpHomeActivity.class, help).setup().get();
		helpHome.findViewById(R.id.helphome).performClick();
		// The help tap starts the main screen at once, so the next started activity is read
		// without waiting.
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(helpHome.isFinishing());

		// Launched again in the same process, it skips the splash.
		splash = Robolectric.buildActivity(ApproachActivity.class, launch).setup().get();
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
