/* Stand-in for the Greystripe ad SDK (com.greystripe.android.sdk), written for this project's tests: not the vendor's code. */
package com.greystripe.android.sdk;

public interface BannerListener {
	void onFailedToReceiveAd(BannerView view);
	void onReceivedAd(BannerView view);
}
