package com.samsung.eauthor.adclip.mediaio;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

/**
 * Works out the frame rate of a video whose container gives none, by counting the samples of its
 * first video track over the track's duration. The last calculated rate is kept (0 = none yet).
 */
public class FrameRateCalculator {
	private static final String TAG = FrameRateCalculator.class.getSimpleName();
	private static FrameRateCalculator instance;
	private int calculatedFrameRate;

	public static synchronized FrameRateCalculator getInstance() {
		if (instance == null) {
			instance = new FrameRateCalculator();
		}
		return instance;
	}

	public int getCalculatedFrameRate() {
		return calculatedFrameRate;
	}

	public int getFramRate(String path) {
		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(path);
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
					extractor.selectTrack(i);
					long durationUs = format.getLong(MediaFormat.KEY_DURATION);
					int frames = 0;
					while (extractor.getSampleTime() >= 0) {
						frames++;
						extractor.advance();
					}
					if (durationUs > 0) {
						calculatedFrameRate = Math.round(frames * 1000000f / durationUs);
					}
					break;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "frame rate calculation failed: " + e);
		} finally {
			extractor.release();
		}
		return calculatedFrameRate;
	}
}
