/*
 * Small string helpers: a blank-or-"null" test, an eight-digit test, comma-to-slash joining, date
 * formatting and null-safe trimming.
 */
package com.obrilor.video.pad.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FSStringUtils {

	/**
	 * True for null, empty or whitespace-only text, or the exact untrimmed text "null". " null "
	 * with spaces is false.
	 */
	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str)
				|| (str != null && "".equals(str.trim()))
				|| (str != null && "null".equals(str));
	}
	
	public static boolean checkVarietyTask(String num){
		// Matches the whole string against exactly eight ASCII digits: "12345678" passes,
		// "1234567" fails. A null num throws from matcher().
		String check = "[0-9]{8}"; 
		Pattern regex =Pattern.compile(check); 
		Matcher matcher =regex.matcher(num); 
		return matcher.matches(); 
	}

	/**
	 * 将逗号分隔的字符串改为以 / 分隔
	 * @param modelText
	 * @return
	 */
	public static String addBeveledLine(String modelText) {
		String toStr="";
		if(modelText!=null && modelText.length()>0){
			// split drops trailing empty pieces, so "a,b," gives "a/b". ",," gives an empty array
			// and returns "", which the length check keeps from reaching substring.
			String[] arrs = modelText.split(",");
			if(arrs!=null && arrs.length>0){
				for (int i =0;i<arrs.length;i++) {
					toStr += arrs[i]+"/";
				}
				toStr = toStr.substring(0, toStr.length()-1);
			}
		}
		
		return toStr;
	}
	
	/**
	 * long类型 转 字符串类型
	 * @return
	 */
	public static String dateToStr(long date) {
		// Formats epoch milliseconds in the default time zone, with Chinese year/month/day markers
		// after each field.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		Date d = new Date(date);
		return sdf.format(d);
	}

	public static String flagStrNull(String str) {
		return str == null ? "" : str.trim();
	}

}
