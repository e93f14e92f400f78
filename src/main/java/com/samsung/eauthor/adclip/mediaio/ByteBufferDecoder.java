/*
 * Decodes the video track of a file into raw YUV frames copied into caller byte arrays, using a
 * MediaCodec that a MediaExtractor feeds in ByteBuffer mode. SetDecoder must run first: it probes
 * whether the file seeks reliably, opens the main extractor, starts the codec, decodes one frame
 * so the output format is known, and rewinds to zero. SeekTo and ReadFrame then share the codec,
 * the main extractor and the end-of-stream flag; when probing finds seeking unreliable, a second
 * extractor locates sync frames so that SeekTo can decode forward from them. Each loop checks the
 * static NativeFXEngine.isSummarizerCancel flag and returns early when it is set, and Close
 * releases the codec and both extractors.
 */
package com.samsung.eauthor.adclip.mediaio;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.samsung.eauthor.adclip.fxengine.NativeFXEngine;

import java.nio.ByteBuffer;

import app.util.AppUtils;

public class ByteBufferDecoder implements Decoder {
	private static final String TAG = ByteBufferDecoder.class.getSimpleName();
	private MediaCodec mDecoder;
	private MediaExtractor mExtractor, mExtractorForSeeking;
	private MediaFormat mInputFormat, mOutputFormat;
	/**
	 * Set when the codec emits its end-of-stream buffer, and cleared on every flush in SeekTo.
	 */
	private boolean mIsEndOfStream;
	private long mDurationUsec;
	/**
	 * Result of checkForSeekSupport; it chooses between the fast and slow branches of SeekTo.
	 */
	private boolean mIsSeekSupported;
	private String mInputVideoPath;
	private int mFrameRate;

	private final int DOWNGRADED_WIDTH = 1280;
	private final int DOWNGRADED_HEIGHT = 720;
	
	private static boolean handleUnderFlowCase = false;

	public ByteBufferDecoder() {
		Log.i(TAG, "ByteBuffer Decoder was created.");
	}

	/**
	 * Seeks the first video track to the closest sync frame at 1.5 second steps over at most 30
	 * seconds, and judges seeking unsupported if two consecutive probes return the same sample
	 * time. Example: a 10 s file whose only sync frame is at 0 gives 0 for the probes at both 0
	 * and 1.5 s, so the flag becomes false. With no video track the duration stays 0, the probe
	 * loop never runs, and the flag ends true.
	 */
	private void checkForSeekSupport(String path) {

		MediaExtractor extractor = null;
		try {

			mIsSeekSupported = false;
			long duration = 0;
			extractor = new MediaExtractor();
			extractor.setDataSource(path);

			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat format = extractor.getTrackFormat(i);

				String mime = format.getString(MediaFormat.KEY_MIME);

				if (mime.startsWith("video/")) {
					extractor.selectTrack(i);
					duration = format.getLong(MediaFormat.KEY_DURATION);
					break;
				}
			}

			// Only the first 30 seconds are probed
			long durationToCheck = duration > 30 * 1000000 ? 30 * 1000000
					: duration;
			long previousTime = 999; // just to be sure that
										// (previousTime!=currentTime)
			long currentTime = 0;
			mIsSeekSupported = true;
			// Seeking is unsupported if two probes land on the same sample
			for (long i = 0; i < durationToCheck; i += 1500000) {
				extractor.seekTo(i, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
				currentTime = extractor.getSampleTime();
				Log.i(TAG, String.format("Test %d, cur : %d, pre : %d", i,
						currentTime, previousTime));
				if (previousTime == currentTime) {
					mIsSeekSupported = false;
					break;
				}
				previousTime = currentTime;
			}

			Log.i(TAG, "Seek Support : " + mIsSeekSupported);
			extractor.release();
		} catch (Exception e) {
			e.printStackTrace();
			if (extractor != null) {
				extractor.release();
			}
		}

	}

