package com.mj;

import android.app.Activity;

import com.mj.e.LogStore;

/**
 * Started once per process: sends the status records kept from earlier runs once the first
 * layout has its config.
 */
final class InitTask implements Runnable {
	private final MjLayout layout;

	InitTask(MjLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		try {
			for (int i = 0; i < 300 && layout.config == null; i++) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			return;
		}
		Activity activity = layout.activityRef.get();
		if (layout.config != null && activity != null && LogStore.getInstance().count() > 0) {
			layout.sendStoredLogsNow(activity, layout.config.logBatchSize, layout);
		}
	}
}
