package com.obrilor.video.util;

import java.util.Random;

/**
 * 字符串工具
 */
public class FSString {
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    /**
     * Never returns null: a null string becomes "", so it can be logged or joined safely.
     */
    public static String wrap(String str) {
        return str == null ? "" : str;
    }

    /**
     * A string of length random lower-case letters and digits; 0 or less gives "".
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }
}
