/*
 * Shows a media RSS feed in a MediaRssView and keeps it current from background threads.
 * prepareContent builds the view sized to the element with an empty item list, then schedules
 * mediaRSSFeedRetriver to run immediately and every reloadDurationValue minutes. Each run starts
 * an AsyncTask that downloads and SAX-parses the feed off the main thread. When the list changed,
 * onPostExecute sends message 1 to handler, once or every displayCycleValue minutes, and the
 * handler redraws the view or shows an error toast. itemlist and both executors are shared across
 * threads, and cleanUpObjects clears the list and shuts down both executors on stop or removal.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.samsung.player.element.lfd.mrss.parser.MediaRssParser;
import com.samsung.player.element.lfd.mrss.view.MediaRssNewsItem;
import com.samsung.player.element.lfd.mrss.view.MediaRssView;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.MediaRssElementProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.util.AppLog;
import app.util.IoUtils;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MediaRssPlayer extends ElementPlayer {

	/**
	 * URLs starting with this prefix or PREFIX_HTTP keep their scheme; any other URL gets
	 * PREFIX_HTTP prepended.
	 */
	private static final String PREFIX_HTTPS = "https://";

	private static final String PREFIX_HTTP = "http://";

	//MediaRss element parent layout;
	private MediaRssView mrssView = null;
	/**
	 * Replaced by the parsing thread and read by the handler; null before createMediaRSSView and
	 * again after cleanUpObjects.
	 */
	private List<MediaRssNewsItem> itemlist = null;
	
	private ScheduledExecutorService retrieveRSSFeedsThreadPool = null;
	/**
	 * Replaced on each update that uses a display cycle; retrieveRSSFeed shuts the previous one
	 * down before it swaps itemlist.
	 */
	private ScheduledExecutorService rssDisplayThreadPool = null;
	/**
	 * A single Toast is reused, so repeated failures update its text instead of stacking new
	 * toasts.
	 */
	private Toast errorMsg = null;
	
	private boolean isDebugEnabled = true;
	private AppLog logger = new AppLog(this,isDebugEnabled);

	static {
		PlayerFactory.registerPlayer(PlayerType.MRSS, MediaRssPlayer.class);
	}


	protected MediaRssPlayer(
			ElementProperties elementProperties, Context context, String eventId) {
		super(elementProperties, context, eventId);
	}

	static MediaRssPlayer constructPlayer(ElementProperties props, Context context, String eventId) { 
		return new MediaRssPlayer(props, context, eventId); 
	}

	
	@Override
	public Object getExistingState() {
		// A new empty Object carries no state, and restoreSavedState does nothing with it.
		return new Object();
	}

	@Override
	protected void restoreSavedState() {

	}

	/**
	 * Schedules the periodic reloading of the media rss feed.
	 */
	private void handleMediaRssUpdation() {
		
		String rssUrl = ((MediaRssElementProperties)elementProperties).getMediaRssUrl();
		int displayCycleValue = ((MediaRssElementProperties)elementProperties).getDisplayCycleValue();
		int reloadDurationValue = ((MediaRssElementProperties)elementProperties).getReloadDurationValue();
		AppLog.log("MediaRssPlayer.handleRssUpdation() :: " + "displayCycleValue = "
				+ displayCycleValue +" reloadDurationValue = " +  reloadDurationValue + " rssUrl = " + rssUrl);
		
		// Created even when nothing is scheduled, so cleanUpObjects has an executor to shut down
		// after any prepare.
		retrieveRSSFeedsThreadPool = Executors.newSingleThreadScheduledExecutor();
		
		// Reload the feed every reloadDurationValue minutes
		int delay = 0;
		// An empty URL or a reload duration of zero or less schedules nothing, so the view stays
		// empty. With reloadDurationValue 5, fetches start at 0, 5, 10 minutes and so on.
		if (rssUrl != null && rssUrl.length() > 0 && mediaRSSFeedRetriver != null && reloadDurationValue > 0) {
			retrieveRSSFeedsThreadPool.scheduleAtFixedRate(mediaRSSFeedRetriver,
					delay, reloadDurationValue, TimeUnit.MINUTES);
		}
	}

	/**
	 * Creates the media rss view with the size of the element.
	 */
	private void createMediaRSSView() {

		int marginX = elementProperties.getElementLayoutParams().getX();
		int marginY = elementProperties.getElementLayoutParams().getY();
		int width = elementProperties.getElementLayoutParams().getWidth();
		int height = elementProperties.getElementLayoutParams().getHeight();

		// Starts empty, so the first completed fetch always counts as updated.
		itemlist = new ArrayList<MediaRssNewsItem>();
		mrssView = new MediaRssView(context, "", 0, width, height, (MediaRssElementProperties)elementProperties);
		mrssView.setMinimumHeight(height);
		mrssView.setMinimumWidth(width);
		mrssView.setMediaRssView(itemlist, width, height);

		
	}
	

	 /**
	  * Created with the no-argument constructor, the Handler binds to the Looper of the thread
	  * that constructs the player, so messages sent from executor threads update the view on that
	  * thread.
	  */
	 private Handler handler = new Handler() {
			private int displayCycleValue = ((MediaRssElementProperties)elementProperties).getDisplayCycleValue();
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case 1:
					// Message 1 redraws with the current list, or shows the network toast when the
					// list is null or empty.
					if(itemlist != null && itemlist.size() > 0 ) {
						int width = -1;
						int height = -1;
						mrssView.setMediaRssView(itemlist, width, height);
					} else {
						if(errorMsg == null) {
							errorMsg = Toast.makeText(context, "Network Problem while downloading RSS Data", Toast.LENGTH_SHORT);
						} else {
							errorMsg.setText("Network Problem while downloading RSS Data");
						}
						errorMsg.show();
					}
					break;
				}
			}
		};

	// Loads the RSS feeds
	private Runnable mediaRSSFeedRetriver = new Runnable() {
		@Override
		public void run() {
			// The URL is read again on each run, so a changed URL takes effect at the next reload.
			String rssUrl = ((MediaRssElementProperties)elementProperties).getMediaRssUrl();
			rssUrl = checkAndAppendHTTP(rssUrl);
			new RetrieveMediaRSSFeeds(rssUrl).execute();
			AppLog.log("MediaRssPlayer.enclosing_method() :: RetrieveRSSFeeds");
		}
	};

	// Checks url passed to it and appends with http prefiex
	private String checkAndAppendHTTP(String rssUrl) {
		if (!(rssUrl.startsWith(PREFIX_HTTP) || rssUrl.startsWith(PREFIX_HTTPS)))
			rssUrl = PREFIX_HTTP + rssUrl;
		AppLog.log("MediaRssPlayer.checkAndAppendHTTP() :: returing url = " + rssUrl);
		return rssUrl;
	}

	// Called asynchronously inorder not to block the main thread
	class RetrieveMediaRSSFeeds extends AsyncTask<Void, Void, Void> {
		private String mediaRssUrl = null;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * result visible to onPostExecute.
		 */
		private boolean updated = false;

		public RetrieveMediaRSSFeeds(String url) {
			this.mediaRssUrl = url;
		}

		@Override
		protected Void doInBackground(Void... params) {
			updated = retrieveRSSFeed(mediaRssUrl);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Read when the fetch finishes, so the current property value decides how the view is
			// refreshed.
			int displayCycleValue = ((MediaRssElementProperties)elementProperties).getDisplayCycleValue();
			AppLog.log("MediaRssPlayer onPostExecute" + "rss feed updated status"
					+ updated);
			if (updated) {
				// With displayCycleValue zero or less the view is refreshed here; otherwise the display
				// pool refreshes it every displayCycleValue minutes, from now on.
				if(displayCycleValue <= 0) {
					handler.sendEmptyMessage(1);
				} else if (!bPlayerStopped) {
					// No new display executor is started once the player is stopped.
					rssDisplayThreadPool = Executors.newSingleThreadScheduledExecutor();
					rssDisplayThreadPool.scheduleAtFixedRate(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(1);
						}
					}, 0, displayCycleValue, TimeUnit.MINUTES);
				}
			}
		}
	}

	// /////// RSS parsing code /////////////

	// Downloads and parses the feed; returns true when the item list changed
	private boolean retrieveRSSFeed(String rssUrl) {

		// Stays false on every failure path.
		boolean updated = false;

		SAXParserFactory factory;
		factory = SAXParserFactory.newInstance();
		// MediaRssParser reads local names and prefixed names, as a namespace-aware reader gives
		// them (Android's default reader is one; others are not by default).
		factory.setNamespaceAware(true);
		SAXParser parser = null;
		URL url = null;
		// Each step logs its failure and leaves a null, so the later steps are skipped; once
		// opened, the stream is closed on every path.
		try {
			url = new URL(rssUrl);
		} catch (MalformedURLException e) {
			url = null;
			AppLog.logException(e);
		}
		InputStream in = null;
		if (url != null) {
			try {
				in = url.openStream();
			} catch (IOException e) {
				AppLog.logException(e);
				in = null;
			}
		}
		if (in != null) {
			try {
				parser = factory.newSAXParser();
			} catch (ParserConfigurationException e) {
				AppLog.logException(e);
				parser = null;
			} catch (SAXException e) {
				AppLog.logException(e);
				parser = null;
			}
			if (parser == null) {
				IoUtils.closeQuietly(in);
			} else {
				XMLReader xmlreader = null;
				try {
					xmlreader = parser.getXMLReader();
				} catch (SAXException e) {
					AppLog.logException(e);
					xmlreader = null;
				}
				if (xmlreader == null) {
					IoUtils.closeQuietly(in);
				} else {

					// Do not resolve external entities of the downloaded feed
					try {
						// A reader that rejects these features only logs it, and parsing
						// continues.
						xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						AppLog.logException(e);
					}

					MediaRssParser reader = new MediaRssParser();
					xmlreader.setContentHandler(reader);
					InputSource inputsource = new InputSource(in);
					try {
						// After a failed parse the parser's item list is still read and compared
						// below.
						xmlreader.parse(inputsource);
					} catch (IOException e) {
						AppLog.logException(e);
					} catch (SAXException e) {
						AppLog.logException(e);
					} finally {
						IoUtils.closeQuietly(in);
					}

					List<MediaRssNewsItem> latestItemlist = reader.getItemarrayList();
					
					// Change detection compares only the first item. A feed whose first item is
					// unchanged, or a reload without items, counts as not updated.
					if (itemlist != null && itemlist.size() > 0) {
						if (!latestItemlist.isEmpty() && !latestItemlist.get(0).equals(itemlist.get(0))) {
							updated = true;
							if(rssDisplayThreadPool != null){
								rssDisplayThreadPool.shutdownNow();
							}
							itemlist = latestItemlist;
						}
					} else {
						// On the first load any result counts as updated, even an empty one. With
						// zero items, message 1 then finds an empty list and shows the network
						// toast.
						if(rssDisplayThreadPool != null){
							rssDisplayThreadPool.shutdownNow();
						}
						updated = true;
						itemlist = latestItemlist;
					}
				}
			}
		}

		return updated;
	}

	@Override
	protected void prepareContent() {
		AppLog.log("MediaRssPlayer.prepareContent() :: called");
		// The empty item list and the view must exist before the first fetch is scheduled.
		createMediaRSSView();
		handleMediaRssUpdation();
	}

	@Override
	protected void renderElement() {
		AppLog.log("MediaRssPlayer.renderElement() :: called");
		parentLayout.addView(mrssView);
	}


    public void stopPlayContent()
    {
    	// Executors are shut down before the base class stops, so no further fetch or display
    	// message is scheduled.
    	cleanUpObjects();
       super.stopPlayContent();
    }
    
    private void cleanUpObjects(){
    	AppLog.log("MediaRssPlayer.cleanUpObjects() :: cleaning objects");
    	//clean up objects
    	itemlist = null;
		if(retrieveRSSFeedsThreadPool != null) {
			retrieveRSSFeedsThreadPool.shutdownNow();
		}if(rssDisplayThreadPool != null){
			rssDisplayThreadPool.shutdownNow();
		}
    }

	protected void removeElement() {
		AppLog.log("MediaRssPlayer.removeElement() :: called");
		parentLayout.removeAllViews();
		cleanUpObjects();
		// The layout is detached from its parent only when the player has not been stopped.
		if(bPlayerStopped == false)
			removeViewFromParent();
		AppLog.log("RSS Element Removed");
	}


	/**
	 * Content updates are ignored; the feed refreshes itself on its own schedule.
	 */
	@Override
	protected void updatePlayer(Object content) {
		
	}

}
