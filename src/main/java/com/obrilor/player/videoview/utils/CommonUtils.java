/*
 * Static helpers for the player: turning milliseconds into clock text, mapping the four English
 * resolution keys to display labels and back, ordering resolutions from best to worst, picking the
 * resolution to play from the saved preference, and reading the screen size. The nested comparator
 * ranks the resolution keys and is used both by the sort helper and by the selection helper.
 */
package com.obrilor.player.videoview.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obrilor.video.config.FSPreference;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommonUtils {
	
	/**
	 * Each field is taken modulo the next larger unit, so 3725000 ms gives 01:02:05; hours are not
	 * wrapped at 24.
	 */
	public static String convertTime (int mils) {
		String hms = String.format("%02d:%02d:%02d",
			    TimeUnit.MILLISECONDS.toHours(mils),
			    TimeUnit.MILLISECONDS.toMinutes(mils) % TimeUnit.HOURS.toMinutes(1),
			    TimeUnit.MILLISECONDS.toSeconds(mils) % TimeUnit.MINUTES.toSeconds(1)
			);
		 
		return hms;
	}
	
	
	/**
	 * Only minutes within the hour and seconds are passed, so format must take two integer
	 * arguments and hours are dropped: with "%02d:%02d", 3725000 ms gives 02:05.
	 */
	public static String convertTime (int mils, String format) {
		String hms = String.format(format,
			    TimeUnit.MILLISECONDS.toMinutes(mils) % TimeUnit.HOURS.toMinutes(1),
			    TimeUnit.MILLISECONDS.toSeconds(mils) % TimeUnit.MINUTES.toSeconds(1)
			);
		 
		return hms;
	}	


	/**
	 * 
	 * @param en english language
	 * @return chinese display lanauage for resolutions.
	 */
	public static String converFormatEnToCH(String en) {
		// Any key outside the four known ones maps to an empty string, and the reverse method does
		// the same.
		return en.equals("fluent") ? "流畅" : en.equals("normal") ?
				"标清" : en.equals("high") ?
				"高清" : en.equals("super") ? "超清":"";
	}
	
	/**
	 * Convert chinese string to english string
	 * @param ch chinese string
	 * @return english string
	 */
	public static String convertFormatCHToEn(String ch) {
		return ch.equals("流畅") ? "fluent" : ch.equals("标清") ? 
				"normal" : ch.equals("高清") ? 
				"high" : ch.equals("超清") ? "super" : "";
	}
	
	/**
	 * sort resolutions from the highest to the lowest
	 * @param resolutions
	 */
	public static void sortResolutions(List<String> resolutions) {
		Collections.sort(resolutions, new FormatComparator());
	}
	
	/**
	 * get the selected resolution from preference, or the highest one available
	 * @param resolutions
	 * @return return resolution selected
	 */
	public static String  getSelResolutions (List<String> resolutions) {
		String sp_sel = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AGGREGATE_RESOLUTION);
		
		// When the saved choice is not in the list, the caller's list is sorted in place, highest
		// first, and its first entry is returned, so the list must be non-empty in that case.
		if ( !resolutions.contains(sp_sel) ) {
			Collections.sort(resolutions, new FormatComparator());
			sp_sel = resolutions.get(0);
		}
		
		return sp_sel;
	}
	
	// ------------------------------------------------------------------ resolution comparator
	static class FormatComparator implements Comparator<String> {

		private HashMap<String, Integer> mIndex = new HashMap<String, Integer>();
		
		public FormatComparator () {
			mIndex.put("fluent", 1);
			mIndex.put("normal", 2);			
			mIndex.put("high", 3);
			mIndex.put("super", 4);
		}
		
		@Override
		public int compare(String lhs, String rhs) {
			int ret = 0;
			
			try {
				// The arguments are swapped so the sort is descending: super (4) comes before
				// fluent (1). A key missing from the map makes get return null, unboxing throws,
				// and the pair counts as equal.
				ret = (mIndex.get(rhs).compareTo(mIndex.get(lhs)));
			} catch (Exception ex) {}
			
			return ret;
		}
	}
	
	
	/**
	 * 获取屏幕宽度
	 * @return
	 */
	public static int getScreenWidth (Context ctx) {
		DisplayMetrics dm = getDisplayMetrics (ctx);
		return dm == null ? 0 : dm.widthPixels;
	}
	
	/**
	 * 获取屏幕高度
	 * @return
	 */
	public static int getScreenHeight (Context ctx) {
		DisplayMetrics dm = getDisplayMetrics (ctx);
		return dm == null ? 0 : dm.heightPixels;
	}
	
	/**
	 *  获取屏幕度量
	 * @param ctx
	 * @return
	 */
	private static DisplayMetrics getDisplayMetrics (Context ctx) {
		DisplayMetrics metrics = null;
		
	    // A failure here returns null, and the width and height getters turn that into 0.
	    try {
		    metrics = new DisplayMetrics();
		    WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		    wm.getDefaultDisplay().getMetrics(metrics);
	    } catch (NullPointerException ex) {
	    	metrics = null;
	    }

	    return metrics;
	}
	
}
