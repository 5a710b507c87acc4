package com.obrilor.video.util;

import android.text.TextUtils;

/**
 * 显示格式
 */
public class FSDataFormat {
    /**
     * Episode numbers above this are dates (variety shows) and are shown as they are.
     */
    private static final long MAX_EPISODE_NUMBER = 10000;

    /**
     * A rate in bytes per second: below 1000 as "B/s", otherwise whole "KB/s" (1000 per KB,
     * truncated). 0 or less gives "0KB/s".
     */
    public static String getFormatRate(int rate) {
        if (rate > 0 && rate < 1000) {
            return rate + "B/s";
        }
        return (rate > 0 ? rate / 1000 : 0) + "KB/s";
    }

    /**
     * The name shown for an episode of a media: "name 第3集" for a plain episode number,
     * "name 20161231 title" for a date-like number, "name title" without a number.
     */
    public static String getMediaDispName(String mediaName, String episodeNum, String episodeName) {
        String name = mediaName == null ? "" : mediaName;
        String title = episodeName == null ? "" : episodeName.trim();
        if (title.equals(name)) {
            title = "";
        }
        if (!TextUtils.isEmpty(episodeNum) && TextUtils.isDigitsOnly(episodeNum)
                && episodeNum.length() < 10 && Long.parseLong(episodeNum) <= MAX_EPISODE_NUMBER) {
            return name + " 第" + Long.parseLong(episodeNum) + "集";
        }
        StringBuilder sb = new StringBuilder(name);
        if (!TextUtils.isEmpty(episodeNum) && !title.contains(episodeNum)) {
            sb.append(' ').append(episodeNum);
        }
        if (!TextUtils.isEmpty(title)) {
            sb.append(' ').append(title);
        }
        return sb.toString();
    }
}
