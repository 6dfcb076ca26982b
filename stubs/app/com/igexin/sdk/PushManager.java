package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the push SDK's PushManager (the SDK is not served). It starts the app's push service,
 * gives this install a client id, and hands a pushed message to the registered intent service, as
 * the push server would through the SDK.
 */
public class PushManager {
    public static final String EXTRA_PAYLOAD = "payload";
    private static final PushManager INSTANCE = new PushManager();

    private String clientId;
    private Class<?> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushService) {
        context.startService(new Intent(context, pushService));
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public void registerPushIntentService(Context context, Class<?> service) {
        intentService = service;
    }

    public String getClientid(Context context) {
        return clientId;
    }

    /** What the push server does: delivers a message's payload to the app. */
    public void push(Context context, String payload) {
        context.startService(new Intent(context, intentService).putExtra(EXTRA_PAYLOAD, payload));
    }
}
