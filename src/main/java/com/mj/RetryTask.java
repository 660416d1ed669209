/*
 * Resets the candidates to all rations in config order, then rotates; it does nothing without a
 * selector.
 */
package com.mj;

/**
 * Picks and loads the next ration.
 */
final class RetryTask implements Runnable {
	private final MjLayout layout;

	RetryTask(MjLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		if (layout.selector == null) {
			return;
		}
		layout.selector.candidates = layout.selector.getRations().iterator();
		layout.rotateRation();
	}
}
