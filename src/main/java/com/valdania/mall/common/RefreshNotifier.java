package com.valdania.mall.common;

import android.content.Context;
import android.os.Vibrator;

/** Lets the user feel that a pull to refresh has finished: a short vibration per signal. */
public class RefreshNotifier {
    private static Vibrator vibrator;

    public static void init(Context context) {
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void signal(int times) {
        vibrator.vibrate(80L * times);
    }
}
