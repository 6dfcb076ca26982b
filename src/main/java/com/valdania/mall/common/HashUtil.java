package com.valdania.mall.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests, as lower-case hex, of text in a given charset: the parts of the login sign. */
public class HashUtil {

    public static String digest(String text, String charsetName) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(charsetName));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
