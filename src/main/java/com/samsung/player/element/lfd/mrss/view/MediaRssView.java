/*
 * Shows the items of a parsed MediaRSS feed one at a time in a RelativeLayout, looping back to the
 * first after the last. setMediaRssView takes the list, or builds a placeholder with an icon and
 * the feed URL when the list is empty, and renderMediaRSS dispatches on each item's medium. A
 * video plays in a VideoView whose completion or error moves to the next item. An image is fetched
 * in the background by AsyncTaskLoadImage, shown, and after its duration replaced by the next item
 * through the handler. All paths share initialURLIndex, mrssItemlist and mediaRSSIcon, and pending
 * image steps are cancelled by setMediaRssView and onDetachedFromWindow.
 */
package com.samsung.player.element.lfd.mrss.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.samsung.etablet.contentcreator.R;
import com.samsung.player.element.prop.MediaRssElementProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import app.util.AppLog;
import app.util.IoUtils;

public class MediaRssView extends RelativeLayout {

	private ImageView mediaRSSIcon;
	private RelativeLayout relMediaRssImgView;
	ScheduledExecutorService retrieveMediaRSSFeedsThreadPool;
	private Context context = null;
	private long initialTime = -1;
	/**
	 * Position of the item being shown, or of the next one once an image is up; every path wraps
	 * it to 0 at the list's end.
	 */
	private int initialURLIndex = 0;
	/**
	 * The list given to setMediaRssView, kept as passed; all index arithmetic uses its size.
	 */
	private List<MediaRssNewsItem> mrssItemlist = null;
	public ArrayList<String> url = null;

	private boolean isDebugEnabled = false;
	private AppLog logger = new AppLog(this, isDebugEnabled);
	private MediaRssElementProperties rssElementProperties = null;
	/**
	 * Bound to the looper of the thread that constructs the view; it carries the image steps that
	 * can be cancelled.
	 */
	private Handler handler = new Handler();

	public MediaRssView(Context context, String pathURI, int x, int y,
			int screenHeight, MediaRssElementProperties feedElementProperties) {
		super(context);
		this.context = context;
		this.rssElementProperties = feedElementProperties;
	}

	/**
	 * initialURLIndex is not reset here, so a repeated call resumes at the current item, or at the
	 * first one when the new list is shorter.
	 */
	public void setMediaRssView(List<MediaRssNewsItem> rssItemList, int w, int h) {

		// Start Media RSS

		initialTime = -1;
		if (rssItemList != null && rssItemList.size() > 0) {
			// The placeholder, a playing video and the pending steps of the previous list go, so
			// only one rotation runs.
			handler.removeCallbacksAndMessages(null);
			removeAllViews();
			this.mrssItemlist = rssItemList;
			if (initialURLIndex >= rssItemList.size())
				initialURLIndex = 0;
			renderMediaRSS(initialURLIndex);
		} else {
			// w and h size only this placeholder; item views use MATCH_PARENT.
			relMediaRssImgView = new RelativeLayout(context);
			LayoutParams placeholderParams = new LayoutParams(w, h);
			relMediaRssImgView.setBackgroundColor(Color.parseColor("#eaf4ff"));
			relMediaRssImgView.setLayoutParams(placeholderParams);

			mediaRSSIcon = new ImageView(context);
			mediaRSSIcon.setBackgroundResource(R.drawable.ss_icon_media_rss);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relMediaRssImgView.addView(mediaRSSIcon, params);
			TextView txtMediaRssUrl = new TextView(context);
			txtMediaRssUrl.setTextSize(24);
			txtMediaRssUrl.setTextColor(Color.BLACK);
			txtMediaRssUrl.setText(rssElementProperties.getMediaRssUrl());
			LayoutParams urlParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			urlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			relMediaRssImgView.addView(txtMediaRssUrl, urlParams);
			addView(relMediaRssImgView);
		}
	}

	/**
	 * An item whose medium is neither video nor image, ignoring case, including a null medium,
	 * renders nothing and schedules nothing, so the rotation stops there.
	 */
	private void renderMediaRSS(int initialURLIndex) {
		MediaRssNewsItem item = mrssItemlist.get(initialURLIndex);
		if ("video".equalsIgnoreCase(item.getMediaMedium())) {
			renderVideo(item.getMediaUrl());
		}

		if ("image".equalsIgnoreCase(item.getMediaMedium())) {

			// the duration is given in seconds
			String duration = item.getMediaDuration();
			// A non-numeric duration makes parseDouble throw NumberFormatException out of this
			// method; a negative one such as "-2" gives -2000 and acts like a missing one.
			int millisec = duration == null ? -1 : (int) (Double.parseDouble(duration) * 1000);

			// The duration is a number of seconds, for example "2.5" gives 2500 ms. Without one
			// (-1) the image stays and no next item is scheduled.
			MediaRSSItemRetriever mediaRSSItemRetriever = new MediaRSSItemRetriever(
					millisec);
			// The image is loaded right away; renderImage schedules the next item.
			handler.post(mediaRSSItemRetriever);
		}

	}

