package com.tencent.assistant.util;

import com.tencent.assistant.protocol.environment.Environment2;

/**
 * Server-calibrated time, and the null-safe conversions applied to values before they are put in
 * protocol structs.
 */
public class TimeCalibrator {

    /** A local time moved by the offset to the server clock (learnt from response heads). */
    public static long calibrate(long localTime) {
        return localTime + Environment2.getInstance().getSvrTimeDiff();
    }

    public static String sanitize(String value) {
        return value == null ? "" : value.trim();
    }

    public static int sanitize(Integer value) {
        return value == null ? 0 : value.intValue();
    }

    public static String sanitizeValue(String value) {
        return value == null ? "" : value;
    }

    public static int fromInteger(int value) {
        return value;
    }

    public static String fromString(String value) {
        return value == null ? "" : value;
    }
}
