package com.mj;

import android.view.ViewGroup;

/**
 * Posted by an adapter when its network has an ad: puts the ad view on screen.
 */
public class AdResultTask implements Runnable {
	private final MjLayout layout;
	private final ViewGroup view;
	private final int type;

	public AdResultTask(MjLayout layout, ViewGroup view, int type) {
		this.layout = layout;
		this.view = view;
		this.type = type;
	}

	@Override
	public void run() {
		layout.addAdView(view, type);
	}
}
