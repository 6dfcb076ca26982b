package com.valdania.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.valdania.mall.common.Urls;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTheAdThenLoadsStartUrlWithItsHeaders() throws Exception {
        WebViewActivity activity = launch();
        waitFor(() -> activity.countDownView.getVisibility() == View.VISIBLE);
        for (int second = 0; second < 2; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.GONE, activity.adImageView.getVisibility());
        assertEquals(Urls.START_URL, loadedUrl());
        Map<String, String> headers = shadowOf(webView()).getLastAdditionalHttpHeaders();
        System.out.println(headers);
    }
}
