/*
 * Runs the login flow end to end. MainActivity's button sends the WeChat request, and a faked
 * answer goes through WXEntryActivity. The intent it starts launches WebViewActivity, which
 * exchanges the code with the StubServer. Tests check the stored login, token header, push client
 * id and shortcuts, the refusal and offline toasts, and a pushed forced logout.
 */
package com.valdania.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.igexin.sdk.PushManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valdania.mall.common.TokenConverter;
import com.valdania.mall.common.Urls;
import com.valdania.mall.push.DemoIntentService;
import com.valdania.mall.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** WeChat login, a refused login and the forced re-login. */
public class LoginTest extends AppTest {

    /**
     * The response's errCode keeps its default of ERR_OK, so WXEntryActivity forwards the code;
     * the WebViewActivity intent it started is returned.
     */
    private Intent weChatLogin(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswers(resp, "WXEntryActivity")).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void weChatLoginEndsOnHomeWithTheTokenAndTheFourShortcuts() throws Exception {
        ViewGroup content = Robolectric.setupActivity(MainActivity.class).findViewById(android.R.id.content);
        Button login = (Button) content.getChildAt(0);
        assertTrue(login.performClick());
        Intent toApp = weChatLogin("code-1");
        assertEquals("code-1", toApp.getStringExtra("wx_auth_code"));

        launch(toApp);
        // Home loads only after the login call answers on OkHttp's thread, so the test polls.
        waitFor(() -> Urls.HOME_URL.equals(loadedUrl()));
        assertEquals("2", prefs().getString("islogin", ""));
        // The header carries the stored token in its converted form, not the raw preference.
        String token = new TokenConverter().convert(prefs().getString("token", ""));
        assertEquals(token, shadowOf(webView()).getLastAdditionalHttpHeaders().get("token"));
        assertEquals(PushManager.getInstance().getClientid(app), prefs().getString("cid", ""));
        assertEquals(4, app.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
    }

    @Test
    public void refusedLoginShowsTheServerToast() throws Exception {
        launch(weChatLogin("code-2"));
        waitFor(() -> "2".equals(prefs().getString("islogin", "")));
        prefs().edit().clear().commit();

        // The same code is sent a second time, after clearing the preferences; this attempt ends
        // in the server toast instead.
        launch(weChatLogin("code-2"));
        waitFor(() -> ShadowToast.showedToast("服务器开小差了,请退出重试"));
        // The default "1" makes this pass whether the key is absent or "1", so it checks that no
        // successful login was stored.
        assertEquals("1", prefs().getString("islogin", "1"));
    }

    @Test
    public void loginWhileOfflineShowsTheNetworkToast() throws Exception {
        // With the server offline the call fails, which leads to the network toast rather than the
        // server one.
        server.offline = true;
        launch(weChatLogin("code-3"));
        waitFor(() -> ShadowToast.showedToast("网络请求失败,请检查您的网络"));
    }

    @Test
    public void pushedForcedReLoginClearsTheLoginAndOpensTheLoginScreen() {
        logIn("abc");
        WebViewActivity activity = launch();
        shadowOf(app).clearNextStartedActivities();
        while (shadowOf(app).getNextStartedService() != null) {
            // the push SDK's own service, started at launch
        }
        PushManager.getInstance().push(app, "{\"title\":\"下线通知\",\"text\":\"账号已在别处登录\"}");
        // The push SDK only records a start of DemoIntentService, so it is built and started by
        // hand; its broadcast leads the activity to show the dialog.
        Robolectric.buildService(DemoIntentService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("账号已在别处登录", shadowOf(dialog).getMessage());
        // The token is already cleared while the dialog shows, before OK is pressed.
        assertEquals("", prefs().getString("token", ""));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK opens the native login screen and finishes the web activity.
        assertEquals(new ComponentName(app, MainActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }
}
