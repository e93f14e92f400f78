/*
 * Collects up to 20 MediaRSS news items from a SAX parse into a list of MediaRssNewsItem.
 * startElement opens a new item at each item tag, copies media:content and media:thumbnail
 * attributes into it, and uses trackedFieldName to pick which child elements to record. characters
 * gathers their text into builderObject, and endElement stores that text on the current item. The
 * three callbacks share currentItem, currentItemTag, builderObject and isParsing, so they rely on
 * the SAX order of start, characters, end. A running text length, checkLength, makes later events
 * be ignored once descriptions push it to 4000 or more.
 */
package com.samsung.player.element.lfd.mrss.parser;

import android.util.Log;

import com.samsung.player.element.lfd.mrss.view.MediaRssNewsItem;

import java.util.ArrayList;
import java.util.List;

import app.util.AppConstants;
import app.util.AppLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This clas is used to parse MediaRSS XML.
 *
 */
public class MediaRssParser extends DefaultHandler {

	private static final String TAG = MediaRssParser.class.getSimpleName();
	/**
	 * Item that is currently being parsed.
	 */
	private MediaRssNewsItem currentItem = null;
	/**
	 * itemarrayList holds the parsed items.
	 */
	private List<MediaRssNewsItem> itemarrayList = null;
	private static final String TAG_ITEM = "item";
	/**
	 * Sum of the lengths of stored titles, links, descriptions and credits, or -1 once the limit
	 * is reached, which makes both callbacks ignore every later event.
	 */
	private int checkLength = 0;
	/**
	 * True from an item's start tag to its end tag; media attributes and text are recorded only
	 * while it is set.
	 */
	private boolean isParsing = false;
	/**
	 * Name of the last started element if it is tracked, otherwise empty; endElement dispatches on
	 * it.
	 */
	private String currentItemTag;
	/**
	 * StringBuilder object used to collect the text of the current tag.
	 */
	private StringBuilder builderObject = new StringBuilder();

	private boolean isDebugEnabled = false;
	private AppLog logger = new AppLog(this, isDebugEnabled);

