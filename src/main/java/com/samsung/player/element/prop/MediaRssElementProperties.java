package com.samsung.player.element.prop;

/**
 * Properties of a media RSS element: the feed URL, the reload period in minutes and the display
 * cycle in minutes (0 shows each reload at once).
 */
public class MediaRssElementProperties extends ElementProperties {

	private String mediaRssUrl;
	private int reloadDurationValue;
	private int displayCycleValue;

	public String getMediaRssUrl() {
		return mediaRssUrl;
	}

	public void setMediaRssUrl(String mediaRssUrl) {
		this.mediaRssUrl = mediaRssUrl;
	}

	public int getReloadDurationValue() {
		return reloadDurationValue;
	}

	public void setReloadDurationValue(int reloadDurationValue) {
		this.reloadDurationValue = reloadDurationValue;
	}

	public int getDisplayCycleValue() {
		return displayCycleValue;
	}

	public void setDisplayCycleValue(int displayCycleValue) {
		this.displayCycleValue = displayCycleValue;
	}
}
