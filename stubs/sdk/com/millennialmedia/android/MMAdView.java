/* Stand-in for the Millennial Media ad SDK (com.millennialmedia.android), written for this project's tests: not the vendor's code. */
package com.millennialmedia.android;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.Hashtable;

import stub.StubAds;

public class MMAdView extends FrameLayout {

	public interface MMAdListener {
		void MMAdClickedToNewBrowser(MMAdView view);
		void MMAdClickedToOverlay(MMAdView view);
		void MMAdFailed(MMAdView view);
		void MMAdOverlayLaunched(MMAdView view);
		void MMAdRequestIsCaching(MMAdView view);
		void MMAdReturned(MMAdView view);
		void MMAdCachingCompleted(MMAdView view, boolean isSuccess);
	}

	/** The meta map as received, for tests to check. */
	public Hashtable<String, String> metaValues;

	private final String key;

	private MMAdListener listener;

	public MMAdView(Activity activity, String key, String adType, int refreshInterval, Hashtable<String, String> metaValues) {
		super(activity);
		this.key = key;
		this.metaValues = metaValues;
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	public void callForAd() {
		StubAds.answer(key, () -> listener, l -> l.MMAdReturned(this), l -> l.MMAdFailed(this));
	}
}
