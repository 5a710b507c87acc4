/*
 * Converts JCE protocol structs to and from byte arrays. Null input gives null output, and any
 * decode failure is logged as an error and gives null.
 */
package com.tencent.assistant.util;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;

public class JceUtils {
    /** Decodes bytes written by JceStruct.toByteArray into a new struct; null when they don't fit. */
    public static JceStruct deserialize(byte[] data, Class<? extends JceStruct> type) {
        if (data == null || type == null) {
            return null;
        }
        try {
            // newInstance needs an accessible no-argument constructor. Without one, the exception
            // lands in the catch below and the method returns null.
            JceStruct struct = type.newInstance();
            struct.readFrom(new JceInputStream(data));
            return struct;
        } catch (Exception e) {
            Logger.e("JceUtils", "deserialize " + type.getSimpleName() + ": " + e);
            return null;
        }
    }

    public static byte[] serialize(JceStruct struct) {
        return struct == null ? null : struct.toByteArray();
    }
}
