/*
 * Wraps Android's runtime permissions for WebViewActivity. It checks that all given permissions
 * are held and requests them, either directly or after a rationale dialog. It then sorts the
 * system's answer into granted and refused lists, which go to the activity's onPermissionsGranted
 * and showPermissionRationale.
 */
package com.valdania.mall.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valdania.mall.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions: checks, requests (with a rationale first when asked) and their answers. */
public class PermissionUtil {

    /**
     * True only when every permission is granted; an empty list gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // The answer comes back asynchronously through the activity's onRequestPermissionsResult,
        // carrying this requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPermissionsWithRationale(final int requestCode, final Activity activity,
            final String[] permissions, String rationale) {
        // The dialog cannot be cancelled, so its single button is the only way out, and that
        // button always leads to the system request.
        new AlertDialog.Builder(activity).setMessage(rationale)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestPermissions(activity, requestCode, permissions);
                    }
                })
                .setCancelable(false).show();
    }

    /** True when one of them was refused with "don't ask again": only the settings can grant it now. */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            // Android returns false both after a "don't ask again" refusal and for a permission
            // never asked, so this is only meaningful right after a refusal.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /** Hands the granted permissions and the refused ones to the activity's two callbacks. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
            WebViewActivity activity) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is read index by index alongside permissions. An empty answer, such as from
        // an interrupted request, reaches neither callback.
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (!granted.isEmpty()) {
            // The third argument tells the activity whether everything was granted. With a mixed
            // answer both callbacks run, the granted one first.
            activity.onPermissionsGranted(requestCode, granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            activity.showPermissionRationale(requestCode, denied);
        }
    }
}
