/*
 * Shows a single full-screen button that sends a WeChat login request; the answer goes to
 * wxapi.WXEntryActivity, so this screen never reads the result itself.
 */
package com.valdania.mall;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** The native login screen: WeChat login, whose answer reaches wxapi.WXEntryActivity. */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button loginButton = new Button(this);
        loginButton.setText("微信登录");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The API object is created and registered on each click with the same app id; the
                // state "wx_login" is sent along with the request and nothing here checks it.
                IWXAPI api = WXAPIFactory.createWXAPI(MainActivity.this, "YOUR_WX_APP_ID", true);
                api.registerApp("YOUR_WX_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wx_login";
                api.sendReq(req);
            }
        });
        setContentView(loginButton);
    }
}
