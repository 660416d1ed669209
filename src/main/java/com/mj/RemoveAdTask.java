/*
 * Clears the layout's container and detaches the close button from whatever holds it. Nothing
 * happens once the container is gone.
 */
package com.mj;

import android.view.ViewGroup;

/**
 * Takes the ad and the close button away.
 */
final class RemoveAdTask implements Runnable {
	private final MjLayout layout;

	RemoveAdTask(MjLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		ViewGroup container = layout.layoutRef.get();
		if (container == null) {
			return;
		}
		container.removeAllViews();
		if (layout.closeButton.getParent() != null) {
			((ViewGroup) layout.closeButton.getParent()).removeView(layout.closeButton);
		}
	}
}
