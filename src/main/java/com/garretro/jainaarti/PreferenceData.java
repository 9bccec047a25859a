package com.garretro.jainaarti;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static helpers over the default shared preferences. commit() writes synchronously. The two
 * play-button flags record whether each screen's button was last showing pause, so it can be
 * redrawn after a restart.
 */
public class PreferenceData 
{
	static final String PREF_SELECTED_LANGUAGE = "language";
	static final String PREF_AARTI_PLAY_BUTTON = "aarti_play_button";
	static final String PREF_MANGAL_PLAY_BUTTON = "mangal_play_button";
	
	/**
	 * This Method will get Shared Preferences instance.
	 *
	 * @param context - Application Context
	 * @return SharedPreferences Object.
	 */
	public static SharedPreferences getSharedPreferences(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
     * Store the selected language's value
     *
     * @param context - Application Context
     * @param language the value to store
     */
    public static void setLanguage(Context context, String language) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_SELECTED_LANGUAGE, language);
        editor.commit();
    }
    
    /**
     * Retrive the selected language's value
     *
     * @param context - Application Context
     * @return the value. default Hindi
     */
    public static String getLanguage(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Returns Hindi when nothing is stored. Otherwise it returns whatever text was stored,
        // e.g. "English" from the language dialog.
        return sp.getString(PREF_SELECTED_LANGUAGE,context.getString(R.string.hindi));
    }

    /**
     * Store the selected Aarti Play Button's State
     *
     * @param context - Application Context
     * @param isPlaying the value to store
     */
public static void setAartiPlayButton(Context context, boolean isPlaying) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_AARTI_PLAY_BUTTON, isPlaying);
        editor.commit();
    }
    
    /**
     * Retrive the selected Aarti Play Button's State
     *
     * @param context - Application Context
     * @return the value. default false
     */
public static boolean getAartiPlayButton(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // False when unset, so the Aarti button starts at play.
        return sp.getBoolean(PREF_AARTI_PLAY_BUTTON, false);
    }

/**
 * Store the selected Mangal Play Button's State
 *
 * @param context - Application Context
 * @param isPlaying the value to store
 */
	public static void setMangalPlayButton(Context context, boolean isPlaying) {
	        SharedPreferences sp = getSharedPreferences(context);
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putBoolean(PREF_MANGAL_PLAY_BUTTON, isPlaying);
	        editor.commit();
	    }
	    
	    /**
	     * Retrive the selected Mangal Play Button's State
	     *
	     * @param context - Application Context
	     * @return the value. default false
	     */
	public static boolean getMangalPlayButton(Context context) {
	        SharedPreferences sp = getSharedPreferences(context);
	        // False when unset, so this screen's button starts at play.
	        return sp.getBoolean(PREF_MANGAL_PLAY_BUTTON, false);
	    }
	
}
