package com.valdania.mall.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Takes WeChat's pay answer and tells WebViewActivity of it (broadcast location.wx_pay_ret). */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            sendBroadcast(new Intent("location.wx_pay_ret").putExtra("errCode", String.valueOf(resp.errCode)));
        }
    }
}
