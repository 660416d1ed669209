package com.mj;

/**
 * Loads the chosen ration on the main thread.
 */
final class HandleRationTask implements Runnable {
	private final MjLayout layout;

	HandleRationTask(MjLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		layout.handleRation();
	}
}
