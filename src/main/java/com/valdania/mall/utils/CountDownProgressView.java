package com.valdania.mall.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The splash ad's skip button: counts the ad's seconds down, telling the listener of each second left. */
public class CountDownProgressView extends TextView {

    public interface OnProgressListener {
        void onProgress(int secondsLeft);
    }

    private OnProgressListener progressListener;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            showSecondsLeft();
            progressListener.onProgress(secondsLeft);
            if (secondsLeft > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public CountDownProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    /** The count-down's length: the ad's "secondes", in seconds. */
    public void setSeconds(int seconds) {
        secondsLeft = seconds;
        showSecondsLeft();
    }

    public void start() {
        removeCallbacks(tick);
        postDelayed(tick, 1000);
    }

    private void showSecondsLeft() {
        setText("跳过 " + secondsLeft);
    }
}
