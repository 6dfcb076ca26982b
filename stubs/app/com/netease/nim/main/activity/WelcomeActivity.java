package com.netease.nim.main.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the IM module's entry screen (the module is not served): it shows whom the chat is
 * with, and on leaving sets "exitIm" so that WebViewActivity goes back to the page it came from.
 */
public class WelcomeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("wxlog", MODE_PRIVATE);
        TextView chat = new TextView(this);
        chat.setText("聊天：" + prefs.getString("im_account", prefs.getString("im_accid", "")));
        setContentView(chat);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            getSharedPreferences("wxlog", MODE_PRIVATE).edit().putString("exitIm", "1").commit();
        }
    }
}
