package com.samsung.player.element;

/**
 * Told when an element's view draws a frame, attaches to a window or detaches from it.
 */
public interface StateListener {

	void onViewDrawFrame();

	void onViewDetached();

	void onViewAttached();
}
