/*
 * Exercises WebViewActivity's device features: scanning through CaptureActivity, both SIM slots'
 * IMEIs, location with its grant, rationale and settings paths, the file chooser and the secure
 * window flag. Each test calls the activity's method, answers the permission prompt through
 * userAnswers, then checks the javascript: URL loaded into the page or the dialog shown.
 */
package com.valdania.mall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.valdania.mall.common.LocationUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/** Scan, device id, location and its permission, file upload. */
public class DeviceServicesTest extends AppTest {
    /**
     * Both location permissions; the refusal test switches the rationale flag on each.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Android asks the user, who answers the same for each permission asked. */
    private void userAnswers(WebViewActivity activity, int expectedRequestCode, int answer) {
        // Asserting the request code ties the prompt to the feature under test.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(expectedRequestCode, request.requestCode);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, answer);
        // Granting in the shadow app as well makes later checkSelfPermission calls agree with the
        // answer; a denial leaves the permissions unheld.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // The result goes straight to the activity, as Android delivers it, and idling runs
        // whatever the handler posts.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanAsksForTheCameraAndHandsTheScannedTextToThePage() {
        WebViewActivity activity = launch();
        activity.scanCode();
        // The camera request uses code 95; once it is granted, the scanner is started for a
        // result.
        userAnswers(activity, 95, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(new ComponentName(app, CaptureActivity.class), scan.intent.getComponent());

        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The quotes test escaping: inside the JS string each " becomes \", so 6901234567892 "A"
        // arrives as "6901234567892 \"A\"".
        camera.onDecoded("6901234567892 \"A\"");
        // Robolectric does not route activity results, so the scanner's result code and intent are
        // handed back by hand.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("javascript:scanCodeCallBlack(\"6901234567892 \\\"A\\\"\")", loadedUrl());
    }

    @Test
    public void deviceIdAsksForThePhoneAndGivesBothSlotsToThePage() {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setImei(0, "861234567890001");
        shadowOf(telephony).setImei(1, "861234567890002");
        WebViewActivity activity = launch();
        activity.getImei();
        // The phone-state request uses code 123456789; the slot-1 IMEI is also stored as "imei2".
        userAnswers(activity, 123456789, PackageManager.PERMISSION_GRANTED);
        assertEquals("javascript:imei('861234567890001','861234567890002','1.0')", loadedUrl());
        assertEquals("861234567890002", prefs().getString("imei2", ""));
    }

    @Test
    public void grantedLocationGivesThePlaceToThePageOnce() throws Exception {
        WebViewActivity activity = launch();
        activity.reposition();
        userAnswers(activity, 12, PackageManager.PERMISSION_GRANTED);
        assertEquals("javascript:position()", loadedUrl());

        // A first lookup makes LocationUtil create its lazy geocoder, so reflection can reach the
        // static field and give its shadow a fixed answer.
        LocationUtil.getAddress(app, 0, 0);
        Field geocoder = LocationUtil.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "人民路1号");
        address.setLocality("杭州市");
        address.setSubLocality("西湖区");
        shadowOf((Geocoder) geocoder.get(null)).setFromLocation(List.of(address));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.15);
        // The simulated GPS fix reaches the activity's listener. positionCity gets longitude,
        // latitude, then address line, sub-locality and locality: 120.15, 30.25, 人民路1号, 西湖区, 杭州市.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:positionCity('120.15','30.25',\"人民路1号\",\"西湖区\",\"杭州市\",'yes')", loadedUrl());

        webView().loadUrl("about:blank");
        // After the page is blanked, a second fix loads nothing, which proves the place is handed
        // over only once.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", loadedUrl());
    }

    @Test
    public void refusedLocationAsksAgainWithTheRationaleThenPointsToTheSettings() {
        WebViewActivity activity = launch();
        shadowOf(Looper.getMainLooper()).idle();
        for (String permission : LOCATION) {
            // With the rationale flag true the refusal is not permanent, so the activity shows its
            // explanatory dialog, whose OK repeats the request.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.reposition();
        userAnswers(activity, 12, PackageManager.PERMISSION_DENIED);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("定位后可以精准找到附近的市场哦，不要再拒绝了好不好(*＾-＾*)", shadowOf(rationale).getMessage());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (String permission : LOCATION) {
            // False now stands for "don't ask again": somePermissionPermanentlyDenied returns true
            // and the activity's dialog leads to the app's settings.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        userAnswers(activity, 12, PackageManager.PERMISSION_DENIED);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("定位后可找到距离您最近的市场哦,请授权或切换城市", shadowOf(settings).getMessage());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings intent names this app with a package: URI.
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void chosenFilesReachThePageCallback() {
        WebViewActivity activity = launch();
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        Uri photo = Uri.parse("content://media/external/images/1");
        Uri other = Uri.parse("content://media/external/images/2");

        // The file chooser is driven directly, with a callback that stores the chosen URIs; its
        // result comes back under request code 10000.
        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), chosen::set, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, chooser.requestCode);
        // A single pick arrives in getData and is passed on as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen.get());

        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), chosen::set, null);
        Intent two = new Intent();
        // Multiple picks arrive as ClipData items, and their URIs are passed on in order.
        two.setClipData(new ClipData("images", new String[]{"image/*"}, new ClipData.Item(photo)));
        two.getClipData().addItem(new ClipData.Item(other));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, two);
        assertArrayEquals(new Uri[]{photo, other}, chosen.get());

        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), chosen::set, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancel hands null to the callback and shows no toast.
        assertNull(chosen.get());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopScreenFromThePageSecuresTheWindow() throws Exception {
        WebViewActivity activity = launch();
        // The window change has to reach the main thread, so the flag is checked only after join
        // and an idle.
        Thread javaScript = new Thread(activity::stopScreen); // the page calls on the WebView's own thread
        javaScript.start();
        javaScript.join();
        shadowOf(Looper.getMainLooper()).idle();
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        assertTrue((activity.getWindow().getDecorView().getViewRootImpl().getWindowFlags()
                & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }
}
