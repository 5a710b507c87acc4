package com.obrilor.fslua;

import android.util.Base64;

import com.obrilor.video.logger.FSLogcat;

public class EncryptUtils_3_0 {
    /**
     * Length of _secret_key. The word loop stops at 124 so a 4-byte read never runs past it.
     */
    private static final int KEY_LEN1 = 128;
    // Placeholder: the 128-byte key table is to be filled in here.
    private static final char[] _secret_key = new char[KEY_LEN1];
    private static final String TAG = "EncryptUtils_3_0";

    /**
     * key_index selects the starting table offset key_index*8, and version is folded into the mask
     * applied to whole words.
     */
    public static String decrypt(int key_index, int version,
            String param) {
        byte[] decoded = Base64.decode(param, Base64.DEFAULT);
        try {
            char[] key = convertByteToUnsigned(decoded);
            xxcrypt(key_index, version, key);
            return new String(key);
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
            return null;
        }
    }

    private static char[] convertByteToUnsigned(byte[] param) {
        char[] out = new char[param.length];
        for (int i = 0; i < param.length; i++) {
            out[i] = (char) (param[i] & 255);
        }
        return out;
    }

    // XORs whole 4-byte words with the key table mixed with the random value,
    // then the remaining bytes with the key table alone; key positions wrap to 0.
    private static void xxcrypt(int index, int n_version, char[] bytes) {
        // Starting offset into the table; for example, index 2 starts at 16.
        int key = index << 3;
        // Repeats version in both 16-bit halves; for example, 1 gives 0x00010001.
        int xor_key = (n_version << 16) | n_version;
        int key_index = key;
        int i = 0;
        // Rounds the length down to a multiple of 4; for example, 10 gives 8, leaving 2 tail
        // bytes.
        int pkt_len = bytes.length & -4;
        int len = bytes.length;
        while (i < pkt_len) {
            for (; key_index < 124 && i < pkt_len; key_index += 4, i += 4) {
                // Assembles four data bytes little-endian, with bytes[i] as the lowest byte, and
                // the key word below is read the same way.
                int l = (bytes[i + 3] << 24) | (bytes[i + 2] << 16)
                        | (bytes[i + 1] << 8) | bytes[i];
                int r = (_secret_key[key_index + 3] << 24)
                        | (_secret_key[key_index + 2] << 16)
                        | (_secret_key[key_index + 1] << 8)
                        | _secret_key[key_index];
                int r2 = r ^ xor_key;
                int l2 = l ^ r2;
                bytes[i + 3] = (char) ((l2 >> 24) & 255);
                bytes[i + 2] = (char) ((l2 >> 16) & 255);
                bytes[i + 1] = (char) ((l2 >> 8) & 255);
                bytes[i + 0] = (char) (l2 & 255);
            }
            key_index = 0;
        }
        if (pkt_len < len) {
            // Tail bytes continue at the starting offset plus pkt_len; for example, key 16 and
            // pkt_len 8 start at 24. An offset of 128 or more skips straight to the wrap.
            key_index = key + pkt_len;
            while (i < len) {
                for (; key_index < 128 && i < len; key_index++, i++) {
                    bytes[i] = (char) (bytes[i] ^ _secret_key[key_index]);
                }
                key_index = 0;
            }
        }
    }
}
