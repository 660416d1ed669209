/* Stand-in for the Fractalist ad SDK (com.fractalist.sdk), written for this project's tests: not the vendor's code. */
package com.fractalist.sdk.ad;

import com.fractalist.sdk.ad.data.FtadReceiveState;
import com.fractalist.sdk.ad.data.FtadShowState;

public interface FtadStatusListener {
	void onReceiveAdFailad(String id, FtadReceiveState state);
	void onReceiveAdSuccess(String id);
	void onAdClosed(String id);
	void onAdFullScreenClose(String id);
	void onAdFullScreenShow(String id);
	void onClick(String id);
	void onShowAdSuccess(String id);
	void onShowAdFailed(String id, FtadShowState state);
}
