/* Stand-in for the LmMob (immob) ad SDK (cn.immob.sdk), written for this project's tests: not the vendor's code. */
package cn.immob.sdk;

public interface LMAdListener {
	void onDismissScreen(ImmobView view);
	void onFailedToReceiveAd(ImmobView view, int errorCode);
	void onLeaveApplication(ImmobView view);
	void onPresentScreen(ImmobView view);
	void onAdReceived(ImmobView view);
}
