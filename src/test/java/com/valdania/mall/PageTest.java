/*
 * Robolectric tests of how WebViewActivity's WebViewClient routes links, recovers from a failed
 * main-frame load, refreshes and handles back. Most tests start through launchLoggedInOn, which
 * logs in, launches, drains the main looper and then loads a chosen page so that it is the current
 * URL when the client is called. Each check drives the client or the activity directly. It then
 * reads the result from the shadow WebView (last URL and extra headers), the shadow application
 * (next started activity) or shared preferences.
 */
package com.valdania.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.netease.nim.NimApplication;
import com.valdania.mall.common.Urls;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

/** The page rules, the error page, pull to refresh and the back button. */
public class PageTest extends AppTest {
    private static final String ERROR_PAGE = "file:///android_asset/error.html";
    private static final String CENTER = "https://m.shop.example/app-mall/page/center.html";

    /**
     * The client the activity installed on its WebView, read back from the shadow so that tests
     * can call its callbacks as the engine would.
     */
    private WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    private WebViewActivity launchLoggedInOn(String url) {
        logIn("abc");
        WebViewActivity activity = launch();
        // Idling first lets the start-up load finish, so the loadUrl below is the last load and
        // its URL becomes the Referer and the remembered page in later checks.
        shadowOf(Looper.getMainLooper()).idle();
        webView().loadUrl(url);
        return activity;
    }

    /**
     * Reports a DNS failure for a main-frame GET of url, which is the case the activity answers
     * with its error page.
     */
    private void failMainFrame(String url) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            // Only main-frame failures are meant to swap in the error page, so the request claims
            // to be one.
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        client().onReceivedError(webView(), request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    @Test
    public void linksAreLoadedOnceWithRefererAndTheTokenOnlyForTheShop() {
        launchLoggedInOn(CENTER);
        String goods = Urls.SERVER + "/app-mall/page/goods.html";
        // True means the client took over the navigation and issued the load itself, which is why
        // the headers can be read from that load.
        assertTrue(client().shouldOverrideUrlLoading(webView(), goods));
        assertEquals(goods, loadedUrl());
        Map<String, String> headers = shadowOf(webView()).getLastAdditionalHttpHeaders();
        // The Referer is the page the link was followed from.
        assertEquals(CENTER, headers.get("Referer"));
        // The header carries the token in its converted form, not the raw "abc" given to logIn.
        assertEquals("YWJj", headers.get("token"));

        String outside = "https://news.example/article.html";
        assertTrue(client().shouldOverrideUrlLoading(webView(), outside));
        assertEquals(outside, loadedUrl());
        // A host outside the shop is still loaded in the WebView, but without the token header.
        assertFalse(shadowOf(webView()).getLastAdditionalHttpHeaders().containsKey("token"));
    }

    @Test
    public void telAndOtherSchemesGoToOtherApps() {
        launchLoggedInOn(CENTER);
        assertTrue(client().shouldOverrideUrlLoading(webView(), "tel:10086"));
        // A tel link opens the dialer with ACTION_DIAL instead of being loaded.
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(client().shouldOverrideUrlLoading(webView(), "alipays://platformapi/startApp"));
        assertEquals(Uri.parse("alipays://platformapi/startApp"), shadowOf(app).getNextStartedActivity().getData());
        // Neither link changed the page: the WebView still shows the page it was launched on.
        assertEquals(CENTER, loadedUrl());
    }

    @Test
    public void loginPagesRememberWhereTheUserWas() {
        launchLoggedInOn(CENTER + "#orders");
        client().shouldOverrideUrlLoading(webView(), "https://m.shop.example/app-mall/login.jsp");
        // Before a login page loads, the current URL, fragment included, is saved under
        // login_before_url.
        assertEquals(CENTER + "#orders", prefs().getString("login_before_url", ""));
        assertEquals("https://m.shop.example/app-mall/login.jsp", loadedUrl());

        // Restores the current page, because the previous step left the login page loaded.
        webView().loadUrl(CENTER + "#orders");

        assertTrue(client().shouldOverrideUrlLoading(webView(), "https://m.shop.example/app-mall/page/loginreq.html"));
        assertEquals(CENTER + "orders", prefs().getString("login_before_url", ""));
        // The loginreq page is not loaded in the WebView; the native login screen, MainActivity,
        // is started instead.
        assertEquals(new ComponentName(app, MainActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void logoutLoadsLogoutUrlClearsTheLoginAndOpensTheLoginScreen() {
        launchLoggedInOn(CENTER);
        assertTrue(client().shouldOverrideUrlLoading(webView(), "https://m.shop.example/app-mall/page/logout.html"));
        // Idling runs the work posted by the logout before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Urls.LOGOUT_URL, loadedUrl());
        assertEquals("1", prefs().getString("islogin", ""));
        // The default "x" tells an emptied token apart from a removed key: the key must still be
        // there, holding "".
        assertEquals("", prefs().getString("token", "x"));
        assertEquals(new ComponentName(app, MainActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void failedPageShowsTheErrorPageWhoseButtonLoadsItAgain() throws Exception {
        WebViewActivity activity = launchLoggedInOn(CENTER);
        failMainFrame(CENTER);
        assertEquals(ERROR_PAGE, loadedUrl());
        // The failed URL is kept as the history URL so that a retry knows what to load.
        assertEquals(CENTER, ((NimApplication) app).getHistoryUrl());
        failMainFrame(ERROR_PAGE);
        // A failure of the error page itself leaves the history URL as it was, so the retry still
        // targets the first page.
        assertEquals(CENTER, ((NimApplication) app).getHistoryUrl());

        activity.refreshPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CENTER, loadedUrl());
        // The retry is an authenticated load: it sends the token header again.
        assertEquals("YWJj", shadowOf(webView()).getLastAdditionalHttpHeaders().get("token"));
    }

    @Test
    public void pullToRefreshOnTheErrorPageLoadsTheFailedPageAndSignalsWhenDone() throws Exception {
        WebViewActivity activity = launchLoggedInOn(CENTER);
        failMainFrame(CENTER);
        // SwipeRefreshLayout keeps its listener in a private field; calling it through reflection
        // does what a pull gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.refreshLayout)).onRefresh();
        assertEquals(CENTER, loadedUrl());

        shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 100);
        // Progress 100 ends the refresh, and the spinner is stopped and the device vibrates only
        // after a delay, which the 500 ms of looper time covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(activity.refreshing);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void backLeavesFromTheHomePageAndGoesBackElsewhere() {
        WebViewActivity activity = launchLoggedInOn("https://m.shop.example/app-mall/page/recharge.html");
        // Even with history to go back to, back from this page loads the centre page instead of
        // calling goBack.
        shadowOf(webView()).setCanGoBack(true);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CENTER, loadedUrl());

        webView().loadUrl(Urls.HOME_URL);
        activity.onBackPressed();
        // On the home URL, back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
