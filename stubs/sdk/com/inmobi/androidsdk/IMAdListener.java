/* Stand-in for the InMobi ad SDK (com.inmobi.androidsdk), written for this project's tests: not the vendor's code. */
package com.inmobi.androidsdk;

import com.inmobi.androidsdk.IMAdRequest.ErrorCode;

public interface IMAdListener {
	void onShowAdScreen(IMAdView view);
	void onDismissAdScreen(IMAdView view);
	void onAdRequestFailed(IMAdView view, ErrorCode errorCode);
	void onAdRequestCompleted(IMAdView view);
}
