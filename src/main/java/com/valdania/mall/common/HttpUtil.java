package com.valdania.mall.common;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Calls to the shop server: a JSON body posted asynchronously, answered on OkHttp's thread. */
public class HttpUtil {
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    public static final OkHttpClient client = new OkHttpClient();

    public static void post(String url, String json, Callback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
        client.newCall(request).enqueue(callback);
    }
}
