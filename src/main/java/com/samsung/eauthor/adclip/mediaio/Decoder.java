package com.samsung.eauthor.adclip.mediaio;

/**
 * A video source that the effects engine reads frame by frame: open a file, seek, read frames into
 * caller-supplied YUV buffers, and report the frame size, rate and duration.
 */
public interface Decoder {
	boolean SetDecoder(String path);

	long SeekTo(long timeUs);

	long ReadFrame(byte[] yuv);

	int GetWidth();

	int GetHeight();

	float GetFrameRate();

	long GetDurationUs();

	void Close();
}
