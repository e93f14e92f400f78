package app.util;

public final class TimeUtils {
	static {
		new AppLog();
	}

	public TimeUtils() {
	}

	/**
	 * Parse a time string to total seconds.
	 * Example: "00:20:45" returns "20x60+45 = 1245"
	 *
	 * @param  time  input time in string
	 * @return Total time in seconds
	 */
	public static long parseTimeToSeconds(String time) {
		// Null or empty input gives 0.
		long seconds = 0;

		// The input must be fixed-width "HH:MM:SS". A shorter string makes substring throw, and a
		// non-digit field makes parseInt throw.
		if(null != time && !time.isEmpty()){
			int hrsOffset = 0;
			int hrsLen = 2;
			int minsOffset = 3;
			int minsLen = 2;
			int secsOffset = 6;
			int secsLen = 2;

			// hrsLen works as the end index only because hrsOffset is 0. For example, "01:02:03"
			// gives 3600 + 120 + 3 = 3723.
			seconds = ((long)Integer.parseInt(time.substring(hrsOffset, hrsLen)) * (60 * 60))
					+ ((long)Integer.parseInt(time.substring(minsOffset, minsOffset + minsLen)) * 60)
					+ (Integer.parseInt(time.substring(secsOffset, secsOffset + secsLen)));
		}

		return seconds;
	}
}