	public void renderVideo(String url) {

		// Created outside the try so the listeners below still attach when setting the URI fails;
		// in that case the view is never added to the layout.
		final VideoView videoView = new VideoView(context);
		try {
			Uri videoURI = Uri.parse(url);
			videoView.setBackgroundColor(Color.WHITE);
			videoView.setVideoURI(videoURI);
			RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(videoParams);
			addView(videoView);
			videoView.requestFocus();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}

		videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					logger.log("MEDIA_INFO_BUFFERING_START");
					break;

				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					logger.log("MEDIA_INFO_BUFFERING_END");
					break;

				case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
					logger.log("MEDIA_INFO_VIDEO_RENDERING_START");
					// The white background set above covers the view until the first frame is
					// drawn.
					videoView.setBackgroundColor(Color.TRANSPARENT);
					break;
				}
				return true;
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Example: with 3 items, index 2 becomes 3 and wraps to 0, so the feed loops; the
				// finished view is removed before the next item is added.
				initialURLIndex++;
				if (initialURLIndex == mrssItemlist.size())
					initialURLIndex = 0;
				videoView.clearFocus();
				removeView(videoView);
				renderMediaRSS(initialURLIndex);

			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				initialURLIndex++;
				if (initialURLIndex == mrssItemlist.size())
					initialURLIndex = 0;
				videoView.clearFocus();
				removeView(videoView);
				renderMediaRSS(initialURLIndex);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener and the index advances only once.
				return true;
			}

		});

	}

	@Override
	protected void onDetachedFromWindow() {
		// Off the screen, no further item is loaded.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	public long getInitialTime() {
		return initialTime;
	}

	public void setInitialTime(long initialTime) {
		this.initialTime = initialTime;
	}

	/**
	 * Downloads one image in the background and, if the view is still attached, shows it and
	 * schedules the next item after playDuration milliseconds; a negative playDuration schedules
	 * nothing.
	 */
	class AsyncTaskLoadImage extends AsyncTask<String, String, Bitmap> {
		private static final String TAG = "AsyncTaskLoadImage";
		private int playDuration;

		public AsyncTaskLoadImage(int playDuration) {
			super();
			this.playDuration = playDuration;
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			Bitmap bitmap = null;
			InputStream in = null;
			// Any IOException, including a malformed URL, leaves bitmap null; renderImage then
			// shows an empty image and the rotation still moves on.
			try {
				in = (InputStream) new URL(args[0]).getContent();
				bitmap = BitmapFactory.decodeStream(in);

			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			} finally {
				IoUtils.closeQuietly(in);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// onPostExecute runs on the UI thread, where views may be added. A view taken off the
			// screen meanwhile shows nothing more.
			if (isAttachedToWindow()) {
				renderImage(bitmap);
			}
		}

		/**
		 * Function to display Media RSS as image.
		 * 
		 * @param bitmap
		 */
		public void renderImage(Bitmap bitmap) {
			mediaRSSIcon = new ImageView(context);

			// ORIGINAL_SIZE fills the view and crops the overflow; other fill types scale the
			// whole image to fit inside.
			if (rssElementProperties.getFillType() == MediaRssElementProperties.FILL_IN_TYPE.ORIGINAL_SIZE) {
				mediaRSSIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				mediaRSSIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			mediaRSSIcon.setImageBitmap(bitmap);
			// The index is advanced now, so the step posted below plays the following item.
			initialURLIndex++;
			if (initialURLIndex == mrssItemlist.size())
				initialURLIndex = 0;
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mediaRSSIcon.setLayoutParams(params);
			addView(mediaRSSIcon);
			// After the time specified, the next item plays as its own medium says
			if (playDuration >= 0) {
				// Example: a duration of 2500 with the image at index 0 of 3 shows item 1 after
				// 2.5 s; the step reads mediaRSSIcon and initialURLIndex when it runs, not when it
				// is posted.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						removeView(mediaRSSIcon);
						renderMediaRSS(initialURLIndex);
					}
				}, playDuration);
			}
		}

	}

	/**
	 * Posted by renderMediaRSS to carry an image item's duration into the download task.
	 */
	class MediaRSSItemRetriever implements Runnable {

		int playDuration;

		public MediaRSSItemRetriever(int playDuration) {
			this.playDuration = playDuration;
		}
		@Override
		public void run() {
			// mediaRSSIcon may still hold the image or placeholder icon added before, so it is
			// taken off before the new image is fetched.
			removeView(mediaRSSIcon);
			// The URL comes from initialURLIndex as it stands when this step runs.
			String mediaImageUrl = mrssItemlist.get(initialURLIndex)
					.getMediaUrl();
			new AsyncTaskLoadImage(playDuration).execute(mediaImageUrl);
			logger.log("RssPlayer.enclosing_method() :: RetrieveRSSFeeds");
		}
	}
}
