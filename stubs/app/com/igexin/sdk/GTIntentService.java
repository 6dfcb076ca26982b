package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for the push SDK's intent service: the base of the app's own, which gets each pushed message. */
public abstract class GTIntentService extends Service {

    public abstract void onReceiveMessageData(Context context, String payload);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onReceiveMessageData(this, intent.getStringExtra(PushManager.EXTRA_PAYLOAD));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
