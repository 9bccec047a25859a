/*
 * Drives the Aarti screen under Robolectric. It checks that a new process opens the screen after
 * the splash with nothing playing, that the Play button takes the shared static player through
 * play, pause, resume and completion, and that a return from Mangal Divo redraws the screen from
 * the saved preferences.
 */
package com.garretro.jainaarti;

import static com.garretro.jainaarti.Launch.player;
import static com.garretro.jainaarti.Launch.tag;
import static com.garretro.jainaarti.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JainAartiTest
{
	@Before
	public void setUp()
	{
		// Clears the static player and makes every source last one second; otherwise a player left
		// by an earlier test would skip the new-process branch of onCreate.
		Launch.reset();
	}

	@Test
	public void opensAfterSplash_inSavedLanguage_withNothingPlayingInANewProcess() throws Exception
	{
		// Saved as playing on purpose: mediaPlayer is null, so onCreate clears this preference and
		// the button still shows Play.
		PreferenceData.setAartiPlayButton(RuntimeEnvironment.getApplication(), true);
		Activity aarti = Launch.next(Launch.launch());
		// No language is saved yet, and showState falls to Hindi for anything other than Gujarati
		// or English.
		assertEquals(R.drawable.aarti_hindi, text(aarti));
		assertEquals("Play", tag(aarti));

		PreferenceData.setLanguage(aarti, "Gujarati");
		assertEquals(R.drawable.aarti_gujarati, text(Robolectric.setupActivity(JainAarti.class)));
	}

	@Test
	public void playButton_stopsMangalDivoThenPlaysPausesResumesTheAarti()
	{
		ActivityController<JainAarti> controller = Robolectric.buildActivity(JainAarti.class).setup();
		JainAarti aarti = controller.get();
		// The player made by onCreate acts as the Mangal Divo one once its preference is set, so
		// playAarti must stop and release it, leaving it in END.
		MediaPlayer mangal = JainAarti.mediaPlayer;
		PreferenceData.setMangalPlayButton(aarti, true);

		aarti.findViewById(R.id.buttonPlay).performClick();
		assertEquals(State.END, shadowOf(mangal).getState());
		assertFalse(PreferenceData.getMangalPlayButton(aarti));
		assertEquals(State.STARTED, player());
		assertEquals("Pause", tag(aarti));
		assertEquals(R.drawable.pause_button, Launch.drawn(aarti.findViewById(R.id.buttonPlay).getBackground()));
		assertTrue(PreferenceData.getAartiPlayButton(aarti));

		aarti.findViewById(R.id.buttonPlay).performClick();
		assertEquals(State.PAUSED, player());
		assertEquals("Resume", tag(aarti));
		assertFalse(PreferenceData.getAartiPlayButton(aarti));

		aarti.findViewById(R.id.buttonPlay).performClick();
		assertEquals(State.STARTED, player());
		assertTrue(PreferenceData.getAartiPlayButton(aarti));

		// Two seconds outlast the one-second source, so onCompletion sets the tag back to Play and
		// clears the preference.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Play", tag(aarti));
		assertFalse(PreferenceData.getAartiPlayButton(aarti));

		MediaPlayer done = JainAarti.mediaPlayer;
		aarti.findViewById(R.id.buttonPlay).performClick();
		assertEquals(State.END, shadowOf(done).getState());
		// The player is still playing here, so onCreate registers the recreated activity as its
		// completion listener, and that activity's button returns to Play when the source ends.
		aarti = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Play", tag(aarti));
	}

	@Test
	public void mangalDivoButton_opensItAndItsReturnShowsTheSavedState()
	{
		JainAarti aarti = Robolectric.setupActivity(JainAarti.class);
		aarti.findViewById(R.id.buttonPlay).performClick();

		aarti.findViewById(R.id.buttonMangalDivo).performClick();
		IntentForResult opened = shadowOf(aarti).getNextStartedActivityForResult();
		assertEquals(MangalDivo.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(100, opened.requestCode);

		// These are what Mangal Divo could change. onActivityResult checks only the request code,
		// so even RESULT_CANCELED runs showState.
		PreferenceData.setAartiPlayButton(aarti, false);
		PreferenceData.setLanguage(aarti, "English");
		shadowOf(aarti).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Play", tag(aarti));
		assertEquals(R.drawable.aarti_english, text(aarti));
	}
}
