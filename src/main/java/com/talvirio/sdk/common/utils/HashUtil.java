/*
 * Both helpers encode the input as UTF-8 first.
 */
package com.talvirio.sdk.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Ids made from strings: an MD5 hex digest (ad ids), and a URL-safe Base64 encoding.
 */
public class HashUtil {

    public static String hash(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // %02x pads to two digits and prints each byte as unsigned, so -1 gives "ff" and
                // the digest is 32 hex characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is missing, this falls back to the decimal String.hashCode, which is not a
            // 32-character hex id.
            return String.valueOf(value.hashCode());
        }
    }

    public static String encode(String value) {
        // URL_SAFE uses '-' and '_' in place of '+' and '/'. NO_WRAP adds no line breaks, and '='
        // padding stays.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
