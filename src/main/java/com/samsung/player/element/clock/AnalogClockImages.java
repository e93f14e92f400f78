package com.samsung.player.element.clock;

/**
 * Asset paths of a clock's dial and hand images.
 */
public class AnalogClockImages {

	private String clockBgPath;
	private String clockHourPath;
	private String clockMinPath;
	private String clockSecPath;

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
