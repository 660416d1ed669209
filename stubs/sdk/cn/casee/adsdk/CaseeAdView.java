/* Stand-in for the Casee ad SDK (cn.casee.adsdk), written for this project's tests: not the vendor's code. */
package cn.casee.adsdk;

import android.content.Context;
import android.widget.FrameLayout;

import stub.StubAds;

public class CaseeAdView extends FrameLayout {

	public interface AdListener {
		void onFailedToReceiveAd(CaseeAdView view);
		void onFailedToReceiveRefreshAd(CaseeAdView view);
		void onReceiveAd(CaseeAdView view);
		void onReceiveRefreshAd(CaseeAdView view);
	}

	private final String key;

	private AdListener listener;

	public CaseeAdView(Context context, String key, boolean testMode, int refreshMillis, int backgroundColor, int textColor, boolean flag) {
		super(context);
		this.key = key;
	}

	/** Setting a listener starts the load. */
	public void setListener(AdListener listener) {
		this.listener = listener;
		if(listener != null){
			StubAds.answer(key, () -> this.listener, l -> l.onReceiveAd(this), l -> l.onFailedToReceiveAd(this));
		}
	}
}
