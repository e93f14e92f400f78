package com.samsung.player.element.player;

/**
 * Hands the content that the page sends with the preview call to the preview screen.
 */
public final class LFDContentManger {

	private static final LFDContentManger INSTANCE = new LFDContentManger();

	private String lfdContentArg;

	private LFDContentManger() {
	}

	public static LFDContentManger getInstance() {
		return INSTANCE;
	}

	public synchronized String getLfdContentArg() {
		return lfdContentArg;
	}

	public synchronized void setLfdContentArg(String lfdContentArg) {
		this.lfdContentArg = lfdContentArg;
	}
}
