// Stand-in for the AdPopcorn SSP SDK's campaign model (vendor AAR, not served here).
package com.igaworks.ssp.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** One campaign of an AdResponse, read from its JSON object; the keys are the getters' names in snake case. */
public class Campaign {
	private final JSONObject json;

	public Campaign(JSONObject json) {
		this.json = json;
	}

	private String string(String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	private ArrayList<String> list(String key) {
		ArrayList<String> values = new ArrayList<>();
		JSONArray array = json.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++)
			values.add(array.optString(i));
		return values;
	}

	public int getType() {
		return json.optInt("type");
	}

	public ArrayList<CampaignImage> getImages() {
		ArrayList<CampaignImage> images = new ArrayList<>();
		for (String url : list("images"))
			images.add(new CampaignImage(url));
		return images;
	}

	public String getWebData() {
		return string("web_data");
	}

	public String getOptions() {
		return string("options");
	}

	public String getDisplayInfo() {
		return string("display_info");
	}

	public String getContent() {
		return string("content");
	}

	public String getLayout() {
		return string("layout");
	}

	public String getStyle() {
		return string("style");
	}

	public String getIconImageUrl() {
		return string("icon_image_url");
	}

	public String getMainImageUrl() {
		return string("main_image_url");
	}

	public String getTitle() {
		return string("title");
	}

	public String getDesc() {
		return string("desc");
	}

	public String getCtaText() {
		return string("cta_text");
	}

	public String getLandingUrl() {
		return string("landing_url");
	}

	public String getAdChoiceClickUrl() {
		return string("ad_choice_click_url");
	}

	public String getAdChoiceImageUrl() {
		return string("ad_choice_image_url");
	}

	public ArrayList<String> getClickReportUrls() {
		return list("click_report_urls");
	}

	public ArrayList<String> getImpressionUrls() {
		return list("impression_urls");
	}

	public ArrayList<String> getViewabilityOffImpressionUrls() {
		return list("viewability_off_impression_urls");
	}

	public boolean isViewabilityOff() {
		return json.optBoolean("viewability_off");
	}

	public boolean isTitleRequired() {
		return json.optBoolean("title_required");
	}

	public boolean isDescRequired() {
		return json.optBoolean("desc_required");
	}

	public boolean isIconRequired() {
		return json.optBoolean("icon_required");
	}

	public boolean isMainImageRequired() {
		return json.optBoolean("main_image_required");
	}

	public boolean isCtaRequired() {
		return json.optBoolean("cta_required");
	}
}
