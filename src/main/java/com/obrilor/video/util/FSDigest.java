/*
 * Computes the MD5 of a file and the SHA-1 of a string, both as lower-case hex; each failure path
 * returns "" instead of throwing.
 */
package com.obrilor.video.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * 摘要工具，结果为小写十六进制字符串
 */
public class FSDigest {

    /**
     * MD5 of the file's bytes. A missing or unreadable file gives "", which matches no digest.
     */
    public static String md5(File file) {
        FileInputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop; each chunk of n bytes goes into
            // the digest, so a file of any size is hashed in 8 KB steps.
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * SHA-1 of the string's UTF-8 bytes.
     */
    public static String sha1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return toHex(md.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two hex digits, high nibble first; the & 0xf masks away sign
            // extension, so byte 0xA3 (negative in Java) gives "a" then "3".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
