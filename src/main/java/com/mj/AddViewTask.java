/*
 * Replaces whatever the layout's container holds with one ad view. Nothing happens once the
 * container has been collected.
 */
package com.mj;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Puts an ad view in the container in place of the one before.
 */
final class AddViewTask implements Runnable {
	private final MjLayout layout;
	private final ViewGroup view;
	private final RelativeLayout.LayoutParams params;

	AddViewTask(MjLayout layout, ViewGroup view, RelativeLayout.LayoutParams params) {
		this.layout = layout;
		this.view = view;
		this.params = params;
	}

	@Override
	public void run() {
		ViewGroup container = layout.layoutRef.get();
		if (container == null) {
			return;
		}
		container.removeAllViews();
		// A view may have only one parent, and addView throws IllegalStateException if it is still
		// attached elsewhere.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view, params);
	}
}
