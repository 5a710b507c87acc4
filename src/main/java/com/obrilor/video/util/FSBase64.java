package com.obrilor.video.util;

import android.util.Base64;

/**
 * Base64编码
 */
public class FSBase64 {

    /**
     * Standard Base64 without line breaks.
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
