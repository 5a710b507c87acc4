/*
 * Stand-in for the string helper of the device-id SDK (not to be had here): only the check the app
 * calls.
 */
package com.ta.utdid2.android.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
