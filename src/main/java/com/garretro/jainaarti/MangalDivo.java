/*
 * Plays an audio file the user picks from storage through the static player JainAarti.mediaPlayer,
 * which it shares with the aarti screen. The play button's tag (play, pause or resume) decides
 * what each click does. PreferenceData's mangal and aarti play-button flags record whether each
 * screen's track is running, so the button can be rebuilt when the screen is created again. The
 * picked file goes from the chooser through onActivityResult and getPath into default
 * SharedPreferences under PREF_PATH. A phone listener pauses playback while a call rings, and a
 * partial wake lock is held from onCreate until onDestroy.
 */
package com.garretro.jainaarti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.URISyntaxException;

public class MangalDivo extends Activity implements android.view.View.OnClickListener, MediaPlayer.OnCompletionListener
{
	/**
	 * Key in default SharedPreferences for the absolute path of the chosen file; a missing or
	 * blank value makes the play button open the choose-file dialog instead.
	 */
	private static final String PREF_PATH = "DivoPath";
	private Button buttonPlay = null,buttonChangeLanguage = null,buttonAarti = null,buttonVideo = null;
	private AssetFileDescriptor descriptor = null;
	private AlertDialog alert = null;
	private static final String TAG = "MangalDivo";
	private ImageView imageViewChalisaPart1 = null;
	/**
	 * Order must match the switch in changeLanguage: index 0 Hindi, 1 Gujarati, 2 English; the
	 * picked label is also saved as the language preference.
	 */
	private final CharSequence[] items = {"Hindi","Gujarati","English"};
	private AdView adView = null;
	private ImageView imageViewTitleBar = null;
	private Button buttonMangalDivo = null;
	/**
	 * Set only when the phone listener pauses a playing track for a ringing call, so going idle
	 * resumes that track and not one the user paused.
	 */
	protected boolean paused;
	private PowerManager.WakeLock sWakeLock;
	AdView mAdView;
	private Button buttonFileChooser = null;
	/**
	 * Request code that sends the chooser's result to the FILE_SELECT_CODE branch of
	 * onActivityResult.
	 */
	private static final int FILE_SELECT_CODE = 444;
	/**
	 * Ringing pauses the shared player only if it is playing; idle restarts it only if this
	 * listener paused it. Other states, such as off-hook, change nothing, so a track paused on
	 * ringing stays paused through the call.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			if(state==TelephonyManager.CALL_STATE_RINGING && JainAarti.mediaPlayer != null && JainAarti.mediaPlayer.isPlaying()){

				JainAarti.mediaPlayer.pause();
				paused = true;

			}else if(state==TelephonyManager.CALL_STATE_IDLE && paused){
				JainAarti.mediaPlayer.start();
				paused = false;
			}

			super.onCallStateChanged(state, incomingNumber);
		}


	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(1);
		// The layout must be set before initControls looks up its views.
		setContentView(R.layout.mangal_divo);
		// Taken here and released only in onDestroy, so the CPU keeps running for as long as this
		// screen exists, screen off or not.
		acquireWakeLock(this);
		initControls();
		initTelephoneManager();
		initAdView();
	}

	private void initTelephoneManager()
	{
		TelephonyManager telephoneManager =(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// With no telephony service the listener is never registered, and calls do not pause
		// playback.
		if(telephoneManager != null)
		{
			telephoneManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	private void initAdView()
	{
		// A failure to load the ad is only printed, and the rest of the screen still works.
		try 
		{
			mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Everything here runs in one try, so an exception at any step skips all the steps after it.
	 */
	private void initControls()
	{

		try 
		{
			buttonPlay = (Button)findViewById(R.id.buttonPlay);
			buttonPlay.setOnClickListener(this);

			buttonFileChooser = (Button)findViewById(R.id.buttonFileChooser);
			buttonFileChooser.setOnClickListener(this);

			buttonChangeLanguage = (Button)findViewById(R.id.buttonChangeLanguage);
			buttonChangeLanguage.setOnClickListener(this);

			buttonAarti = (Button)findViewById(R.id.buttonAarti);
			buttonAarti.setOnClickListener(this);

			buttonVideo =(Button)findViewById(R.id.buttonVideo);
			buttonVideo.setOnClickListener(this);

			buttonMangalDivo =(Button)findViewById(R.id.buttonMangalDivo);
			buttonMangalDivo.setBackgroundResource(R.drawable.bottom_bar_selected);

			imageViewTitleBar = (ImageView)findViewById(R.id.imageViewTitleBar);
			imageViewTitleBar.setBackgroundResource(R.drawable.mangal_divo);


			imageViewChalisaPart1 = (ImageView)findViewById(R.id.imageViewChalisaPart1);

			// An unset language falls back to Hindi through PreferenceData; a stored value
			// matching none of the three strings keeps the layout's own image.
			if(PreferenceData.getLanguage(this).equalsIgnoreCase(getString(R.string.gujarati)))
			{
				imageViewChalisaPart1.setImageDrawable(getResources().getDrawable(R.drawable.mangal_gujarati));
			}
			else if(PreferenceData.getLanguage(this).equalsIgnoreCase(getString(R.string.hindi)))
			{
				imageViewChalisaPart1.setImageDrawable(getResources().getDrawable(R.drawable.mangal_hindi));
			}
			else if(PreferenceData.getLanguage(this).equalsIgnoreCase(getString(R.string.english)))
			{
				imageViewChalisaPart1.setImageDrawable(getResources().getDrawable(R.drawable.mangal_english));
			}


			/**Change Image on Play Button as per Preference**/

			if(PreferenceData.getMangalPlayButton(this))
			{
				if(buttonPlay.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.play)))
				{
					buttonPlay.setBackgroundResource(R.drawable.pause_button);
					/**SetTag on Play Button**/
					buttonPlay.setTag(getResources().getString(R.string.pause));
				}
				else if(buttonPlay.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.pause)))
				{
					buttonPlay.setBackgroundResource(R.drawable.play_button);
					/**SetTag on Pause Button**/
					buttonPlay.setTag(getResources().getString(R.string.resume));
				}
				else if(buttonPlay.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.resume)))
				{
					buttonPlay.setBackgroundResource(R.drawable.pause_button);
					/**SetTag on Resume Button**/
					buttonPlay.setTag(getResources().getString(R.string.pause));
				}
				/**The playing file reports its end to this screen**/
				JainAarti.mediaPlayer.setOnCompletionListener(this);
			}
			else
			{
				buttonPlay.setBackgroundResource(R.drawable.play_button);
				/**Reset Play Button**/
				buttonPlay.setTag(getResources().getString(R.string.play));	
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called once from onCreate; the single acquire pairs with the one release in onDestroy.
	 */
	private void acquireWakeLock(Context context)
	{
		if (sWakeLock == null)
		{
			PowerManager powerManager = (PowerManager)context.getSystemService(POWER_SERVICE);
			sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlertService.sync() wakelock.");
		}
		sWakeLock.acquire();
	}

	private void releaseWakeLock(Context context)
	{
		sWakeLock.release();
	}

	@Override
	public void onClick(View v) 
	{
		try 
		{
			switch (v.getId()) 
			{
			case R.id.buttonPlay:
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MangalDivo.this);
				// A missing key gives "", and a whitespace-only path also counts as empty; both
				// open the choose-file dialog.
				String filePath = sharedPrefs.getString(PREF_PATH, "");
				if(filePath.trim().length()>0)
				{
					playAarti(filePath);
				}
				else
				{
					showAlertChooseFile();
				}
				break;
			case R.id.buttonChangeLanguage:
				changeLanguage();
				break;
			case R.id.buttonAarti:
				finish();
				break;
			case R.id.buttonVideo:
				// A playing track is paused before the video opens, and the button and mangal flag
				// are set to resume, so coming back shows a resume button.
				if(JainAarti.mediaPlayer.isPlaying())
				{
					JainAarti.mediaPlayer.pause();
					PreferenceData.setMangalPlayButton(this, false);
					buttonPlay.setBackgroundResource(R.drawable.play_button);
					/**SetTag on Resume Button**/
					buttonPlay.setTag(getResources().getString(R.string.resume));	
				}
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=H4DwtUoltNc#t=38"));
				// Without an app to handle the intent, the exception lands in the catch below and
				// is only logged.
				startActivityForResult(in, 0);
				break;
			case R.id.buttonFileChooser:
				showAlertChooseFile();				
				break;
			}

		} catch (Exception e) {
			Log.i(TAG, "On Click Listener: "+e.getMessage());
		}

	}

	private void changeLanguage()
	{
		try 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Choose Your Language");
			builder.setItems(items, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int item)
				{
					// Saved before the image changes, so initControls shows the same language the
					// next time the screen is created.
					PreferenceData.setLanguage(MangalDivo.this,items[item].toString().trim());

					switch (item) 
					{
					case 0:
						imageViewChalisaPart1.setImageDrawable(getResources().getDrawable(R.drawable.mangal_hindi));
						break;
					case 1:
						imageViewChalisaPart1.setImageDrawable(getResources().getDrawable(R.drawable.mangal_gujarati));
						break;

					case 2:
						imageViewChalisaPart1.setImageDrawable(getResources().getDrawable(R.drawable.mangal_english));
						break;
					}
				}
			});
			alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the play branch uses filePath and builds a new player; pause and resume act on the
	 * existing one. Each branch writes the mangal flag so later screens know whether this track
	 * runs.
	 */
	private void playAarti(String filePath)
	{

		try {
			/**Check Play Button and verify Player Status**/
			if(buttonPlay.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.play)))
			{
				/**Stop the Aarti player if its Play Button Preference is set**/
                 if(PreferenceData.getAartiPlayButton(MangalDivo.this))
                 {
                	
                	 // If the aarti screen's track holds the shared player, it is stopped and its
                	 // flag cleared, so the aarti screen will not show a pause button for a player
                	 // that is gone.
                	 JainAarti.mediaPlayer.stop();
                	 PreferenceData.setAartiPlayButton(MangalDivo.this, false);
  				}
                 /**Release the old player before a new one takes its place**/
                 if(JainAarti.mediaPlayer != null)
                 {
                	 JainAarti.mediaPlayer.release();	
                 }
				
                // A released player cannot be reused, so a new one is made; the static field lets
                // the aarti screen and the phone listener reach it.
                JainAarti.mediaPlayer = new MediaPlayer();
                initTelephoneManager();
    			JainAarti.mediaPlayer.setOnCompletionListener(MangalDivo.this);
    			JainAarti.mediaPlayer.setDataSource(filePath);
    			// prepare() blocks the UI thread until the file is ready. An unreadable path
    			// throws into the catches below before the tag changes, so the button stays on
    			// play.
    			JainAarti.mediaPlayer.prepare();
    			JainAarti.mediaPlayer.start();
    			buttonPlay.setBackgroundResource(R.drawable.pause_button);
    			/**SetTag on Play Button**/
    			buttonPlay.setTag(getResources().getString(R.string.pause));
    			/**Play Button Preference**/
    			PreferenceData.setMangalPlayButton(this, true);
             }
			else if(buttonPlay.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.pause)))
			{
				JainAarti.mediaPlayer.pause();
				buttonPlay.setBackgroundResource(R.drawable.play_button);
				/**SetTag on Pause Button**/
				buttonPlay.setTag(getResources().getString(R.string.resume));
				/**Play Button Preference**/
				PreferenceData.setMangalPlayButton(this, false);

			}
			else if(buttonPlay.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.resume)))
			{
				JainAarti.mediaPlayer.start();
				buttonPlay.setBackgroundResource(R.drawable.pause_button);
				/**SetTag on Resume Button**/
				buttonPlay.setTag(getResources().getString(R.string.pause));
				/**Play Button Preference**/
				PreferenceData.setMangalPlayButton(this, true);				
			}
		} 
		catch (IllegalStateException e) {
			Log.d(TAG,"IllegalStateException: "+e.getMessage());
		} 
		catch (IOException e) {
			Log.d(TAG,"IOException: "+e.getMessage());

		}
		catch (IllegalArgumentException e) {
			Log.d(TAG,"IllegalArgumentException: "+e.getMessage());

		}
		catch (SecurityException e) {
			Log.d(TAG,"SecurityException: "+e.getMessage());

		}

	}

	@Override
	public void onCompletion(MediaPlayer player) 
	{
		try 
		{
			// The player is stopped and the tag goes back to play, so the next click builds a new
			// player rather than trying to resume.
			player.stop();
			Log.i(TAG,"JainAarti.mediaPlayer Completed");
			buttonPlay.setBackgroundResource(R.drawable.play_button);
			/**SetTag on Play Button**/
			buttonPlay.setTag(getResources().getString(R.string.play));
			/**Play Button Preference**/
			PreferenceData.setMangalPlayButton(this, false);
		} catch (Exception e) {
			Log.d(TAG,"On Completion Exception: "+e.getMessage());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		switch(requestCode){
		// Brings the button back in line with the stored mangal flag: a pause icon if the track
		// runs, otherwise a fresh play state.
		case 100:
			if(PreferenceData.getMangalPlayButton(this))
			{
				buttonPlay.setBackgroundResource(R.drawable.pause_button);
				/**SetTag on Play Button**/
				buttonPlay.setTag(getResources().getString(R.string.pause));	
			}
			else
			{
				buttonPlay.setBackgroundResource(R.drawable.play_button);
				/**Reset Play Button**/
				buttonPlay.setTag(getResources().getString(R.string.play));	
			}
			break;
		case FILE_SELECT_CODE:
			// A cancelled chooser leaves the saved path and the player untouched.
			if (resultCode == RESULT_OK)
			{
				// Get the Uri of the selected file 
				Uri uri = intent.getData();
				try {
					// May give null when the URI cannot be turned into a file path.
					String filepath = getPath(this, uri);
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString(PREF_PATH, filepath);
					editor.commit();
					// After a new file is picked the button goes back to play, so the next click
					// builds a player for the new path instead of resuming the old track.
					buttonPlay.setBackgroundResource(R.drawable.play_button);
					/**SetTag on Play Button**/
					buttonPlay.setTag(getResources().getString(R.string.play));
					if(JainAarti.mediaPlayer!=null)
					{
						JainAarti.mediaPlayer.stop();
						/**The stopped player can't resume: reset both Play Button Preferences**/
						PreferenceData.setMangalPlayButton(this, false);
						PreferenceData.setAartiPlayButton(this, false);
						
					}
					
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

			}
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the lock taken in onCreate.
		if (sWakeLock != null)
		{
			this.releaseWakeLock(this);
		}


	}

	private void showFileChooser() 
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
		// The chooser offers only files of this MIME type from apps that serve openable content.
		intent.setType("audio/x-wav");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, "Select a File to Play"),FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Please install a File Manager to choose and play chalisa file..", 
					Toast.LENGTH_SHORT).show();
		}


	}

	/**
	 * A content URI is looked up through the resolver's DATA column and a file URI gives its path
	 * directly. Any other scheme, an empty cursor or a failed query returns null.
	 */
	public static String getPath(Context context, Uri uri) throws URISyntaxException 
	{
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;

			try
			{ 
					cursor = context.getContentResolver().query(uri, projection, null, null,null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst()) 
					{
						return cursor.getString(column_index);
					}
				} catch (Exception e) 
				{
					// Eat it
				}
		} 
		else if ("file".equalsIgnoreCase(uri.getScheme())) 
		{
			return uri.getPath();
		}

		return null;
	}

	private void showAlertChooseFile()
	{
		try 
		{
			// The dialog cannot be cancelled, so it closes only through Choose, which opens the
			// file chooser, or Cancel.
			AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage("Choose your favourite jain mangal divo or jain stavan from your phone storage.").setCancelable(false).setPositiveButton("Choose", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) {

					showFileChooser();
					dialog.cancel();
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
