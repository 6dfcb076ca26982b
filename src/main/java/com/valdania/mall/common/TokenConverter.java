package com.valdania.mall.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Turns the stored login token into the form sent to the server: URL-safe Base64 without padding. */
public class TokenConverter {

    public String convert(String token) {
        return Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
