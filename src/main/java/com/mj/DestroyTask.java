package com.mj;

/**
 * Ends the statistics session off the main thread.
 */
final class DestroyTask implements Runnable {
	private final MjLayout layout;

	DestroyTask(MjLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		layout.onExit(layout.activityRef.get());
	}
}
