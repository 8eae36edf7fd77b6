/*
 * Hashes text, encoded as UTF-8, with SHA-1 and returns the digest as lowercase hex, or null for
 * null text.
 */
package com.tortabex.poonkle.android.sdk.push;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShaEncryptor {

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        if (text == null) {
            return null;
        }
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xff stops negative bytes from sign-extending, so byte -1 gives ff and
            // the 20-byte digest gives 40 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

}
