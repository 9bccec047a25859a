package com.garretro.jainaarti;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;

/**
 * The Play button's tag holds this screen's state: Play builds a new player from the asset, Pause
 * pauses it, and Resume starts it again. Only the preference outlives the screen, and showState
 * rebuilds the tag from it.
 */
public class JainAarti extends Activity implements android.view.View.OnClickListener, MediaPlayer.OnCompletionListener
{
	/** The one player of the Aarti and the Mangal Divo screens **/
	public static MediaPlayer mediaPlayer = null;
	private static final String TAG = "JainAarti";
	private static final String AARTI_FILE = "aarti.wav";
	private static final int MANGAL_DIVO_CODE = 100;
	private Button buttonPlay = null,buttonMangalDivo = null;
	private ImageView imageViewChalisaPart1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jain_aarti);
		// A null player means a new process, so any saved "playing" flags are stale. Clearing both
		// makes the screen show Play.
		if(mediaPlayer == null)
		{
			/**Nothing plays yet in a new process**/
			mediaPlayer = new MediaPlayer();
			PreferenceData.setAartiPlayButton(this, false);
			PreferenceData.setMangalPlayButton(this, false);
		}
		else if(PreferenceData.getAartiPlayButton(this))
		{
			/**The playing Aarti reports its end to this screen**/
			mediaPlayer.setOnCompletionListener(this);
		}
		// This runs after the preferences are settled, so showState reads the values that now
		// hold.
		initControls();
	}

	private void initControls()
	{
		try 
		{
			buttonPlay = (Button)findViewById(R.id.buttonPlay);
			buttonPlay.setOnClickListener(this);

			buttonMangalDivo = (Button)findViewById(R.id.buttonMangalDivo);
			buttonMangalDivo.setOnClickListener(this);

			imageViewChalisaPart1 = (ImageView)findViewById(R.id.imageViewChalisaPart1);
			// This must come after the views are found, because showState writes to both of them.
			showState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**Show the Aarti in the saved Language and the Play Button as per Preference**/
	private void showState()
	{
		// Any other saved value, or none at all, shows the Hindi text.
		if(PreferenceData.getLanguage(this).equalsIgnoreCase(getString(R.string.gujarati)))
		{
			imageViewChalisaPart1.setImageDrawable(getResources().getDrawable(R.drawable.aarti_gujarati));
		}
		else if(PreferenceData.getLanguage(this).equalsIgnoreCase(getString(R.string.english)))
		{
			imageViewChalisaPart1.setImageDrawable(getResources().getDrawable(R.drawable.aarti_english));
		}
		else
		{
			imageViewChalisaPart1.setImageDrawable(getResources().getDrawable(R.drawable.aarti_hindi));
		}

		if(PreferenceData.getAartiPlayButton(this))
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
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.buttonPlay:
			playAarti();
			break;
		case R.id.buttonMangalDivo:
			startActivityForResult(new Intent(this, MangalDivo.class), MANGAL_DIVO_CODE);
			break;
		}
	}

	/**
	 * The tag goes Play, then Pause, then Resume, then Pause again. Only completion or a return
	 * from Mangal Divo sets it back to Play.
	 */
	private void playAarti()
	{
		try {
			/**Check Play Button and verify Player Status**/
			if(buttonPlay.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.play)))
			{
				/**Stop the Mangal Divo player if its Play Button Preference is set**/
				if(PreferenceData.getMangalPlayButton(JainAarti.this))
				{
					mediaPlayer.stop();
					PreferenceData.setMangalPlayButton(JainAarti.this, false);
				}
				/**Release the old player before a new one takes its place**/
				mediaPlayer.release();

				// By this point the old player is released, so an IOException here leaves
				// mediaPlayer pointing at a released player.
				AssetFileDescriptor descriptor = getAssets().openFd(AARTI_FILE);
				mediaPlayer = new MediaPlayer();
				// The listener goes on the new player so that its end resets this screen's button.
				mediaPlayer.setOnCompletionListener(JainAarti.this);
				mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				// After setDataSource returns, closing the descriptor is allowed.
				descriptor.close();
				// prepare blocks until the player is ready; start is only valid after that.
				mediaPlayer.prepare();
				mediaPlayer.start();
				buttonPlay.setBackgroundResource(R.drawable.pause_button);
				/**SetTag on Play Button**/
				buttonPlay.setTag(getResources().getString(R.string.pause));
				/**Play Button Preference**/
				PreferenceData.setAartiPlayButton(this, true);
			}
			else if(buttonPlay.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.pause)))
			{
				// The preference turns false on pause too; only the Resume tag tells paused from
				// stopped.
				mediaPlayer.pause();
				buttonPlay.setBackgroundResource(R.drawable.play_button);
				/**SetTag on Pause Button**/
				buttonPlay.setTag(getResources().getString(R.string.resume));
				/**Play Button Preference**/
				PreferenceData.setAartiPlayButton(this, false);
			}
			else if(buttonPlay.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.resume)))
			{
				mediaPlayer.start();
				buttonPlay.setBackgroundResource(R.drawable.pause_button);
				/**SetTag on Resume Button**/
				buttonPlay.setTag(getResources().getString(R.string.pause));
				/**Play Button Preference**/
				PreferenceData.setAartiPlayButton(this, true);
			}
		} 
		catch (IllegalStateException e) {
			// Failures are only logged, and the tag and preference keep their earlier values.
			Log.d(TAG,"IllegalStateException: "+e.getMessage());
		} 
		catch (IOException e) {
			Log.d(TAG,"IOException: "+e.getMessage());
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) 
	{
		try 
		{
			// The player stays stopped. The next Play releases it and builds a new one.
			player.stop();
			buttonPlay.setBackgroundResource(R.drawable.play_button);
			/**SetTag on Play Button**/
			buttonPlay.setTag(getResources().getString(R.string.play));
			/**Play Button Preference**/
			PreferenceData.setAartiPlayButton(this, false);
		} catch (Exception e) {
			Log.d(TAG,"On Completion Exception: "+e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		/**Mangal Divo may have stopped the Aarti or changed the Language**/
		if(requestCode == MANGAL_DIVO_CODE)
		{
			showState();
		}
	}
}
