package com.tnkfactory.ad.pub.request;

import com.tnkfactory.ad.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Sends a GET to each URL and ignores the replies.
 */
public final class UrlPingTask extends Thread {
    private final List<String> urls;

    public UrlPingTask(List<String> urls) {
        this.urls = urls;
    }

    public UrlPingTask(String url) {
        this(Collections.singletonList(url));
    }

    @Override
    public void run() {
        for (String url : urls) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.getResponseCode();
                conn.disconnect();
            } catch (Exception e) {
                Logger.e("ping failed : " + e);
            }
        }
    }
}
