/*
 * Hashes a string with a named message digest and renders the result as lowercase hexadecimal, two
 * characters per byte. The string is encoded with the platform default charset before hashing, and
 * a null input returns null without hashing.
 */
package com.tencent.assistant.oem.superapp.utils;

import java.security.MessageDigest;

public class HexDigestUtils {
	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    /** 
     * 计算MessageDigest摘要值,返回十六进制字串
     * <p>摘要算法由algorithmName指定
     * @param algorithmName 摘要算法名称
     * @param data 需要计算摘要的字符串
     * @return 得到MessageDigest摘要值，返回十六进制字串；data为null时返回null
     */
    public static String digestHex(String algorithmName, String data) {
        if (data == null) {
            return null;
        }
        try {
            MessageDigest c = MessageDigest.getInstance(algorithmName);
            c.update(data.getBytes());
            return toHex(c.digest());
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm name, is rethrown unchecked, so callers
            // get a RuntimeException instead of null.
            throw new RuntimeException(e);
        }
    }


    /**
     * 转换数据成16进制字符串
     * @param BaseNStr 字节数组
     * @return 小写十六进制字符串
     */
	private static String toHex(byte[] BaseNStr) {
        char[] buf = new char[BaseNStr.length * 2];
        int n = 0;
        for (int i = 0, length = BaseNStr.length; i < length; i++) {
            byte b = BaseNStr[i];
            // High nibble first; the mask after the shift keeps a negative byte inside 0 to 15, so
            // 0xAB writes 'a' then 'b'.
            buf[n++] = HEX_DIGITS[b >>> 4 & 0xf];
            buf[n++] = HEX_DIGITS[b & 0xf];
        }

        return new String(buf);
    }


}
