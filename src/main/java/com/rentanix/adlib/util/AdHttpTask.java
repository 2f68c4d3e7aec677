/*
 * Posts URL-encoded form parameters on a new thread for each call and reports through the Handler
 * given at construction: what 2 with the body as UTF-8 text on HTTP 200, what 1 with a short error
 * text otherwise. execute is a plain alias of request, and the callbacks run on the Handler's
 * thread.
 */
package com.rentanix.adlib.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the parameters as a form body off the main thread. The handler gets what 2 with the
 * response text, or what 1 with the error.
 */
public class AdHttpTask {

    public enum HttpMethod { POST }

    private final Handler handler;

    public AdHttpTask(Handler handler) {
        this.handler = handler;
    }

    public void execute(String url, Uri.Builder params, HttpMethod method) {
        request(url, params, method);
    }

    public void request(final String url, Uri.Builder params, final HttpMethod method) {
        // The body is encoded on the caller's thread: pairs a=1 and b="x y" become a=1&b=x%20y,
        // and with no pairs the query is null and an empty body is sent.
        final String body = params.build().getEncodedQuery();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Each of the connect and read steps gets ten seconds; a timeout lands in the
                    // catch and goes out as what 1.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod(method.name());
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
                    out.close();
                    int code = conn.getResponseCode();
                    // Any code but 200, other 2xx codes included, is reported as text like "HTTP
                    // 404", and the body is not read.
                    if (code != HttpURLConnection.HTTP_OK) {
                        handler.sendMessage(Message.obtain(handler, 1, "HTTP " + code));
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) text.write(buf, 0, n);
                    in.close();
                    handler.sendMessage(Message.obtain(handler, 2, text.toString("UTF-8")));
                } catch (Exception e) {
                    handler.sendMessage(Message.obtain(handler, 1, e.toString()));
                }
            }
        }).start();
    }
}
