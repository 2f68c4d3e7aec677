// Stand-in for the AdPopcorn SSP SDK's campaign types (vendor AAR, not served here).
package com.igaworks.ssp.common;

public enum CampaignType {
	INTERSTITIAL(1),
	VAST_VIDEO(2);

	private final int value;

	CampaignType(int value) {
		this.value = value;
	}

	/** The number a campaign's "type" carries. */
	public int getValue() {
		return value;
	}
}
