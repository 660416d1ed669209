/* Stand-in for the InMobi ad SDK (com.inmobi.androidsdk), written for this project's tests: not the vendor's code. */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import stub.StubAds;

public class IMAdView extends FrameLayout {

	/** The request as received, for tests to check. */
	public IMAdRequest request;

	private final String key;

	private IMAdListener listener;

	public IMAdView(Activity activity, int adSize, String key) {
		super(activity);
		this.key = key;
	}

	public void setIMAdRequest(IMAdRequest request) {
		this.request = request;
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	public void loadNewAd() {
		StubAds.answer(key, () -> listener, l -> l.onAdRequestCompleted(this),
				l -> l.onAdRequestFailed(this, IMAdRequest.ErrorCode.NO_FILL));
	}
}
