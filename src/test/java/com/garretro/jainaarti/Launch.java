package com.garretro.jainaarti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Starts the app as a launcher does and prints the screen it shows after the splash: mvn -B test -Dtest=Launch **/
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	/** Starts the manifest's launcher activity as a launcher does **/
	static Activity launch() throws Exception
	{
		// Limiting the intent to this package resolves only this app's launcher activity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo;
		return open(launcher.setClassName(info.packageName, info.name));
	}

	/** Waits out the splash and starts the screen that it opened **/
	static Activity next(Activity splash) throws Exception
	{
		// This polls every 100 ms for up to 10 s. Real sleeps between idles let a delay timed by
		// the wall clock run out too.
		for (int waited = 0; waited < 10000 && !splash.isFinishing(); waited += 100)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return open(shadowOf(splash).getNextStartedActivity());
	}

	/** Starts the activity that an intent names, as the system does **/
	static Activity open(Intent intent) throws Exception
	{
		// The intent is passed on so the activity sees the one it was started with.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** A new process: no player yet, and every source plays for a second **/
	static void reset()
	{
		// The static player outlives a test in the same JVM; nulling it imitates a fresh process.
		JainAarti.mediaPlayer = null;
		// Every source lasts 1000 ms with no preparation delay, so idling two seconds always
		// reaches completion.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The drawable resource that a view shows **/
	static int drawn(Drawable drawable)
	{
		return shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * This returns the drawable resource shown in the text image, not any text.
	 */
	static int text(Activity screen)
	{
		return drawn(((ImageView)screen.findViewById(R.id.imageViewChalisaPart1)).getDrawable());
	}

	static Object tag(Activity screen)
	{
		return screen.findViewById(R.id.buttonPlay).getTag();
	}

	static State player()
	{
		return shadowOf(JainAarti.mediaPlayer).getState();
	}

	/**
	 * This test prints the screen and asserts nothing.
	 */
	@Test
	public void start_showsTheScreenAfterTheSplash() throws Exception
	{
		Activity screen = next(launch());
		System.out.println("Screen shown: " + screen.getClass().getSimpleName() + ", Play button: " + tag(screen));
	}
}
