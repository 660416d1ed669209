/* Stand-in for the Diandong ad SDK (com.nd.diandong), written for this project's tests: not the vendor's code. */
package com.nd.diandong;

import android.app.Activity;
import android.widget.FrameLayout;

import stub.StubAds;

public class AdView extends FrameLayout {

	private final String key;

	private AdListener listener;

	public AdView(Activity activity, String key) {
		super(activity);
		this.key = key;
	}

	/** Setting a listener starts the load. */
	public void setAdListener(AdListener listener) {
		this.listener = listener;
		if(listener != null){
			StubAds.answer(key, () -> this.listener, AdListener::receiveSucceed, AdListener::receiveFailed);
		}
	}
}
