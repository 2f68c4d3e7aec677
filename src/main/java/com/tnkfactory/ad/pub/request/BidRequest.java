/*
 * Sends a bid for one AdContent under that content's own app ID, passing its ad ID and bid info.
 * No callback is attached; the content's tracking URLs are pinged once the call completes.
 */
package com.tnkfactory.ad.pub.request;

import android.content.Context;

import com.tnkfactory.ad.pub.AdContent;
import com.tnkfactory.ad.pub.DevConfig;

public final class BidRequest extends BaseRequest {
	private AdContent adData;

	public BidRequest(Context context, AdContent content) {
		super(context, content.appId);
		this.adData = content;
	}

	public final void send() {
		String baseUrl = DevConfig.decode("d66d03d8e0");
		String method = DevConfig.decode("d66a0e95ec428242fe6f76462dea3cbf84");
		Object[] params = new Object[]{adData.adId, adData.bidInfo};
		sendTracked(baseUrl, method, params, adData.adExtra, adData.trackingUrls);
	}
}
