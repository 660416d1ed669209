/* Stand-in for the Domob ad SDK (cn.domob.android.ads), written for this project's tests: not the vendor's code. */
package cn.domob.android.ads;

public interface DomobAdListener {
	void onLandingPageClose();
	void onLandingPageOpening();
	void onFailedToReceiveFreshAd(DomobAdView view);
	void onReceivedFreshAd(DomobAdView view);
}
