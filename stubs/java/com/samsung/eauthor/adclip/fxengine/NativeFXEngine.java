// STAND-IN for the native ADClip video effects engine, which is outside this program (see below).
package com.samsung.eauthor.adclip.fxengine;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * STAND-IN for the native ADClip video effects engine (a renderer outside this program, not rebuilt
 * here). It only lets the project's code run: it applies no theme or effect. "Rendering" writes the
 * clip file by copying the first source into the output path, reports progress once per source, and
 * stops when isSummarizerCancel is set (the flag that ByteBufferDecoder polls for the engine).
 */
public class NativeFXEngine {

	public static volatile boolean isSummarizerCancel;

	public interface ProgressListener {
		void onProgress(int percent);
	}

	/** Returns false when there is no source, on a cancel, or when the output cannot be written. */
	public static boolean render(List<String> sources, String outputPath, ProgressListener listener) {
		if (sources.isEmpty()) {
			return false;
		}
		for (int i = 0; i < sources.size(); i++) {
			if (isSummarizerCancel) {
				return false;
			}
			if (i == 0) {
				try (InputStream in = new FileInputStream(sources.get(0));
						OutputStream out = new FileOutputStream(outputPath)) {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} catch (IOException e) {
					return false;
				}
			}
			listener.onProgress((i + 1) * 100 / sources.size());
		}
		return !isSummarizerCancel;
	}
}
