/* Stand-in for the Greystripe ad SDK (com.greystripe.android.sdk), written for this project's tests: not the vendor's code. */
package com.greystripe.android.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import stub.StubAds;

public class BannerView extends FrameLayout {

	private final List<BannerListener> listeners = new ArrayList<>();

	public BannerView(Context context) {
		super(context);
	}

	public void addListener(BannerListener listener) {
		listeners.add(listener);
	}

	public void removeListener(BannerListener listener) {
		listeners.remove(listener);
	}

	/** Loads with the key given to GSSDK.initialize; answers the listeners added at delivery time. */
	public void refresh() {
		StubAds.answer(GSSDK.key, () -> new ArrayList<>(listeners),
				l -> l.forEach(x -> x.onReceivedAd(this)), l -> l.forEach(x -> x.onFailedToReceiveAd(this)));
	}
}
