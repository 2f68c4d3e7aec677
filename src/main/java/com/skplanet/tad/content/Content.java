/*
 * Abstract ad content that holds a title, a description and an image URL with plain getters and
 * setters, while each subclass reports through getAdType whether it is MRAID, VIDEO or MEDIATION.
 */
package com.skplanet.tad.content;

public abstract class Content {
    public static enum AD_TYPE { MRAID, VIDEO, MEDIATION }

	private String title;
	private String description;
	private String imageUrl;

	public abstract AD_TYPE getAdType();
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
