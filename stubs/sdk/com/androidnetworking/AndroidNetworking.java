// Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
// a plain HTTP GET whose body is parsed as a JSON object, delivered on the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AndroidNetworking {
    private final String url;

    private AndroidNetworking(String url) {
        this.url = url;
    }

    /** Starts a GET request for url. */
    public static AndroidNetworking get(String url) {
        return new AndroidNetworking(url);
    }

    /** Builds the request. */
    public AndroidNetworking build() {
        return this;
    }

    /** Runs the request on the calling thread and hands the JSON object or the error on. */
    public void getAsJSONObject(JSONObjectRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        // Unlike the library, which runs requests off the caller's thread, this blocks the caller
        // until a reply or a 10 s timeout.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            JSONObject data = new JSONObject(body.toString("UTF-8"));
            main.post(() -> listener.onResponse(data));
        } catch (Exception e) {
            main.post(() -> listener.onError(new ANError(e)));
        }
    }
}
