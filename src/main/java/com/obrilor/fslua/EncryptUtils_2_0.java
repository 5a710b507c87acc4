/*
 * RSA helpers for sending request parameters and reading responses. setKeys must run first,
 * because it stores Base64 key strings in static fields shared by every caller. The encrypt path
 * parses PUB_KEY on each call and the decrypt path parses PRI_KEY on each call. encryptParamter
 * signs an entity with an MD5 value, serializes it to JSON and encrypts that JSON block by block
 * into Base64. Most failures are logged and turned into a null return.
 */
package com.obrilor.fslua;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.obrilor.video.entity.FSCrackEntity;
import com.obrilor.video.logger.FSLogcat;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncryptUtils_2_0 {
    private static final String TAG = "EncryptUtils";
    private static String PUB_KEY = null;
    private static String PRI_KEY = null;

    public static void setKeys(String pukey, String prikey) {
        PUB_KEY = pukey;
        PRI_KEY = prikey;
    }

    /**
     * Concatenates vid, url, site, os and uid in that order with no separator, so a null field
     * contributes the text "null". The MD5 hex of that string is stored into crack itself as K.
     * The entity is then serialized with a filter built from the name "uid" and encrypted. If the
     * hash is empty, the method returns null and crack is left unchanged.
     */
    public static String encryptParamter(FSCrackEntity crack) {
        String data = null;
        String k = crack.getVid() + crack.getUrl() + crack.getSite() + crack.getOs() + crack.getUid();
        String MD5k = getMD5(k);
        if (TextUtils.isEmpty(MD5k)) {
            FSLogcat.e("EncryptUtils", "get k md5 value failed");
        }
        else {
            crack.setK(MD5k);
            String crackJson = JSON.toJSONString(crack, new IgnoreNameFilter("uid"), new SerializerFeature[0]);
            data = encryptByPublicKey(crackJson);
        }
        return data;
    }

    /**
     * Hashes the bytes of content in the platform default charset and returns 32 lowercase hex
     * characters. It returns null only when MD5 is unavailable. A null content throws
     * NullPointerException instead.
     */
    public static String getMD5(String content) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(content.getBytes());
            byte[] digestData = digest.digest();
            StringBuilder Md5Hash = new StringBuilder();
            for (byte b : digestData) {
                // Masking with 255 makes negative bytes positive. For example, -1 gives "ff" and
                // 10 gives "a", which the loop below pads to "0a".
                String digestValue = Integer.toHexString(b & 255);
                while (digestValue.length() < 2) {
                    digestValue = "0" + digestValue;
                }
                Md5Hash.append(digestValue);
            }
            hash = Md5Hash.toString();
            return hash;
        } catch (NoSuchAlgorithmException ex) {
            FSLogcat.e("EncryptUtils", ex.getMessage());
            return hash;
        }
    }

    /**
     * Encrypts the UTF-8 bytes of data with RSA PKCS#1 v1.5 and returns Base64 text.
     * Base64.DEFAULT inserts line breaks. Because the whole body is inside catch Exception, a null
     * or unparsable PUB_KEY or a cipher error yields null.
     */
    public static String encryptByPublicKey(String data) {
        byte[] dencrptData = null;
        String encodeEndData = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            PublicKey publicKey = getPublicKeyFromString(PUB_KEY);
            if (publicKey != null) {
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                byte[] encodeData = data.getBytes("UTF-8");
                // RSA-1024 with PKCS#1 padding: at most 117 plain bytes per 128-byte block
                if (encodeData.length > 117) {
                    int len = encodeData.length;
                    // Block count is the length divided by 117, rounded up. For example, 300 bytes
                    // gives 2 with remainder 66, so 3 blocks holding 117, 117 and 66 bytes.
                    int snum = len / 117;
                    if (len % 117 != 0) {
                        snum++;
                    }
                    // Each block's ciphertext is copied to offset j*128, so 3 blocks fill 384
                    // bytes.
                    dencrptData = new byte[snum * 128];
                    int j = 0;
                    int len2 = 0;
                    while (len2 < len) {
                        int leftlen;
                        // Only the last block can be shorter than 117 bytes.
                        if (len2 + 117 > len) {
                            leftlen = len - len2;
                        }
                        else {
                            leftlen = 117;
                        }
                        byte[] mid = new byte[leftlen];
                        System.arraycopy(encodeData, len2, mid, 0, leftlen);
                        byte[] tmp = cipher.doFinal(mid);
                        System.arraycopy(tmp, 0, dencrptData, j * 128, tmp.length);
                        len2 += leftlen;
                        j++;
                    }
                }
                else {
                    // Input of up to 117 bytes is encrypted in a single doFinal call.
                    dencrptData = cipher.doFinal(encodeData);
                }
                encodeEndData = Base64.encodeToString(dencrptData, Base64.DEFAULT);
            }
            return encodeEndData;
        } catch (Exception ex) {
            FSLogcat.e("EncryptUtils", ex.getMessage());
            return encodeEndData;
        }
    }

    /**
     * Parses a Base64 X.509 SubjectPublicKeyInfo as an RSA key. An invalid spec is logged and
     * gives null. A Base64 error is not caught here and reaches the caller's handler.
     */
    private static PublicKey getPublicKeyFromString(String pukey) {
        byte[] keyBuf = Base64.decode(pukey, Base64.DEFAULT);
        if (keyBuf == null) {
            return null;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBuf);
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
            return publicKey;
        } catch (NoSuchAlgorithmException ex) {
            FSLogcat.e("EncryptUtils", ex.getMessage());
            return null;
        } catch (InvalidKeySpecException ex) {
            FSLogcat.e("EncryptUtils", ex.getMessage());
            return null;
        }
    }

    /**
     * Reverses encryptByPublicKey: Base64-decodes, decrypts each 128-byte block, joins the
     * plaintexts and decodes them as UTF-8. For example, 384 bytes are handled as 3 blocks. Base64
     * decoding and key parsing run before the try, so an unchecked exception from them is not
     * turned into null by the catches below.
     */
    public static String decrypytData(String data) {
        byte[] encodeData = Base64.decode(data, Base64.DEFAULT);
        PrivateKey privateKey = getPrivateKeyFromString(PRI_KEY);
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] dencrypt = encodeData;
            // Input of at most 128 bytes is a single block and is decrypted in one call.
            if (encodeData.length > 128) {
                ArrayList<Byte> storage;
                int len = encodeData.length;
                int snum = len / 128;
                if (len % 128 != 0) {
                    snum++;
                }
                int j = 0;
                int len2 = 0;
                storage = new ArrayList<>();
                while (len2 < len) {
                    int leftlen;
                    if (len2 + 128 > len) {
                        leftlen = len - len2;
                    }
                    else {
                        leftlen = 128;
                    }
                    byte[] mid = new byte[leftlen];
                    System.arraycopy(encodeData, len2, mid, 0, leftlen);
                    byte[] tmp = cipher.doFinal(mid);
                    // Each block's plaintext length can vary, so bytes are collected in a list and
                    // only sized into an array once all blocks are done.
                    byte[] midtmp = new byte[tmp.length];
                    System.arraycopy(tmp, 0, midtmp, 0, tmp.length);
                    for (int i = 0; i < midtmp.length; i++) {
                        storage.add(Byte.valueOf(midtmp[i]));
                    }
                    len2 += leftlen;
                    j++;
                }
                dencrypt = new byte[storage.size()];
                for (int i = 0; i < storage.size(); i++) {
                    dencrypt[i] = storage.get(i).byteValue();
                }
            } else {
                dencrypt = cipher.doFinal(encodeData);
            }
            return new String(dencrypt, "UTF-8");
        } catch (InvalidKeyException ex) {
            FSLogcat.e("EncryptUtils", ex.getMessage());
            return null;
        } catch (NoSuchAlgorithmException ex) {
            FSLogcat.e("EncryptUtils", ex.getMessage());
            return null;
        } catch (NoSuchPaddingException ex) {
            FSLogcat.e("EncryptUtils", ex.getMessage());
            return null;
        } catch (BadPaddingException ex) {
            FSLogcat.e("EncryptUtils", ex.getMessage());
            return null;
        } catch (IllegalBlockSizeException ex) {
            FSLogcat.e("EncryptUtils", ex.getMessage());
            return null;
        } catch (UnsupportedEncodingException ex) {
            FSLogcat.e("EncryptUtils", ex.getMessage());
            return null;
        }
    }

    /**
     * Parses a Base64 PKCS#8 key through the "BC" provider. A missing algorithm, provider or a bad
     * spec is logged and leaves the result null.
     */
    private static PrivateKey getPrivateKeyFromString(String prikey) {
        PrivateKey privateKey = null;
        byte[] keyBuf = Base64.decode(prikey, Base64.DEFAULT);
        if (keyBuf != null) {
            try {
                KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
                PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBuf);
                privateKey = keyFactory.generatePrivate(keySpec);
            } catch (NoSuchAlgorithmException ex) {
                FSLogcat.e("EncryptUtils", ex.getMessage());
            } catch (InvalidKeySpecException ex) {
                FSLogcat.e("EncryptUtils", ex.getMessage());
            } catch (NoSuchProviderException ex) {
                FSLogcat.e("EncryptUtils", ex.getMessage());
            }
        }
        return privateKey;
    }
}
