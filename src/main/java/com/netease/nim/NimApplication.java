package com.netease.nim;

import android.app.Application;

/** The app's Application: remembers the page that failed to load, for the error page's retry. */
public class NimApplication extends Application {
    private String historyUrl;

    public String getHistoryUrl() {
        return historyUrl;
    }

    public void setHistoryUrl(String historyUrl) {
        this.historyUrl = historyUrl;
    }
}
