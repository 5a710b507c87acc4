/*
 * Stand-in for the JCE (TAF) codec library (see JceStruct): field comparison for the structs'
 * equals (numbers by value, byte arrays by content, the rest by equals).
 */
package com.qq.taf.jce;

import java.util.Arrays;

public final class JceUtil {
    private JceUtil() {
    }

    public static boolean equals(Object a, Object b) {
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a == null ? b == null : a.equals(b);
    }
}
