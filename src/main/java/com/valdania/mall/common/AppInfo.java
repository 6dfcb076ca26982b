/*
 * Reads this app's own PackageInfo from the package manager and returns its version name or
 * version code.
 */
package com.valdania.mall.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The app's version, as the manifest gives it. */
public class AppInfo {

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra package details. The app's own package is always installed,
            // so the checked NameNotFoundException is rethrown unchecked rather than declared by
            // every caller.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
