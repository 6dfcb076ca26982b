/*
 * Switches the status bar between a transparent bar drawn over the page and the normal layout
 * under a solid colour.
 */
package com.valdania.mall.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/** The status bar: see-through over the page (immersive), or a solid colour above it. */
public class StatusBarUtil {

    public static void setImmersive(Activity activity, boolean immersive) {
        Window window = activity.getWindow();
        if (immersive) {
            // LAYOUT_FULLSCREEN lays content out beneath the status bar; LAYOUT_STABLE keeps the
            // insets fixed as system bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static void setColor(Activity activity, int color) {
        // Clears the immersive layout flags first, so the page starts below the now-coloured bar.
        setImmersive(activity, false);
        activity.getWindow().setStatusBarColor(color);
    }
}
