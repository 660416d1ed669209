package com.mj;

import android.view.View;

/**
 * The close button: a click takes the ad away.
 */
final class CloseClickListener implements View.OnClickListener {
	private final MjLayout layout;

	CloseClickListener(MjLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View view) {
		new RemoveAdTask(layout).run();
	}
}
