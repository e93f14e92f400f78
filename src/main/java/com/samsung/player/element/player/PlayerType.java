package com.samsung.player.element.player;

/**
 * The kinds of element that a player can play.
 */
public enum PlayerType {
	IMAGE, ANALOG_CLOCK, MRSS
}
