/* Stand-in for the LmMob (immob) ad SDK (cn.immob.sdk), written for this project's tests: not the vendor's code. */
package cn.immob.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import stub.StubAds;

public class ImmobView extends FrameLayout {

	/** Error code reported when the view has no publisher key. */
	private static final int NO_KEY_ERROR = 1;

	/** Set by display(), for tests to check. */
	public boolean displayed;

	private final String key;

	private LMAdListener listener;

	public ImmobView(Context context, String key) {
		super(context);
		this.key = key;
	}

	/** Setting a listener starts the load. */
	public void setAdListener(LMAdListener listener) {
		this.listener = listener;
		if(listener != null){
			StubAds.answer(key, () -> this.listener, l -> l.onAdReceived(this), l -> l.onFailedToReceiveAd(this, NO_KEY_ERROR));
		}
	}

	public void display() {
		displayed = true;
	}
}
