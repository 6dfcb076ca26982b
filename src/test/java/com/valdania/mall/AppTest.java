/*
 * Base for the app's Robolectric tests. Before each test it fetches the shared StubServer, resets
 * it and configures the ad. After each test it waits until OkHttp has no running calls, then
 * drains the main looper. Subclasses seed logins in the "wxlog" preferences, launch
 * WebViewActivity, replay WeChat answers and poll with waitFor while HTTP threads work.
 */
package com.valdania.mall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.valdania.mall.common.HttpUtil;
import com.valdania.mall.host.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app started as Android starts it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected Application app;
    protected ActivityController<WebViewActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = StubServer.get();
        server.reset();
        server.setAd(server.url + "/app-mall/page/ad.html", 2);
        app = RuntimeEnvironment.getApplication();
    }

    /** The app's server calls answer within the test that made them, not in the next test's start. */
    @After
    public void awaitServerCalls() throws InterruptedException {
        // OkHttp runs calls on its own dispatcher threads. Waiting for zero running calls and then
        // idling runs whatever their callbacks left on the main looper, so nothing lands in the
        // next test.
        waitFor(() -> HttpUtil.client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("wxlog", 0);
    }

    protected void logIn(String token) {
        // commit writes synchronously, so an activity launched right after reads islogin "2" and
        // the token.
        prefs().edit().putString("islogin", "2").putString("token", token).commit();
    }

    protected WebViewActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(WebViewActivity.class, intent);
        // setup takes the activity through create, start, resume and visible before it is
        // returned.
        return controller.setup().get();
    }

    protected WebViewActivity launch() {
        // A MAIN/LAUNCHER intent, as the home screen sends.
        return launch(Intent.makeMainActivity(new ComponentName(app, WebViewActivity.class)));
    }

    /** What WeChat does: it answers the app's entry activity, through the WeChat SDK's own channel. */
    protected Intent weChatAnswers(BaseResp resp, String entryActivity) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The bundle holds the serialized response plus the SDK's token key. MMessageActV2.send
        // turns it into an activity start that Robolectric records instead of delivering.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi." + entryActivity;
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        // The component is set from the target names so the returned intent can build the entry
        // activity directly.
        answer.setComponent(new ComponentName(app, args.targetClassName));
        return answer;
    }

    /** Runs the main looper (50 ms a step) while the app's threads work, until the condition holds (10 s at most). */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 20 ms of real time so OkHttp threads can progress, then advances the
        // looper's clock 50 ms so delayed posts fire. The 10000 ms limit is measured in real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    protected static String loadedUrl() {
        // getLastLoadedUrl also records javascript: URLs, which is how the tests see calls into
        // the page.
        return shadowOf(WebViewActivity.webView).getLastLoadedUrl();
    }

    protected static WebView webView() {
        return WebViewActivity.webView;
    }
}
