package com.valdania.mall.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.valdania.mall.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.Random;

/**
 * The device's part of a start: Android's launcher and screen, under Robolectric. It starts
 * WebViewActivity as the launcher does (with -Dlaunch.data=URI, as a link, shortcut or push click
 * does; with -Dlaunch.token=TOKEN, logged in), against the stub server, runs the main looper until
 * the splash ad has ended, prints what the app did and saves PNGs of the window (target/launch-ad.png
 * while the ad shows, target/launch.png at the end).
 *   mvn -q test -Dtest=Launch [-Dlaunch.data=URI] [-Dlaunch.token=TOKEN]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Launch.PrintingWebView.class)
public class Launch {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.get();
        server.setAd(server.url + "/app-mall/page/ad.html", 3);
        Application app = RuntimeEnvironment.getApplication();
        // a device has its id for the app (ANDROID_ID, 64 random bits) from its first start
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new Random().nextLong()));
        String token = System.getProperty("launch.token", "");
        if (!token.isEmpty()) {
            app.getSharedPreferences("wxlog", 0).edit().putString("islogin", "2").putString("token", token).commit();
        }
        Intent intent = Intent.makeMainActivity(new ComponentName(app, WebViewActivity.class));
        String data = System.getProperty("launch.data", "");
        if (!data.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        }
        System.out.println("launch " + intent);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        String countDown = "";
        int toasts = 0;
        int dialogs = 0;
        // Unlike on a device, time passes only when this loop idles the main looper. Each step
        // moves the emulated clock 100 ms after 20 ms of real sleep, so the 300-step cap gives the
        // ad at most 30 s of app time to end.
        for (int step = 0; step < 300 && activity.adImageView.getVisibility() == View.VISIBLE; step++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity.countDownView.getVisibility() == View.VISIBLE
                    && !countDown.equals(activity.countDownView.getText().toString())) {
                if (countDown.isEmpty()) {
                    saveWindow(activity, "target/launch-ad.png");
                }
                countDown = activity.countDownView.getText().toString();
                System.out.println("splash ad count-down: " + countDown);
            }
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("started activity " + started.getComponent() + " " + started.getExtras());
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
                Dialog dialog = ShadowDialog.getShownDialogs().get(dialogs);
                if (dialog instanceof AlertDialog) {
                    System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
                            + shadowOf((AlertDialog) dialog).getMessage());
                }
            }
        }
        System.out.println("splash ad ended: " + (activity.adImageView.getVisibility() == View.GONE));

        saveWindow(activity, "target/launch.png");
    }

    /**
     * A device draws its window by itself. Here the decor view is measured, laid out and drawn
     * into an ARGB bitmap by hand, at the size it already has.
     */
    private static void saveWindow(WebViewActivity activity, String path) throws Exception {
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved to " + png.getAbsolutePath());
    }

    /** The WebView of this device: it prints each URL that it is asked to load, with its headers. */
    @Implements(WebView.class)
    public static class PrintingWebView extends ShadowWebView {

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The URL then goes to ShadowWebView, which records it instead of fetching and
            // rendering the page as a real WebView does.
            System.out.println("WebView loads " + url);
            super.loadUrl(url);
        }

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            System.out.println("WebView loads " + url + " with headers " + headers);
            super.loadUrl(url, headers);
        }
    }
}
