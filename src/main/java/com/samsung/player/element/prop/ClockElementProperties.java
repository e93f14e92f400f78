/*
 * Adds the settings an analog clock needs to the shared element properties. Each value is a plain
 * field with a getter and a setter and no checks, so null paths and any hour count pass through as
 * given. AnalogClockImages extends this class unchanged.
 */
package com.samsung.player.element.prop;

/**
 * Properties of an analog clock: time zone ID, daylight-saving hours and the asset paths of the
 * dial and hand images.
 */
public class ClockElementProperties extends ElementProperties {

	private String timeZoneString;
	/**
	 * An int, so only whole hours; it stays 0 when never set.
	 */
	private int daylightSavingTime;
	/**
	 * Null until set. The four path fields hold the dial, hour, minute and second hand images.
	 */
	private String clockBgPath;
	private String clockHourPath;
	private String clockMinPath;
	private String clockSecPath;

	public String getTimeZoneString() {
		return timeZoneString;
	}

	public void setTimeZoneString(String timeZoneString) {
		this.timeZoneString = timeZoneString;
	}

	public int getDaylightSavingTime() {
		return daylightSavingTime;
	}

	public void setDaylightSavingTime(int daylightSavingTime) {
		this.daylightSavingTime = daylightSavingTime;
	}

	public String getClockBgPath() {
		return clockBgPath;
	}

	public void setClockBgPath(String clockBgPath) {
		this.clockBgPath = clockBgPath;
	}

	public String getClockHourPath() {
		return clockHourPath;
	}

	public void setClockHourPath(String clockHourPath) {
		this.clockHourPath = clockHourPath;
	}

	public String getClockMinPath() {
		return clockMinPath;
	}

	public void setClockMinPath(String clockMinPath) {
		this.clockMinPath = clockMinPath;
	}

	public String getClockSecPath() {
		return clockSecPath;
	}

	public void setClockSecPath(String clockSecPath) {
		this.clockSecPath = clockSecPath;
	}
}
