package com.mj;

import android.view.ViewGroup;

/**
 * Shows the ad that is in the container: fades it in, adds the close button and notes the time.
 */
final class ShowTask implements Runnable {
	private final MjLayout layout;

	ShowTask(MjLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		ViewGroup container = layout.layoutRef.get();
		if (container == null) {
			return;
		}
		if (MjLayout.fadeAnimation != null && container.getChildCount() > 0) {
			container.getChildAt(0).startAnimation(MjLayout.fadeAnimation);
		}
		layout.showCloseButton();
		layout.lastShownTime = System.currentTimeMillis();
		layout.recentlyShown = true;
	}
}
