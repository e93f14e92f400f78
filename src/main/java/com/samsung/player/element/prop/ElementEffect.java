package com.samsung.player.element.prop;

/**
 * One effect of an element: its name (fade, or a slide from its direction), direction and
 * duration.
 */
public class ElementEffect {

	private String name;
	private String direction;
	private long durationMillis;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public long getDurationMillis() {
		return durationMillis;
	}

	public void setDurationMillis(long durationMillis) {
		this.durationMillis = durationMillis;
	}
}
