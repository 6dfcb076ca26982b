/*
 * Tests of WebViewActivity's start-up: the splash ad and its countdown, the first start, the
 * logged-in start, and starts with intent data from a shortcut, a push click or a link of the
 * shop's scheme. The ad is fetched from the test server, so launchUntilAdShows waits until the
 * countdown view is visible before moving looper time. Other tests idle the main looper and check
 * the WebView's last URL and headers or the next started activity.
 */
package com.valdania.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.valdania.mall.common.Urls;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

/** The splash ad, first start, logged-in start, and starts from a shortcut, push or link. */
public class StartTest extends AppTest {

    /**
     * The URI is the intent's data, which is how a shortcut, a push click or a link reaches the
     * activity.
     */
    private WebViewActivity launchWithData(String data) {
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(data), app, WebViewActivity.class));
    }

    private WebViewActivity launchUntilAdShows() throws Exception {
        WebViewActivity activity = launch();
        waitFor(() -> activity.countDownView.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void adCountsItsSecondsDownThenShowsThePage() throws Exception {
        WebViewActivity activity = launchUntilAdShows();
        // The countdown shows two seconds left when it first appears.
        assertEquals("跳过 2", activity.countDownView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second the ad is still up; after the second the ad and countdown are hidden
        // and the WebView is shown.
        assertEquals(View.VISIBLE, activity.adImageView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.adImageView.getVisibility());
        assertEquals(View.GONE, activity.countDownView.getVisibility());
        assertEquals(View.VISIBLE, webView().getVisibility());
    }

    @Test
    public void skipClosesTheAdAndATapOnItLoadsItsLink() throws Exception {
        WebViewActivity activity = launchUntilAdShows();
        activity.countDownView.performClick();
        assertEquals(View.GONE, activity.adImageView.getVisibility());

        // A new launch, because skipping closed the first ad.
        activity = launchUntilAdShows();
        activity.adImageView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.url + "/app-mall/page/ad.html", loadedUrl());
    }

    @Test
    public void firstStartStoresTheDeviceIdAndLoadsStartUrlWithFiveHeaders() {
        // The ANDROID_ID setting is what is stored under IMEI and sent as the IMEI header.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dev-42", prefs().getString("IMEI", ""));
        assertEquals(Urls.START_URL, loadedUrl());
        Map<String, String> headers = shadowOf(webView()).getLastAdditionalHttpHeaders();
        // The map must match exactly, so no header may be added or missing; the token is empty
        // before any login, and the header names are spelled as the app sends them.
        assertEquals(Map.of("token", "", "versionNme", "1.0", "versionCode", "1", "platform", "android",
                "IMEI", "dev-42"), headers);
    }

    @Test
    public void loggedInStartLoadsHomeWithTheConvertedToken() {
        logIn("abc");
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Urls.HOME_URL, loadedUrl());
        // The token header is the converted form, not the raw "abc".
        assertEquals("YWJj", shadowOf(webView()).getLastAdditionalHttpHeaders().get("token"));
    }

    @Test
    public void loggedInStartWithoutTokenOpensTheLoginScreen() {
        // Logged in but with an empty token, the start goes to the login screen.
        logIn("");
        launch();
        assertEquals(new ComponentName(app, MainActivity.class),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void shortcutAndPushClickLoadTheirUrl() {
        logIn("abc");
        String orders = "https://m.shop.example/app-mall/page/orderList.html";
        // The data is a prefix and the URL after ">"; a start from a shortcut also skips the ad.
        WebViewActivity activity = launchWithData("shortcut>" + orders);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(orders, loadedUrl());
        assertEquals(View.GONE, activity.adImageView.getVisibility());

        String order = "https://m.shop.example/app-mall/page/orderDetail.html?id=3";
        launchWithData("APP_PUSH_CLICK_URL>" + order);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(order, loadedUrl());
    }

    @Test
    public void linkOfTheShopSchemeLoadsItsPageOnTheShopHost() {
        launchWithData("m.shop.example://app-mall/page/goods.html?id=7");
        shadowOf(Looper.getMainLooper()).idle();
        // The scheme is swapped for https with host, path and query kept.
        assertEquals("https://m.shop.example/app-mall/page/goods.html?id=7", loadedUrl());

        launchWithData("m.shop.example:@evil.example/app-mall/page/goods.html");
        shadowOf(Looper.getMainLooper()).idle();
        // Data in which the host does not follow the scheme in that form is not opened; the start
        // URL is loaded instead.
        assertEquals(Urls.START_URL, loadedUrl());
    }
}
