package com.tencent.assistant.util;

import java.io.File;

public class RootChecker {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su"};

    /** 1 when an su binary is found on the device, else 0. */
    public static int getRootFlag() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return 0;
    }
}
