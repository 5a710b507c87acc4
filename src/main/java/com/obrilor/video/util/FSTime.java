package com.obrilor.video.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * 时间工具
 */
public class FSTime {

    /**
     * Formats a play position or duration given in milliseconds as HH:mm:ss. Negative values
     * count as 0.
     */
    public static String getFormatTimeStr(long millis) {
        long totalSeconds = millis > 0 ? millis / 1000 : 0;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * The current year, for example "2026".
     */
    public static String getCurrentYearString() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }
}
