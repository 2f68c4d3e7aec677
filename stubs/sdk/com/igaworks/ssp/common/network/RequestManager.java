// Stand-in for the AdPopcorn SSP SDK's report request sender (vendor AAR, not served here).
package com.igaworks.ssp.common.network;

import android.content.Context;

import com.igaworks.ssp.common.util.log.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

public class RequestManager {
	public enum RequestType {
		IMPRESSION,
		CLICK_REPORT_URL
	}

	/** Sends a GET to the report URL on a background thread; the answer's body is not read. */
	public void sendRequest(Context context, RequestType type, String url) {
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				Logger.debug(Thread.currentThread(), type + " " + url + " : " + connection.getResponseCode());
				connection.disconnect();
			} catch (Exception e) {
				Logger.exception(Thread.currentThread(), e);
			}
		}).start();
	}
}
