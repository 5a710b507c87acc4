/*
 * Static logging facade in which every method forwards straight to FSLogcat. The only state is a
 * tag, used just by printStackTrace, and a flag held behind a getter and setter.
 */
package com.obrilor.nplayer.tools;

import com.obrilor.video.logger.FSLogcat;

public class LogManager{
	private static String TAG = "LogManager";
	private static boolean SHOW_LOG = true;

	/**
	 * Logs the throwable at error level under the current TAG with an empty message, so a setTAG
	 * call changes the tag of later calls.
	 */
	public static void printStackTrace(Throwable e){
		FSLogcat.e(TAG, "", e);
	}
	
	public static void v(String msg) {
		FSLogcat.v(msg);
	}

	public static void i(String msg) {
		FSLogcat.i(msg);
	}

	public static void d(String msg) {
		FSLogcat.d(msg);
	}
	
	public static void w(String msg) {
		FSLogcat.w(msg);
	}

	public static void e(String msg) {
		FSLogcat.e(msg);
	}

	public static void v(String tag, String msg) {
		FSLogcat.v(tag, msg);
	}
	
	public static void i(String tag, String msg) {
		FSLogcat.i(tag, msg);
	}
	
	/**
	 * String concatenation turns any object into text, so a null msg is logged as "null".
	 */
	public static void i(String tag, Object msg) {
		FSLogcat.i(tag, msg+"");
	}
	
	public static void d(String tag, String msg) {
		FSLogcat.d(tag, msg);
	}
	
	public static void w(String tag, String msg) {
		FSLogcat.w(tag, msg);
	}
	
	public static void e(String tag, String msg) {
		FSLogcat.e(tag, msg);
	}
	
	public static void e(String tag, String msg, Throwable th) {
		FSLogcat.e(tag, msg, th);
	}

	public static String getTAG() {
		return TAG;
	}

	public static void setTAG(String tAG) {
		TAG = tAG;
	}

	public static boolean isSHOW_LOG() {
		return SHOW_LOG;
	}

	public static void setSHOW_LOG(boolean sHOW_LOG) {
		SHOW_LOG = sHOW_LOG;
	}
	
}
