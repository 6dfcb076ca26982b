package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the scanner library's camera screen (the library is not served, and there is no
 * camera here): it shows the scan frame in the configured colour, and whoever plays the camera
 * hands the decoded text to onDecoded, which returns it as "codedContent".
 */
public class CaptureActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d.q.a.b.a config = (d.q.a.b.a) getIntent().getSerializableExtra("zxingConfig");
        View frame = new View(this);
        frame.setBackgroundColor(getResources().getColor(config.frameLineColor, getTheme()));
        setContentView(frame);
    }

    public void onDecoded(String text) {
        setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
        finish();
    }
}
