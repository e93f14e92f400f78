package app.util;

import android.util.Log;

/** Thin wrapper over android.util.Log with the project's tag. */
public final class AppLog {
	private static final String TAG = "ContentCreator";

	private String owner = TAG;
	private boolean debugEnabled = true;

	public AppLog() {
	}

	public AppLog(Object owner, boolean debugEnabled) {
		this.owner = owner.getClass().getSimpleName();
		this.debugEnabled = debugEnabled;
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
