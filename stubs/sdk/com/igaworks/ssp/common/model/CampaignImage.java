// Stand-in for the AdPopcorn SSP SDK's campaign image model (vendor AAR, not served here).
package com.igaworks.ssp.common.model;

public class CampaignImage {
	private final String url;

	public CampaignImage(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
