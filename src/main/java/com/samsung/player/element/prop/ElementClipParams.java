/*
 * Four clip amounts with plain accessors. EffectImageTextureViewUtil subtracts right and end from
 * the element size to get the clip rectangle's far edges.
 */
package com.samsung.player.element.prop;

/**
 * Pixels clipped off the element's left, right, top and bottom (end) edges.
 */
public class ElementClipParams {

	/**
	 * With all four at 0, a 100x50 element clips to 0,0,100,50, which is the whole view.
	 */
	private int clipLeft;
	private int clipRight;
	private int clipTop;
	private int clipEnd;

	public int getClipLeft() {
		return clipLeft;
	}

	public void setClipLeft(int clipLeft) {
		this.clipLeft = clipLeft;
	}

	public int getClipRight() {
		return clipRight;
	}

	public void setClipRight(int clipRight) {
		this.clipRight = clipRight;
	}

	public int getClipTop() {
		return clipTop;
	}

	public void setClipTop(int clipTop) {
		this.clipTop = clipTop;
	}

	public int getClipEnd() {
		return clipEnd;
	}

	public void setClipEnd(int clipEnd) {
		this.clipEnd = clipEnd;
	}
}