	/**
	 * Opens a second extractor on the first video track so that SeekTo can look up the previous
	 * sync frame without moving the main extractor. If this fails, the field is left null.
	 */
	private void SetSeekingExtractor(String path) {
		try {
			mExtractorForSeeking = new MediaExtractor();
			mExtractorForSeeking.setDataSource(path);

			for (int i = 0; i < mExtractorForSeeking.getTrackCount(); i++) {
				MediaFormat format = mExtractorForSeeking.getTrackFormat(i);

				String mime = format.getString(MediaFormat.KEY_MIME);

				if (mime.startsWith("video/")) {
					mExtractorForSeeking.selectTrack(i);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mExtractorForSeeking != null) {
				mExtractorForSeeking.release();
			}
			mExtractorForSeeking = null;
		}
	}

	@Override
	public boolean SetDecoder(String InPath) {

		try {
			// The cancel check runs before anything is opened, so a cancelled run leaves the codec
			// unconfigured.
			if (NativeFXEngine.isSummarizerCancel) {
				Log.i(TAG,
						"SRI-D:: SetDecoder() - isSummarizerCancel="
								+ NativeFXEngine.isSummarizerCancel);
				return false;
			}

			String mime = null;

			if (!AppUtils.fileExists(InPath)) {
				Log.i(TAG, "InputVideoPath DOES NOT EXITS...... ");
				return false;
			}
			mInputVideoPath = InPath;
			Log.i(TAG, "Set decoder file : " + mInputVideoPath);
			mIsEndOfStream = false;
			mIsSeekSupported = false;
			// The seek extractor is created only when probing fails, so mExtractorForSeeking stays
			// null for files that seek well.
			checkForSeekSupport(InPath);
			if (!mIsSeekSupported) {
				SetSeekingExtractor(InPath);
			}

			mExtractor = new MediaExtractor();
			mExtractor.setDataSource(InPath);

			for (int i = 0; i < mExtractor.getTrackCount(); i++) {
				MediaFormat format = mExtractor.getTrackFormat(i);

				mime = format.getString(MediaFormat.KEY_MIME);

				if (mime.startsWith("video/")) {
					mExtractor.selectTrack(i);
					mInputFormat = format;

					Log.i(TAG, "Format retrieve from media Extractor-----::"
							+ format);
					mDurationUsec = format.getLong(MediaFormat.KEY_DURATION);

					// Calculate the frame rate when the container does not provide one
					if (!format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
						Log.i(TAG,
								" failed to get frame rate from media Extractor . now trying to calculate .... ");

						// The computed rate is also written into the format, so the codec is
						// configured with it.
						mFrameRate = calculateVariableFrameRate(mInputVideoPath);
						Log.i(TAG, " Calculated frameRate.." + mFrameRate);
						format.setInteger(MediaFormat.KEY_FRAME_RATE,
								mFrameRate);
					} else {

						mFrameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
						Log.i(TAG, " Framerate present no need to calculate ::; "
								+ mFrameRate);
					}

					break;
				}
			}

			mDecoder = MediaCodec.createDecoderByType(mime);
			mDecoder.configure(mInputFormat, null, null, 0);
			mDecoder.start();
			// The decode with a null array copies nothing; it loops until the first real frame,
			// and on the way INFO_OUTPUT_FORMAT_CHANGED fills mOutputFormat for GetWidth and
			// GetHeight. SeekTo(0) always takes the flushing branch, so reading restarts at the
			// beginning.
			ReadFrame(null);
			SeekTo(0);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * A nonzero rate already cached in the FrameRateCalculator singleton is reused, and only zero
	 * triggers a calculation from the file.
	 */
	public int calculateVariableFrameRate(String inputVideoPath) {
		int frameRate = 0;
		FrameRateCalculator frameRateCalculator = FrameRateCalculator
				.getInstance();

		frameRate = frameRateCalculator.getCalculatedFrameRate();

		if (frameRate == 0) {
			frameRate = frameRateCalculator.getFramRate(inputVideoPath);

		}
		return frameRate;
	}

	@Override
	public long SeekTo(long timeUS) {
		long currentSampleTimeUS = -1;
		// An out-of-range time or a cancel returns -1 without touching the codec or the
		// extractors.
		if (timeUS < 0 || timeUS >= GetDurationUs()
				|| NativeFXEngine.isSummarizerCancel) {
			if (NativeFXEngine.isSummarizerCancel) {
				Log.i(TAG,
						"SRI-D:: SeekTo() - isSummarizerCancel="
								+ NativeFXEngine.isSummarizerCancel);
			}

			return currentSampleTimeUS;
		}

		if (mIsSeekSupported || timeUS == 0) {
			// The flush discards samples already queued from the old position, which would
			// otherwise come out before frames from the new one.
			mDecoder.flush();
			mIsEndOfStream = false;
			mExtractor.seekTo(timeUS, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
			currentSampleTimeUS = mExtractor.getSampleTime();
		} else {
			mExtractorForSeeking.seekTo(timeUS,
					MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			long seekSampleTime = mExtractorForSeeking.getSampleTime();
			long currentSampleTime = mExtractor.getSampleTime();

			// Only rewind when the current position is outside the sync frame's range
			if ((currentSampleTime < seekSampleTime)
					|| (currentSampleTime > timeUS)) {
				// Example: target 5.0 s, previous sync 4.0 s. If the current sample is at 4.5 s,
				// there is no flush and decoding continues from 4.5 s; if it is at 6.0 s, the
				// codec is flushed and the extractor rewound to 4.0 s.
				mDecoder.flush();
				mIsEndOfStream = false;
				mExtractor.seekTo(timeUS, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			}

			currentSampleTimeUS = mExtractor.getSampleTime();
			// Decode forward until within 1.5 frame durations of the target
			long frametime = (long) ((long) (1.0 / mFrameRate * 1000000) * 1.5);

			long nextSampleTime = 0;
			while ((currentSampleTimeUS + frametime < timeUS)
					&& (currentSampleTimeUS != -1)) {
				// ReadFrame returns -1 only on end of stream or cancel, which ends this loop.
				nextSampleTime = ReadFrame(null);
				currentSampleTimeUS = nextSampleTime;
			}
		}

		return currentSampleTimeUS;
	}

	@SuppressLint("NewApi")
	@Override
	public long ReadFrame(byte[] Yuv) {
		ByteBuffer byteBuffer = null;
		MediaCodec.BufferInfo info;
		int decoderStatus;

		long sampleTime = -1;

		while (true) {
			if (NativeFXEngine.isSummarizerCancel) {
				Log.i(TAG,
						"SRI-D:: ReadFrame() - isSummarizerCancel="
								+ NativeFXEngine.isSummarizerCancel);
				return -1;
			}

			if (NativeFXEngine.isSummarizerCancel) {
				Log.i(TAG,
						"SRI-D:: ReadFrame() FOR LOOP :- isSummarizerCancel="
								+ NativeFXEngine.isSummarizerCancel);
				return -1;
			}

			int idx = mDecoder.dequeueInputBuffer(10000);

			if (idx != MediaCodec.INFO_TRY_AGAIN_LATER) {
				byteBuffer = mDecoder.getInputBuffers()[idx];
				int size = mExtractor.readSampleData(byteBuffer, 0);
				sampleTime = mExtractor.getSampleTime();
				int sampleFlag = mExtractor.getSampleFlags();

				// A negative size means no sample was read: the buffer then carries only the end
				// of stream.
				if (size >= 0) {
					mDecoder.queueInputBuffer(idx, 0, size, sampleTime,
							sampleFlag);
				}

				// The end-of-stream flag goes only on a buffer that received no sample, so the
				// last real sample is queued once and the flag follows on a later call.
				boolean hasNoData = !mExtractor.advance();
				if (hasNoData && size < 0) {
					mDecoder.queueInputBuffer(idx, 0, 0, 0,
							MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				}
			}

			// A fresh BufferInfo keeps size at 0 unless a real output buffer fills it, and that
			// size drives the exit test below.
			info = new MediaCodec.BufferInfo();

			while (true) {
				if (NativeFXEngine.isSummarizerCancel) {
					Log.i(TAG,
							"SRI-D:: ReadFrame() Another FOR LOOP- isSummarizerCancel");
					return -1;
				}

				decoderStatus = mDecoder.dequeueOutputBuffer(info, 10000);
				if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					mOutputFormat = mDecoder.getOutputFormat();
					sampleTime = -1;
					break;
				}
				if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					// Not using buffers
					continue;
				}
				if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
					sampleTime = -1;
					break;
				}

				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					Log.i(TAG, "Decoder buffer had end of stream.");
					mDecoder.releaseOutputBuffer(decoderStatus, false);
					continue;
				}
				// Other negative statuses are simply polled again.
				if (decoderStatus < 0) {
					continue;
				}

				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					sampleTime = -1;
					Log.i(TAG, "Decoder End of Stream, " + info.size);
					mIsEndOfStream = true;
					break;
				}

				int FrameSize = info.size;
				sampleTime = info.presentationTimeUs;
				if (FrameSize >= 0 && Yuv != null) {
					// Stride times slice height times 1.5 gives the YUV 4:2:0 frame size; for
					// example, 1280 × 720 gives 1,382,400 bytes.
					int MCBufferLength = (int) (GetWidth() * GetHeight() * 1.5);
					if (Yuv.length >= MCBufferLength) {
						ByteBuffer buffer;
						// duplicate() lets position and limit change without altering the codec's
						// own buffer.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							buffer = mDecoder.getOutputBuffer(decoderStatus)
									.duplicate();
						} else {
							buffer = mDecoder.getOutputBuffers()[decoderStatus]
									.duplicate();
						}

						buffer.position(info.offset);
						buffer.limit(info.offset + FrameSize);

						try {
							int remaining = buffer.remaining();
							// At most one frame is copied, and fewer bytes if the decoded buffer
							// is shorter.
							if (MCBufferLength > remaining) {
								buffer.get(Yuv, 0, remaining);
							} else {
								buffer.get(Yuv, 0, MCBufferLength);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Log.i(TAG,
								"Input yuvBuffer size is small than MediaCodec bufferSize.");
						Log.i(TAG,
								"yuvBuffer(" + Yuv.length + "), MCBuffer("
										+ MCBufferLength + ")");
					}
				}

				// The codec was configured without a surface, so the buffer is released without
				// rendering.
				mDecoder.releaseOutputBuffer(decoderStatus, false);
				break;
			}

			// Feed more input until a non-empty frame or end of stream arrives
			if (info.size > 0 || mIsEndOfStream) {
				break;
			}
		}
		return sampleTime;
	}

	@Override
	public int GetWidth() {
		if (NativeFXEngine.isSummarizerCancel) {
			Log.i(TAG,
					"SRI-D:: GetWidth() - isSummarizerCancel="
							+ NativeFXEngine.isSummarizerCancel);
			return 1;
		}

		mOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
		// Returns the row stride, not the width, so the frame size used in ReadFrame covers padded
		// rows; a cancel returns 1 instead.
		return mOutputFormat.getInteger(MediaFormat.KEY_STRIDE);
	}

	@Override
	public int GetHeight() {
		if (NativeFXEngine.isSummarizerCancel) {
			Log.i(TAG,
					"SRI-D:: GetHeight() - isSummarizerCancel="
							+ NativeFXEngine.isSummarizerCancel);
			return 1;
		}

		mOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
		// Returns the slice height, which counts padded rows, and returns 1 on cancel.
		return mOutputFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
	}

	@Override
	public float GetFrameRate() {
		return mFrameRate;
	}

	@Override
	public long GetDurationUs() {

		return mDurationUsec;
	}

	@Override
	public void Close() {
		Log.i(TAG, "ByteBuffer Decoder was Destroyed.");
		if (mExtractorForSeeking != null) {
			mExtractorForSeeking.release();
			mExtractorForSeeking = null;
		}
		if (mDecoder != null) {
			mDecoder.stop();
			mDecoder.release();
			mDecoder = null;
		}
		if (mExtractor != null) {
			mExtractor.release();
			mExtractor = null;
		}
	}
}
