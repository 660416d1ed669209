package com.mj;

import com.mj.b.AdState;

/**
 * Runs two seconds after a ration was handled: an ad that came stays for the refresh interval,
 * else the next ration is tried now.
 */
final class NextRationTask implements Runnable {
	private final MjLayout layout;

	NextRationTask(MjLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		if (layout.currentRation != null && AdState.getInstance().getResponseCode() == 1) {
			layout.scheduleRefresh(layout.config.refreshInterval * 1000L);
		} else {
			layout.scheduleRefresh(0);
		}
	}
}
