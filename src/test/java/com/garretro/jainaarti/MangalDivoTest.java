/*
 * Tests Mangal Divo as it is reached from the Aarti screen's tab. The tests cover its looks and
 * wake lock, the language dialog, the file alert and chooser, and its play, pause and resume with
 * the player it shares with the Aarti screen. They also cover the video button and pausing around
 * phone calls. The helpers chain: open starts the screen from the Aarti button's intent, chooser
 * answers the file alert, choose feeds a chooser result back, and playing combines them. Each step
 * idles the main looper so posted work has run before any assertion.
 */
package com.garretro.jainaarti;

import static com.garretro.jainaarti.Launch.player;
import static com.garretro.jainaarti.Launch.tag;
import static com.garretro.jainaarti.Launch.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MangalDivoTest
{
	/**
	 * Played through its path, so the expected data source is this URI's path.
	 */
	private static final Uri FILE = Uri.parse("file:///sdcard/divo.wav");
	private JainAarti aarti = null;
	private Intent opened = null;

	@Before
	public void setUp()
	{
		Launch.reset();
		// Each test needs the Aarti screen because its button opens Mangal Divo, and it needs the
		// result sent back to it.
		aarti = Robolectric.setupActivity(JainAarti.class);
	}

	/** Opens Mangal Divo with the aarti screen's tab, as a user does **/
	private MangalDivo open() throws Exception
	{
		aarti.findViewById(R.id.buttonMangalDivo).performClick();
		opened = shadowOf(aarti).getNextStartedActivity();
		// The intent is kept in the field so a later receiveResult on the Aarti screen can answer
		// the request it made.
		return (MangalDivo)Launch.open(opened);
	}

	private static void click(Activity screen, int id)
	{
		screen.findViewById(id).performClick();
		// Idling runs dialogs, listeners and results that the click posted before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers Choose in the file alert and returns the chooser it opens **/
	private static IntentForResult chooser(MangalDivo divo)
	{
		click(divo, R.id.buttonFileChooser);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(divo).getNextStartedActivityForResult();
	}

	private static void choose(MangalDivo divo, int result, Uri uri)
	{
		shadowOf(divo).receiveResult(chooser(divo).intent, result, new Intent().setData(uri));
	}

	private MangalDivo playing() throws Exception
	{
		MangalDivo divo = open();
		choose(divo, Activity.RESULT_OK, FILE);
		click(divo, R.id.buttonPlay);
		return divo;
	}

	@Test
	public void opensFromAarti_withTabTitleTextPlayAdAndWakeLock()
	{
		aarti.findViewById(R.id.buttonMangalDivo).performClick();
		// A controller is kept here so the screen can be destroyed and the wake lock checked
		// afterwards.
		ActivityController<MangalDivo> controller = Robolectric.buildActivity(MangalDivo.class, shadowOf(aarti).getNextStartedActivity()).setup();
		MangalDivo divo = controller.get();
		assertEquals(R.drawable.bottom_bar_selected, Launch.drawn(divo.findViewById(R.id.buttonMangalDivo).getBackground()));
		assertEquals(R.drawable.mangal_divo, Launch.drawn(divo.findViewById(R.id.imageViewTitleBar).getBackground()));
		assertEquals(R.drawable.mangal_hindi, text(divo));
		assertEquals("Play", tag(divo));
		assertTrue(divo.findViewById(R.id.adView) instanceof AdView);
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The wake lock must be held while the screen lives and released on destroy.
		assertTrue(wakeLock.isHeld());
		controller.destroy();
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void languagePick_isSavedAndShownOnBothScreens_afterTheAartiButtonCloses() throws Exception
	{
		MangalDivo divo = open();
		click(divo, R.id.buttonChangeLanguage);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose Your Language", shadowOf(dialog).getTitle());
		assertArrayEquals(new CharSequence[] {"Hindi", "Gujarati", "English"}, shadowOf(dialog).getItems());
		// Index one is Gujarati in the asserted item list.
		shadowOf(dialog).clickOnItem(1);
		assertEquals(R.drawable.mangal_gujarati, text(divo));

		click(divo, R.id.buttonAarti);
		assertTrue(divo.isFinishing());
		// Finishing is not enough: the Aarti screen redraws its text only when it gets the result.
		shadowOf(aarti).receiveResult(opened, Activity.RESULT_CANCELED, null);
		assertEquals(R.drawable.aarti_gujarati, text(aarti));
	}

	@Test
	public void playWithoutFile_asksToChoose_andOpensTheChooserOrAsksForAFileManager() throws Exception
	{
		MangalDivo divo = open();
		click(divo, R.id.buttonPlay);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Jain Aarti", shadowOf(alert).getTitle());
		assertEquals("Cancel", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		IntentForResult chooser = chooser(divo);
		// The chooser intent wraps the real GET_CONTENT request in EXTRA_INTENT, so the type and
		// category are read from that inner intent.
		Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(444, chooser.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		assertEquals("audio/x-wav", content.getType());
		assertTrue(content.hasCategory(Intent.CATEGORY_OPENABLE));

		// With checkActivities on, Robolectric throws when no activity resolves the chooser, so
		// this second attempt takes the toast path.
		shadowOf(divo.getApplication()).checkActivities(true);
		chooser(divo);
		assertEquals("Please install a File Manager to choose and play chalisa file..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chosenFile_isSavedFromItsPathOrMediaStore_stopsThePlayer_andCancelSavesNothing() throws Exception
	{
		MangalDivo divo = playing();
		assertEquals(DataSource.toDataSource("/sdcard/divo.wav"), shadowOf(JainAarti.mediaPlayer).getDataSource());

		// A cancelled result must save nothing and leave the player running, even if it carries a
		// URI.
		choose(divo, Activity.RESULT_CANCELED, Uri.parse("file:///sdcard/other.wav"));
		assertEquals(State.STARTED, player());

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, "stavan.wav");
		// A content URI has no file path of its own. The test reads its DATA column in the same
		// way and expects the player to be given that value.
		Uri stavan = divo.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		Cursor media = divo.getContentResolver().query(stavan, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
		media.moveToFirst();
		choose(divo, Activity.RESULT_OK, stavan);
		// Choosing a file with RESULT_OK stops the shared player and resets the button. A newly
		// opened screen also shows Play, so the saved preference is cleared too.
		assertEquals(State.STOPPED, player());
		assertEquals("Play", tag(divo));
		assertEquals("Play", tag(open()));
		click(divo, R.id.buttonPlay);
		assertEquals(DataSource.toDataSource(media.getString(0)), shadowOf(JainAarti.mediaPlayer).getDataSource());

		// The Aarti starts and a file is then chosen. On return the Aarti screen must show Play,
		// so choosing clears the Aarti's preference as well.
		click(aarti, R.id.buttonPlay);
		choose(divo, Activity.RESULT_OK, FILE);
		shadowOf(aarti).receiveResult(opened, Activity.RESULT_CANCELED, null);
		assertEquals("Play", tag(aarti));
	}

	@Test
	public void playButton_stopsTheAartiThenPlaysPausesResumesTheFile() throws Exception
	{
		aarti.findViewById(R.id.buttonMangalDivo).performClick();
		opened = shadowOf(aarti).getNextStartedActivity();
		ActivityController<MangalDivo> controller = Robolectric.buildActivity(MangalDivo.class, opened).setup();
		MangalDivo divo = controller.get();
		choose(divo, Activity.RESULT_OK, FILE);
		click(aarti, R.id.buttonPlay);
		MediaPlayer aartiPlayer = JainAarti.mediaPlayer;

		// The shared player now belongs to the Aarti. Playing here must release it to END and
		// clear the Aarti's preference before the file starts.
		click(divo, R.id.buttonPlay);
		assertEquals(State.END, shadowOf(aartiPlayer).getState());
		assertFalse(PreferenceData.getAartiPlayButton(divo));
		assertEquals(State.STARTED, player());
		assertEquals("Pause", tag(divo));
		assertTrue(PreferenceData.getMangalPlayButton(divo));

		click(divo, R.id.buttonPlay);
		assertEquals(State.PAUSED, player());
		assertEquals("Resume", tag(divo));
		assertFalse(PreferenceData.getMangalPlayButton(divo));

		click(divo, R.id.buttonPlay);
		assertEquals(State.STARTED, player());
		assertTrue(PreferenceData.getMangalPlayButton(divo));

		// After two seconds the one-second source has ended, and completion resets the button and
		// clears the Mangal preference.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Play", tag(divo));
		assertFalse(PreferenceData.getMangalPlayButton(divo));

		MediaPlayer done = JainAarti.mediaPlayer;
		click(divo, R.id.buttonPlay);
		assertEquals(State.END, shadowOf(done).getState());
		divo = controller.recreate().get();
		// The recreated screen shows Pause while the file plays. It must take the completion
		// listener over, or it would not return to Play after the source ends.
		assertEquals("Pause", tag(divo));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Play", tag(divo));
	}

	@Test
	public void videoButton_pausesThePlayerAndOpensTheVideo() throws Exception
	{
		MangalDivo divo = playing();
		// Leaving for the video pauses playback, so the button shows Resume and the preference is
		// cleared.
		click(divo, R.id.buttonVideo);
		assertEquals(State.PAUSED, player());
		assertEquals("Resume", tag(divo));
		assertFalse(PreferenceData.getMangalPlayButton(divo));
		Intent video = shadowOf(divo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("https://www.youtube.com/watch?v=H4DwtUoltNc#t=38", video.getDataString());
	}

	@Test
	public void phoneCall_pausesWhatPlaysWhileRinging_andResumesOnlyThatWhenIdle() throws Exception
	{
		MangalDivo divo = open();
		TelephonyManager phone = (TelephonyManager)divo.getSystemService(Activity.TELEPHONY_SERVICE);
		call(phone, TelephonyManager.CALL_STATE_RINGING);
		call(phone, TelephonyManager.CALL_STATE_IDLE);
		// Calls with nothing chosen start nothing, so the player stays IDLE.
		assertEquals(State.IDLE, player());
		/**A new process that brought back only this screen has no player**/
		JainAarti.mediaPlayer = null;
		// A ringing call with no player at all must not throw before the test goes on.
		call(phone, TelephonyManager.CALL_STATE_RINGING);
		choose(divo, Activity.RESULT_OK, FILE);
		click(divo, R.id.buttonPlay);

		call(phone, TelephonyManager.CALL_STATE_RINGING);
		assertEquals(State.PAUSED, player());
		call(phone, TelephonyManager.CALL_STATE_IDLE);
		assertEquals(State.STARTED, player());

		// The user pauses here. Because the call did not pause it, the idle state must not resume
		// it.
		click(divo, R.id.buttonPlay);
		call(phone, TelephonyManager.CALL_STATE_RINGING);
		call(phone, TelephonyManager.CALL_STATE_IDLE);
		assertEquals(State.PAUSED, player());
	}

	private static void call(TelephonyManager phone, int state)
	{
		// Setting the call state notifies the screen's phone listener, and idling delivers it.
		shadowOf(phone).setCallState(state);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
