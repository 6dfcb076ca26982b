package com.valdania.mall.common;

import android.content.Context;
import android.provider.Settings;

/** The device id sent to the server as "IMEI": Android's id of this device for this app. */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
