// Stand-in for the AdPopcorn SSP SDK's ad response model (vendor AAR, not served here); the SDK core builds it from the ad server's JSON.
package com.igaworks.ssp.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdResponse {
	private final List<Campaign> campaigns = new ArrayList<>();
	private final boolean viewabilityEnabled;

	/** {"campaigns": [campaign, ...], "viewability_enabled": bool} */
	public AdResponse(JSONObject json) {
		JSONArray list = json.optJSONArray("campaigns");
		for (int i = 0; list != null && i < list.length(); i++)
			campaigns.add(new Campaign(list.optJSONObject(i)));
		viewabilityEnabled = json.optBoolean("viewability_enabled");
	}

	public List<Campaign> getCampaigns() {
		return campaigns;
	}

	public boolean isViewabilityEnabled() {
		return viewabilityEnabled;
	}
}
