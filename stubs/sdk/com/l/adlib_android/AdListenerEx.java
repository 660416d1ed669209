/* Stand-in for the Lsense ad SDK (com.l.adlib_android), written for this project's tests: not the vendor's code. */
package com.l.adlib_android;

public interface AdListenerEx {
	void OnAcceptAd(int value);
	void OnConnectFailed(String message);
}
