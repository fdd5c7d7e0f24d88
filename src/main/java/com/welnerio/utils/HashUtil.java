/*
 * Turns text into the lowercase hex MD5 of its UTF-8 bytes, 32 characters for the 16-byte digest.
 */
package com.welnerio.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，用于司机与安装标识
 */
public final class HashUtil {

    /**
     * @return the lowercase hex MD5 digest of the UTF-8 text
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a byte such as -1 print as ff, not as a sign-extended
                // value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
