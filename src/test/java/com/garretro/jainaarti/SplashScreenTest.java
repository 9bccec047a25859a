/*
 * Checks the splash screen that the launcher starts. The first test shows it opening JainAarti
 * only after three seconds and then finishing. The second shows that a splash relaunched into a
 * running task, or closed early, opens nothing.
 */
package com.garretro.jainaarti;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest
{
	@Test
	public void launch_showsTheSplash_thenOpensJainAartiAfterThreeSecondsAndFinishes() throws Exception
	{
		long started = System.currentTimeMillis();
		Activity splash = Launch.launch();
		assertTrue(splash instanceof SplashScreen);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(splash.isFinishing());

		assertTrue(Launch.next(splash) instanceof JainAarti);
		// Launch.next waits in real Thread.sleep steps, so the wall-clock time since launch must
		// have passed three seconds when the splash finishes.
		assertTrue(System.currentTimeMillis() - started >= 3000);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void launchedAgainWhileNotTheTaskRoot_orClosedBeforeItsTime_opensNothing() throws Exception
	{
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// A splash that is not the task root finishes at once in setup.
		shadowOf(controller.get()).setIsTaskRoot(false);
		controller.setup();
		assertTrue(controller.get().isFinishing());
		ActivityController<SplashScreen> closed = Robolectric.buildActivity(SplashScreen.class).setup();
		closed.get().onBackPressed();
		closed.pause().stop().destroy();

		// The wait is half a second longer than the splash delay, so any timer left running would
		// already have started an activity.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		assertNull(shadowOf(closed.get()).getNextStartedActivity());
	}
}
