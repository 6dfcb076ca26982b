package com.netease.nim.uikit.common.util.sys;

/** Stand-in for the IM module's time helper. */
public class TimeUtil {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
