/*
 * Receives either a numeric result code or the loaded ad data.
 */
package com.rentanix.adlib.banner;

import org.json.JSONObject;

public interface AdListener2 {
	public void onResultCode(int code);
	public void onAdLoaded(JSONObject adData);
}
