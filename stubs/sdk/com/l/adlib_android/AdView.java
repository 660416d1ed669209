/* Stand-in for the Lsense ad SDK (com.l.adlib_android), written for this project's tests: not the vendor's code. */
package com.l.adlib_android;

import android.app.Activity;
import android.widget.FrameLayout;

import stub.StubAds;

public class AdView extends FrameLayout {

	private final int key;

	private AdListenerEx listener;

	public AdView(Activity activity, int key, int borderColor, int backgroundColor, int textColor, int alpha, int interval, boolean flag) {
		super(activity);
		this.key = key;
	}

	/** Setting a non-null listener starts the load; a key <= 0 counts as no key. */
	public void setOnAdListenerEx(AdListenerEx listener) {
		this.listener = listener;
		if(listener != null){
			StubAds.answer(key > 0 ? String.valueOf(key) : null, () -> this.listener,
					l -> l.OnAcceptAd(1), l -> l.OnConnectFailed("no publisher key"));
		}
	}
}
