/*
 * Holds the settings every element kind shares, as a plain mutable bean that the image and media
 * RSS property classes extend. Each setter stores its argument as given and each getter returns
 * it, with no range checks, so the 0..255 opacity scale and the meaning of a negative out-effect
 * delay are kept only by callers.
 */
package com.samsung.player.element.prop;

/**
 * Properties that every element has: place and size, effects, clip, opacity and rotation.
 */
public class ElementProperties {

	/** How content is fitted into the element. */
	public enum FILL_IN_TYPE {
		ORIGINAL_SIZE, LOCK_ASPECT_RATIO
	}

	/**
	 * Stays null, like the effect and clip parameters and the fill type, until its setter is
	 * called; nothing here builds a default.
	 */
	private ElementLayoutParams elementLayoutParams;
	private FILL_IN_TYPE fillType;
	/** Delay before the out effect; negative means no out effect. */
	private long outEffectDelayMillis = -1;
	private ElementEffectParams elementEffectParams;
	private ElementClipParams elementClipParams;
	/** Opacity and fill opacity on a 0..255 scale. */
	private float opacity = 255;
	private float fillOpacity = 255;
	/**
	 * Starts at 0 and takes any int; no wrapping into a single turn is done here.
	 */
	private int rotationAngle;

	public ElementLayoutParams getElementLayoutParams() {
		return elementLayoutParams;
	}

	public void setElementLayoutParams(ElementLayoutParams elementLayoutParams) {
		this.elementLayoutParams = elementLayoutParams;
	}

	public FILL_IN_TYPE getFillType() {
		return fillType;
	}

	public void setFillType(FILL_IN_TYPE fillType) {
		this.fillType = fillType;
	}

	public long getOutEffectDelayMillis() {
		return outEffectDelayMillis;
	}

	public void setOutEffectDelayMillis(long outEffectDelayMillis) {
		this.outEffectDelayMillis = outEffectDelayMillis;
	}

	public ElementEffectParams getElementEffectParams() {
		return elementEffectParams;
	}

	public void setElementEffectParams(ElementEffectParams elementEffectParams) {
		this.elementEffectParams = elementEffectParams;
	}

	public ElementClipParams getElementClipParams() {
		return elementClipParams;
	}

	public void setElementClipParams(ElementClipParams elementClipParams) {
		this.elementClipParams = elementClipParams;
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public float getFillOpacity() {
		return fillOpacity;
	}

	public void setFillOpacity(float fillOpacity) {
		this.fillOpacity = fillOpacity;
	}

	public int getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationAngle(int rotationAngle) {
		this.rotationAngle = rotationAngle;
	}
}
