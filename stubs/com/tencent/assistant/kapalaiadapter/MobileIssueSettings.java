/*
 * Stand-in for the phone-vendor adaptation library of the app-wall SDK: per-model settings. No
 * model here needs the dual-SIM IMEI path.
 */
package com.tencent.assistant.kapalaiadapter;

public final class MobileIssueSettings {
    public static boolean isSupportDualSimIMEI = false;

    private MobileIssueSettings() {
    }
}
