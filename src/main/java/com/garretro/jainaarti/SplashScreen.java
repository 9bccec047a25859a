/*
 * Shows the splash layout for up to three seconds, then opens JainAarti and finishes. A background
 * thread counts time in 100 ms steps while isActive holds, and onDestroy clears isActive so a
 * closed splash opens nothing.
 */
package com.garretro.jainaarti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SplashScreen extends Activity{

	/** Duration of wait **/
	private final int splashTime = 3000;
	private boolean isActive = true;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		// If the task already has other activities, a fresh launcher start finishes this copy at
		// once instead of running a second splash.
		if (!isTaskRoot())
		{
		    final Intent intent = getIntent();
		    final String intentAction = intent.getAction();
		    Log.w("intentAction ","intentAction : "+intentAction);
		    if ( intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null &&intentAction.equals(Intent.ACTION_MAIN) )
		    {
		        Log.w( "", "Main Activity is not the root. Finishing Main Activity instead of launching." );
		        finish();
		        return;
		    }
		}
		initControls();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		/**Stop the wait**/
		isActive = false;
	}

	private void initControls()
	{
		try 
		{
			Thread splashThread = new Thread() 
			{
				@Override
				public void run() 
				{
					try 
					{
						int waited = 0;
						// Thirty passes of 100 ms make up 3000 ms; once onDestroy clears isActive,
						// the loop ends at its next check.
						while(isActive && (waited < splashTime)) 
						{
							sleep(100);
							if(isActive) 
							{
								waited += 100;
							}
						}
					} 
					catch(Exception e) 
					{
						e.printStackTrace(); 
					} 
					finally 
					{
						// The finally runs even if sleep is interrupted, so the launch check still
						// happens on the UI thread.
						runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								runOnUiThread(new Runnable() {
									public void run() 
									{
										/**A closed Splash Screen opens nothing**/
										if(isActive)
										{
											startActivity(new Intent(SplashScreen.this,JainAarti.class));
											finish();
										}
										
									}
								});
							}
						});
					}
				}
			};
			splashThread.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	
	
}
