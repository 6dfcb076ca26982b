package com.valdania.mall.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** The middle step of the login sign: Base64 of the text's UTF-8 bytes. */
public class SignHelper {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