	public MediaRssParser() {
		itemarrayList = new ArrayList<MediaRssNewsItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Collection stops once the 20th item has ended, so no 21st item starts, or once
		// checkLength is -1.
		if ((itemarrayList.size() >= 20 && !isParsing) || checkLength == -1) {
			return;// show 20 itemarrayList
		}

		// Items are recognised by localName, which SAX leaves empty unless namespace processing is
		// on, whereas the media tags below are compared by qName with their prefix.
		if (localName.equalsIgnoreCase(TAG_ITEM)) {
			currentItem = new MediaRssNewsItem();
			// An empty tag name keeps text written directly inside item from being collected.
			currentItemTag = new String();
			isParsing = true;
			// The item joins the list before its fields are filled, so an item cut off by the
			// length limit stays in the list with only the fields read so far.
			itemarrayList.add(currentItem);
		} else {
			currentItemTag = trackedFieldName(qName);
			// media:content and media:thumbnail carry their data in attributes and write into the
			// currentItem set by an enclosing item; outside an item they are ignored.
			if (isParsing && qName.equalsIgnoreCase("media:content")) {
				currentItem.setMediaUrl(attributes.getValue("url"));
				currentItem.setMediaFileSize(attributes.getValue("fileSize"));
				currentItem.setMediaType(attributes.getValue("type"));
				currentItem.setMediaMedium(attributes.getValue("medium"));
				currentItem.setMediaDuration(attributes.getValue("duration"));
				currentItem.setMediaHeight(attributes.getValue("height"));
				currentItem.setMediaWidth(attributes.getValue("width"));
			}
			if (isParsing && qName.equalsIgnoreCase("media:thumbnail")) {
				currentItem.setMediaThumbnailUrl(attributes.getValue("url"));
			}
			// Each tracked element starts with a fresh builder so it collects only its own text;
			// for an untracked element the builder is null and characters appends nothing.
			builderObject = null;
			if (currentItemTag.length() > 0) {
				builderObject = new StringBuilder();
			}
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one element's text over several calls, so the pieces are appended rather
		// than assigned.
		if (isParsing && currentItemTag.length() > 0 && builderObject != null)
			builderObject.append(ch, start, length);

	}

	/**
	 * Returns name unchanged when it equals, ignoring case, one of the first five entries of
	 * AppConstants.mediaRssFields, otherwise an empty string; the array must hold at least five
	 * entries.
	 */
	private String trackedFieldName(String name) {

		for (int i = 0; i < 5; i++) {
			if (name.equalsIgnoreCase(AppConstants.mediaRssFields[i])) {
				return name;
			}
		}
		return "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// With checkLength at -1 even the closing item tag is skipped, so isParsing stays true.
		if (itemarrayList.size() > 20 || checkLength == -1) {
			return;// show 20 itemarrayList
		}

		if (localName.equalsIgnoreCase(TAG_ITEM)) {
			isParsing = false;
		} else if (currentItemTag.length() > 0 && isParsing) {
			Log.d(TAG, "currentItemTag :" + currentItemTag);
			// The switch compares exactly, while trackedFieldName matched ignoring case, so only
			// these spellings are stored; pubDate is stored but does not count toward checkLength.
			switch (currentItemTag) {
			case "media:title":
				Log.d(TAG, "Media Title: " + builderObject.toString());
				currentItem.setMediaTitle(builderObject.toString());
				checkLength = checkLength + builderObject.toString().length();
				AppLog.log("########  RSSParser  endElement   setTitle : "
						+ builderObject.toString() + "\\\\checkLength : "
						+ checkLength);
				break;
			case "link":
				currentItem.setLink(builderObject.toString());
				checkLength = checkLength + builderObject.toString().length();
				AppLog.log("########  RSSParser  endElement   setDate : "
						+ builderObject.toString() + "\\\\checkLength : "
						+ checkLength);
				break;
			case "pubDate":
				currentItem.setDate(builderObject.toString());
				break;
			case "media:description":
				// Example: "a<b>x</b>" loses both tags and becomes "ax"; a tag broken over lines
				// such as "<p\nclass=y>text" loses "<p" and the newline in the second step and
				// "class=y>" in the third, leaving "text".
				String htmlStr = builderObject.toString().replaceAll("<(.*?)\\>", ""); // Remove
																	// HTML Tag
				htmlStr = htmlStr.replaceAll("<(.*?)\\\n", ""); // Removes
																// all
																// <.*>
				htmlStr = htmlStr.replaceFirst("(.*?)\\>", ""); // Removes
																// first
																// >
				htmlStr = htmlStr.replaceAll("&nbsp;", " "); // Insert space
																// for nbsp
				htmlStr = htmlStr.replaceAll("&amp;", " "); // Insert space
															// for amp
				htmlStr = htmlStr.replaceAll("&quot;", "'"); // Insert '
															// for quot
				htmlStr = htmlStr.replaceAll("&#xe7;", "ç");
				htmlStr = htmlStr.replaceAll("&#xe3;", "ã");
				htmlStr = htmlStr.replaceAll("&#xf3;", "ó");
				htmlStr = htmlStr.replaceAll("&#xe1;", "á");
				htmlStr = htmlStr.replaceAll("&#xe9;", "é");
				htmlStr = htmlStr.replaceAll("&#xed;", "í");
				htmlStr = htmlStr.replaceAll("&#xea;", "ê");
				htmlStr = htmlStr.replaceAll("&#xc9;", "É");
				htmlStr = htmlStr.replaceAll("&middot;", "·");
				htmlStr = htmlStr.replaceAll("&lsquo;", "'");
				htmlStr = htmlStr.replaceAll("&rsquo;", "'");
				htmlStr = htmlStr.replaceAll("&rdquo;", "\"");
				htmlStr = htmlStr.replaceAll("&ldquo;", "\"");
				htmlStr = htmlStr.replaceAll("&sim;", "~");

				currentItem.setMediaDescription(htmlStr);
				checkLength = checkLength + htmlStr.length();
				AppLog.log("########  RSSParser  endElement   setDescription : "
						+ htmlStr + "\\\\checkLength : " + checkLength);
				// The limit is tested only here, after a description; for example title 60 + link
				// 40 + description 3950 gives 4050, so checkLength becomes -1 and later elements
				// are ignored.
				if (checkLength >= 4000)
					checkLength = -1;

				break;
			case "media:credit":
				currentItem.setMediaCredit(builderObject.toString());
				checkLength = checkLength + builderObject.toString().length();
				AppLog.log("########  RSSParser  endElement   setDate : "
						+ builderObject.toString() + "\\\\checkLength : "
						+ checkLength);
				break;
			}
		}
	}

	/**
	 * Returns the list this parser fills, not a copy, so it is complete only after the parse ends.
	 */
	public List<MediaRssNewsItem> getItemarrayList() {
		return itemarrayList;
	}
}
