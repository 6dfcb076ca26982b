/*
 * Receives WeChat's callback intent and lets the SDK decode it into a response. A successful login
 * code or a mini-program return is forwarded to WebViewActivity as an intent extra; any other
 * answer is dropped. The activity shows nothing and finishes right after dispatch.
 */
package com.valdania.mall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdania.mall.WebViewActivity;

/** Takes WeChat's answers: a login code, or the return from a mini program, for WebViewActivity. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK calls onResp from within handleIntent, so the forward is started before finish
        // runs.
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // A login answer with an error code falls through to the type check, fails it too, and
        // starts nothing.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            intent.putExtra("wx_auth_code", ((SendAuth.Resp) resp).code);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            intent.putExtra("wx_applet_black", "yes");
        } else {
            return;
        }
        startActivity(intent);
    }
}
