/*
 * Pairs the in and out effects; a null effect builds no animation.
 */
package com.samsung.player.element.prop;

/**
 * The in and out effects of an element.
 */
public class ElementEffectParams {

	private ElementEffect inEffect;
	/**
	 * A null out effect makes ElementPlayer hide the view instead.
	 */
	private ElementEffect outEffect;

	public ElementEffect getInEffect() {
		return inEffect;
	}

	public void setInEffect(ElementEffect inEffect) {
		this.inEffect = inEffect;
	}

	public ElementEffect getOutEffect() {
		return outEffect;
	}

	public void setOutEffect(ElementEffect outEffect) {
		this.outEffect = outEffect;
	}
}
