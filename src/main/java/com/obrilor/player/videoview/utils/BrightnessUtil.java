package com.obrilor.player.videoview.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.WindowManager;

import com.obrilor.video.logger.FSLogcat;

/**
 * Static helpers for the activity window's brightness, the system auto-brightness mode, and one
 * saved brightness value.
 */
public class BrightnessUtil {
	
	private static final String TAG = "BrightnessUtil";
	private static final String PREF_OBRILOR = "preference_brightness";
	private final static String BRIGHTNESS = "brightness";
	
	/**
	 * Shared by all callers. It stays null until init() runs, and until then saving does nothing
	 * and reading returns 0.
	 */
	private static SharedPreferences mSp = null;
	
	/**
	 * initalize local storage
	 * @param ctx
	 */
	public static void init(Context ctx) {
		// Only the first call opens the preferences. Later contexts are ignored.
		if (mSp == null) {
			mSp = ctx.getSharedPreferences(PREF_OBRILOR, Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * check whether the brightness of screen is in automatic mode  
	 * @param ctx Context the context
	 * @return true if it is in auto mode ,otherwise false
	 */
	public static boolean isAutoBrightness(Context ctx)  
	{  
	    // Stays false when the brightness mode setting cannot be read.
	    boolean automicBrightness = false;
	    try {
	      automicBrightness = Settings.System.getInt(ctx.getContentResolver() ,   
	    		  Settings.System.SCREEN_BRIGHTNESS_MODE) ==   
	    		  Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	      
	    } catch (Settings.SettingNotFoundException e) {
	    	FSLogcat.e(TAG , e.getMessage());
	    }  
	    return automicBrightness;  
	}
	
	/**
	 * Get the brightness value of the activity window
	 * @param act
	 * @return the brightness value 
	 */
	public static float getBrightnessValue(Activity act) {
		// Returned only if reading the window attributes throws. A window that follows the system
		// brightness reports a negative value here.
		float currentVal = 0f;// The default value of brightness is 0，which looks dark.
	    try {
	        android.view.WindowManager.LayoutParams wlp = act.getWindow().getAttributes();  
	        currentVal = wlp.screenBrightness;
	    } catch (Exception e) {
	    	FSLogcat.e(TAG , e.getMessage());
	    }
	    return currentVal;
	}	
	
	/**
	 * set brightness to screen
	 * @param val float The value of brightness (range from 0 to 1)
	 * @param act Activity 
	 * @return void
	 */
	public static void setBrightness(float val , Activity act) {
		 WindowManager.LayoutParams wlp = act.getWindow().getAttributes();
		 wlp.screenBrightness = val;
		 // The new value takes effect only once the attributes are set back on the window.
		 act.getWindow().setAttributes(wlp);
	}
	
	/**
	 * stop screen auto brightness module 
	 * @param ctx
	 */
	public static void stopAutoBrightness(Context ctx) {  

		// Writing system settings needs the WRITE_SETTINGS permission.
		Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE ,   

		                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);  

	}
	
	/**
	 * start the screen auto brightness module
	 * @param ctx
	 */
	public static void startAutoBrightness(Context ctx) {
		Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE ,   

		                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/**
	 * save the brightness with current value
	 * @param val
	 */
	public static void saveBrightness(float val) {
		if ( mSp != null ) {
			SharedPreferences.Editor editor = mSp.edit();
			editor.putFloat(BRIGHTNESS, val);
			// commit() writes synchronously on the calling thread.
			editor.commit();
		}
	}
	
	/**
	 * get the brightness value from local storage
	 * @return the value of brightness,if it exists, otherwise 0
	 */
	public static float getBrightnessFromStorage() {
		return mSp != null ? mSp.getFloat(BRIGHTNESS, 0f) : 0f;
	}
}
