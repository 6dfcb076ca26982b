package com.valdania.mall.push;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;

import org.json.JSONException;
import org.json.JSONObject;

/** Takes pushed messages: {"title", "text"} asks the user to log in again (broadcast location.reportsucc). */
public class DemoIntentService extends GTIntentService {

    @Override
    public void onReceiveMessageData(Context context, String payload) {
        try {
            JSONObject message = new JSONObject(payload);
            context.sendBroadcast(new Intent("location.reportsucc")
                    .putExtra("title", message.getString("title"))
                    .putExtra("text", message.getString("text")));
        } catch (JSONException e) {
            // not a message for the app
        }
    }
}
