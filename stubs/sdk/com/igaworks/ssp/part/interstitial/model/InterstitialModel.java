// Stand-in for the AdPopcorn SSP SDK's interstitial model, handed to the interstitial activity (vendor AAR, not served here).
package com.igaworks.ssp.part.interstitial.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterstitialModel implements Serializable {
	private String imageUrl;
	private String webData;
	private ArrayList<String> clickReportUrls;
	private ArrayList<String> impressionUrls;
	private String options;
	private String displayInfo;
	private String content;
	private String layout;
	private String style;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getWebData() {
		return webData;
	}

	public void setWebData(String webData) {
		this.webData = webData;
	}

	public void setClickReportUrls(List<String> clickReportUrls) {
		this.clickReportUrls = new ArrayList<>(clickReportUrls);
	}

	public void setImpressionUrls(List<String> impressionUrls) {
		this.impressionUrls = new ArrayList<>(impressionUrls);
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public void setDisplayInfo(String displayInfo) {
		this.displayInfo = displayInfo;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public void setStyle(String style) {
		this.style = style;
	}
}
