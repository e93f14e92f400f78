package app.util;

import android.util.Log;

/** Thin wrapper over android.util.Log with the project's tag. */
public final class AppLog {
	private static final String TAG = "AppLog";

	public AppLog() {
	}

	/** The owner and its debug flag are accepted for the callers' form; every message goes to one tag. */
	public AppLog(Object owner, boolean debugEnabled) {
	}

	public static void log(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void debug(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void logError(Throwable t) {
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}

	public static void logException(Exception e) {
		logError(e);
	}
}
