/*
 * Holds one feed item's media attributes as raw strings set through setters; of these, only the
 * URL, medium and duration can be read back. Equality and hashing both go through one shared field
 * array, so items with the same values match as keys in sets and maps.
 */
package com.samsung.player.element.lfd.mrss.view;

import java.util.Arrays;

/**
 * One item of a Media RSS feed. Two items are equal when all their fields are.
 */
public class MediaRssNewsItem {

	private String mediaUrl;
	private String mediaFileSize;
	private String mediaType;
	private String mediaMedium;
	private String mediaDuration;
	private String mediaHeight;
	private String mediaWidth;
	private String mediaThumbnailUrl;
	private String mediaTitle;
	private String link;
	private String date;
	private String mediaDescription;
	private String mediaCredit;

	/**
	 * Fixed order of all thirteen fields. equals and hashCode both read this array, so a new field
	 * that is not added here is ignored by both.
	 */
	private Object[] fields() {
		return new Object[] {mediaUrl, mediaFileSize, mediaType, mediaMedium, mediaDuration,
				mediaHeight, mediaWidth, mediaThumbnailUrl, mediaTitle, link, date,
				mediaDescription, mediaCredit};
	}

	@Override
	public boolean equals(Object other) {
		// Compares the arrays element by element, where two null fields count as equal; null or an
		// object of another type gives false.
		return other instanceof MediaRssNewsItem
				&& Arrays.equals(fields(), ((MediaRssNewsItem) other).fields());
	}

	@Override
	public int hashCode() {
		// Hashes the same array, so equal items always get equal hashes; for example, two items
		// with only the same media URL set hash alike.
		return Arrays.hashCode(fields());
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public void setMediaFileSize(String mediaFileSize) {
		this.mediaFileSize = mediaFileSize;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaMedium() {
		return mediaMedium;
	}

	public void setMediaMedium(String mediaMedium) {
		this.mediaMedium = mediaMedium;
	}

	public String getMediaDuration() {
		return mediaDuration;
	}

	public void setMediaDuration(String mediaDuration) {
		this.mediaDuration = mediaDuration;
	}

	public void setMediaHeight(String mediaHeight) {
		this.mediaHeight = mediaHeight;
	}

	public void setMediaWidth(String mediaWidth) {
		this.mediaWidth = mediaWidth;
	}

	public void setMediaThumbnailUrl(String mediaThumbnailUrl) {
		this.mediaThumbnailUrl = mediaThumbnailUrl;
	}

	public void setMediaTitle(String mediaTitle) {
		this.mediaTitle = mediaTitle;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setMediaDescription(String mediaDescription) {
		this.mediaDescription = mediaDescription;
	}

	public void setMediaCredit(String mediaCredit) {
		this.mediaCredit = mediaCredit;
	}
}
