package com.tnkfactory.ad.pub.request;

import com.tnkfactory.ad.pub.AdExtra;
import com.tnkfactory.framework.vo.ValueObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls one method on the ad server: a JSON POST to serverUrl/baseUrl/method carrying the app id,
 * the device facts and the parameters. The reply is a JSON object.
 */
public final class RequestExecutor {
    /**
     * The ad server's address; the app or a test sets it. Unset, every request fails.
     */
    public static String serverUrl = null;

    private final DeviceInfo device;
    private final AdExtra options;

    RequestExecutor(DeviceInfo device, AdExtra options) {
        this.device = device;
        this.options = options;
    }

    Object execute(String appId, String baseUrl, String method, Object[] params) throws Exception {
        if (serverUrl == null) {
            throw new SdkException("no ad server set");
        }
        JSONObject body = new JSONObject();
        body.put("appId", appId);
        body.put("params", new JSONArray(params));
        JSONObject dev = new JSONObject();
        dev.put("package", device.packageName);
        dev.put("appVersion", device.appVersion);
        dev.put("pubId", device.appId);
        dev.put("adid", device.advertisingId);
        dev.put("model", device.deviceModel);
        dev.put("os", device.osVersion);
        dev.put("country", device.countryCode);
        dev.put("language", device.language);
        dev.put("width", device.screenWidth);
        dev.put("height", device.screenHeight);
        body.put("device", dev);
        if (options != null) {
            body.put("weight", options.weight);
            body.put("code", options.code);
            body.put("text", options.text);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/" + baseUrl + "/" + method).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() != 200) {
            throw new SdkException("server replied " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            return new ValueObject(reply.toString("UTF-8"));
        }
    }
}
