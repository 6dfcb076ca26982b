/*
 * Tests for the WeChat pay result, the return from the mini-program payment and the hand-off to
 * the IM module and back. Payments are simulated by building WXPayEntryActivity with an intent
 * that carries a PayResp, built by weChatAnswers. The activity's answer is then read from the
 * WebView's last URL, toasts and preferences. The lifecycle steps on controller stand in for the
 * user leaving to WeChat or the chat screen and coming back, and the order of those steps is part
 * of what is tested.
 */
package com.valdania.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.main.activity.WelcomeActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valdania.mall.common.Urls;
import com.valdania.mall.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** WeChat pay's answer, the mini program's return and the IM module. */
public class PayAndImTest extends AppTest {
    private static final String CENTER = "https://m.shop.example/app-mall/page/center.html";

    /**
     * Builds the pay entry activity with a response carrying errCode, then drains the main looper
     * so that its effect on WebViewActivity shows before the asserts.
     */
    private void weChatPaid(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswers(resp, "WXPayEntryActivity")).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paidOrderLoadsThePayResult() {
        launch();
        weChatPaid(0);
        // Code 0 loads the pay result page with retcode=0 appended as a query.
        assertEquals(Urls.PAY_RESULT_URL + "?retcode=0", loadedUrl());
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("location.wx_pay_ret") || receiver.intentFilter.hasAction("location.reportsucc")) {
                // Each receiver for these two actions must be registered with the app's broadcast
                // permission.
                assertEquals("com.valdania.mall.permission.BROADCAST", receiver.broadcastPermission);
            }
        }
    }

    @Test
    public void failedPaymentToastsAndLoadsNothing() {
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().restart().resume(); // back from WeChat: started again
        weChatPaid(-1);
        // Only one toast may appear, so the failure is not reported twice.
        assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // A failed payment leaves the start page as it was, with nothing new loaded.
        assertEquals(Urls.START_URL, loadedUrl());
    }

    @Test
    public void returnFromTheMiniProgramTellsThePage() {
        WebViewActivity activity = launch();
        activity.abcpay("A-1", "9.90");
        // Starting the mini-program payment sets the ifabcpay flag to "yes" in preferences.
        assertEquals("yes", prefs().getString("ifabcpay", ""));
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Coming back with the flag set calls the page's JavaScript success hook and then resets
        // the flag to "no", so a later resume does not call it again.
        assertEquals("javascript:wx_applet_pay_suc()", loadedUrl());
        assertEquals("no", prefs().getString("ifabcpay", ""));
    }

    @Test
    public void chatOpensTheImModuleAndLeavingItReturnsToThePage() {
        WebViewActivity activity = launch();
        shadowOf(Looper.getMainLooper()).idle();
        activity.openChatSession("acc-1", "im-token", "小王", CENTER);
        Intent chat = shadowOf(app).getNextStartedActivity();
        // The chat goes to the IM module's WelcomeActivity, whose screen shows the name passed to
        // openChatSession.
        assertEquals(new ComponentName(app, WelcomeActivity.class), chat.getComponent());
        // The page's activity is paused and stopped, as when another screen covers it.
        controller.pause().stop();

        ActivityController<WelcomeActivity> imController = Robolectric.buildActivity(WelcomeActivity.class, chat).setup();
        WelcomeActivity im = imController.get();
        ViewGroup content = im.findViewById(android.R.id.content);
        assertEquals("聊天：小王", ((TextView) content.getChildAt(0)).getText().toString());
        // Marking the IM screen as not the task root makes back finish it, and finishing is what
        // sets the exitIm flag in its onPause.
        shadowOf(im).setIsTaskRoot(false);
        im.onBackPressed();
        imController.pause();
        controller.restart().resume();
        assertEquals(CENTER, loadedUrl());
        // After resuming, the activity reloads the page the chat was opened from and clears exitIm
        // to an empty string.
        assertEquals("", prefs().getString("exitIm", ""));
    }
}
