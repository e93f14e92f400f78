package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/** Collection of utilities dealing with I/O-related functions. */
public final class IoUtils {
	static {
		// Creates an AppLog instance once, when this class is first loaded, before any method here
		// logs.
		new AppLog();
	}

	/**
	 * Closes the specified stream.
	 *
	 * @stream The stream to close.
	 */
	public static void closeQuietly(InputStream stream) {
		// A null stream is ignored. A close failure is logged and not rethrown, so this can be
		// called from a finally block.
		if (null != stream) {
			try {
				stream.close();
			}
			catch(IOException ioe) {
				AppLog.logError(ioe);
			}
		}
	}

	/**
	 * Closes the specified stream.
	 *
	 * @stream The stream to close.
	 */
	public static void closeQuietly(OutputStream stream) {
		if (null != stream) {
			try {
				stream.close();
			}
			catch(IOException ioe) {
				AppLog.logError(ioe);
			}
		}
	}

	/**
	 * Closes the specified reader.
	 *
	 * @reader The reader to close.
	 */
	public static void closeQuietly(Reader reader) {
		if (null != reader) {
			try {
				reader.close();
			}
			catch(IOException ioe) {
				AppLog.logError(ioe);
			}
		}
	}

	/**
	 * Closes the specified writer.
	 *
	 * @writer The writer to close.
	 */
	public static void closeQuietly(Writer writer) {
		if (null != writer) {
			try {
				writer.close();
			}
			catch(IOException ioe) {
				AppLog.logError(ioe);
			}
		}
	}
}
