package com.samsung.player.element.prop;

/**
 * Place and size of an element, in pixels.
 */
public class ElementLayoutParams {

	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public ElementLayoutParams(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Fits a rect of the image's size into this element's size with the aspect ratio kept and
	 * centres it; x and y of the result are offsets inside the element.
	 */
	public static ElementLayoutParams fitAspect(ElementLayoutParams image, ElementLayoutParams element) {
		if (image.getWidth() <= 0 || image.getHeight() <= 0) {
			return new ElementLayoutParams(0, 0, element.getWidth(), element.getHeight());
		}
		float scale = Math.min((float) element.getWidth() / image.getWidth(),
				(float) element.getHeight() / image.getHeight());
		int width = Math.round(image.getWidth() * scale);
		int height = Math.round(image.getHeight() * scale);
		return new ElementLayoutParams((element.getWidth() - width) / 2,
				(element.getHeight() - height) / 2, width, height);
	}
}
