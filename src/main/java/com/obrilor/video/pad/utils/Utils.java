/*
 * Static helpers. They cover a shortened MD5 hex string, prefixing a string cut to a byte budget,
 * and decoding a Base64 payload with a 2x2 byte matrix whose four entries come from an
 * eight-hex-digit header. They also check a JSON "encrypt" flag and validate mail, QQ and phone
 * numbers with regexes. The methods share no state.
 */
package com.obrilor.video.pad.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {

	public final static String CLIENT = "aphone";

	/**
	 * Returns the middle 16 of the 32 hex digits (characters 8 to 23) in uppercase. Returns null
	 * if MD5 or UTF-8 is unavailable; a null str throws.
	 */
	public static String getMD5Str(String str) {
		String md5StrBuff = null;

		MessageDigest messageDigest = null;

		StringBuffer md5StrBuffer = new StringBuffer();
		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {

			return md5StrBuff;
		} catch (UnsupportedEncodingException e) {
			return md5StrBuff;
		}

		byte[] byteArray = messageDigest.digest();

		try {
			for (int i = 0; i < byteArray.length; i++) {
				// A byte below 0x10 gives a single hex digit, e.g. 0x0a gives "a", so it is padded
				// to "0a". This keeps the string at 32 characters, which substring(8, 24) relies
				// on.
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
					md5StrBuffer.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
				} else {
					md5StrBuffer.append(Integer.toHexString(0xFF & byteArray[i]));
				}
			}
		} catch (Exception e) {
			// keep the digits collected so far
		}

		md5StrBuff = md5StrBuffer.substring(8, 24).toString().toUpperCase();

		return md5StrBuff;
	}
	
	/**
	 * Copies characters until their summed byte length reaches count, then puts subfix in front
	 * only when the budget was reached. Example with count 4 and "ab中文" in UTF-8: a(1), b(2), 中(5)
	 * stop the loop, reInt 5 equals count+1, and the result is subfix + "ab中". "ab" alone reaches
	 * only 2 and is returned with no prefix.
	 */
	public static String substringAndAddPrefix(String source, int count, String subfix) {
		if (source == null)
			return "";
		char[] tempChar = source.toCharArray();
		int reInt = 0;
		String reStr = "";
		for (int kk = 0; kk < tempChar.length; kk++) {
			if (count <= reInt)
				break;
			String s1 = String.valueOf(tempChar[kk]);
			// Uses the platform default charset, which is UTF-8 on Android, so one char may count
			// as several bytes.
			byte[] b = s1.getBytes();
			reInt += b.length;
			reStr += tempChar[kk];
		}
		if (count == reInt || count == reInt-1)
			reStr = subfix + reStr;
		return reStr;
	}

	/**
	 * data must have at least 8 characters, because the split happens outside the try and a
	 * shorter string throws. Returns null for empty input and "" if Base64 or hex parsing fails.
	 */
	@SuppressLint("NewApi")
	public synchronized static String dataDecrypt(String data) {

		if (TextUtils.isEmpty(data))
			return null;

		String indexStr = data.substring(0, 8);
		String source = data.substring(8);

		String temp = "";

		try {

			byte[] convertDecodeByte = Base64.decode(source, 0);

			// Each two-digit hex field yields a value from 0 to 255 and becomes one matrix entry,
			// in row order.
			String str_1 = indexStr.substring(0, 2);
			String str_2 = indexStr.substring(2, 4);
			String str_3 = indexStr.substring(4, 6);
			String str_4 = indexStr.substring(6, 8);

			int str_i1 = Integer.parseInt(str_1, 16);
			int str_i2 = Integer.parseInt(str_2, 16);
			int str_i3 = Integer.parseInt(str_3, 16);
			int str_i4 = Integer.parseInt(str_4, 16);

			int[][] keyArray = { { str_i1, str_i2 }, { str_i3, str_i4 } };
			byte[] chipherArray = new byte[convertDecodeByte.length];

			doDecrypt(convertDecodeByte, convertDecodeByte.length, keyArray, chipherArray, chipherArray.length);

			temp = new String(chipherArray);

		} catch (Exception e) {

		}

		return temp;
	}

	/**
	 * Transforms byte pairs: y1 = k00*x1 + k10*x2 and y2 = k01*x1 + k11*x2, each mod 256. With key
	 * {{1,2},{3,4}} and the pair (10,20), y1 = 10+60 = 70 and y2 = 20+80 = 100. Terms reach at
	 * most 2*255*255 = 130050, so int cannot overflow and the results stay non-negative. An odd
	 * trailing byte is copied unchanged.
	 */
	public synchronized static int doDecrypt(byte[] source, int srcLen, int[][] keyArray, byte[] chipherArray,
			int cipherLen) {
		int len1 = srcLen;
		int i = 0;
		if (srcLen % 2 == 1) {
			len1 -= 1;
		}

		for (i = 0; i < len1; i += 2) {
			int x1 = source[i + 0] & 0xFF;
			int x2 = source[i + 1] & 0xFF;

			int y1 = keyArray[0][0] * x1 + keyArray[1][0] * x2;
			int y2 = keyArray[0][1] * x1 + keyArray[1][1] * x2;

			chipherArray[i + 0] = (byte) (y1 % 256);
			chipherArray[i + 1] = (byte) (y2 % 256);
		}
		if (srcLen % 2 == 1) {
			chipherArray[srcLen - 1] = source[srcLen - 1];
		}

		return srcLen;
	}
	
	/**
	 * 功能:内容是否已加密
	 */
	public static boolean isNeedDecrypt(JSONObject mContent) {
		// True only when "encrypt" is exactly "1". optString gives "" for a missing key, and a
		// null object ends in the catch, which returns false.
		try {
			String encrypt = mContent.optString("encrypt");
			if(!TextUtils.isEmpty(encrypt) && "1".equals(encrypt)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 功能:正则表达式验证邮箱地址
	 */
	public static boolean isMailAddress(String str) {
		try {
			// Needs dot-separated runs of letters, digits, '_' or '-' on both sides of '@', with
			// at least one dot in the domain. A null str throws inside the try, so the result is
			// false.
			String parttern = "^([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)*@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$";
			Pattern p = Pattern.compile(parttern);
			Matcher m = p.matcher(str);
			return m.matches();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 功能:只能是由5-10位数字组成的qq号码
	 */
	public static boolean isQQNumber(String str) {
		try {
			// First digit 1 to 9, followed by 4 to 9 more digits, so 5 to 10 digits in all.
			String parttern = "^([1-9])\\d{4,9}$";
			Pattern p = Pattern.compile(parttern);
			Matcher m = p.matcher(str);
			return m.matches();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 功能:正则表达式验证手机号码
	 */
	public static boolean isPhoneNumber(String str) {
		try {
			// Exactly 11 digits beginning with 13, 15 or 18.
			String parttern = "^((13[\\d])|(15[\\d])|(18[\\d]))\\d{8}$";
			Pattern p = Pattern.compile(parttern);
			Matcher m = p.matcher(str);
			return m.matches();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
