/* Stand-in for the Diandong ad SDK (com.nd.diandong), written for this project's tests: not the vendor's code. */
package com.nd.diandong;

public interface AdListener {
	void receiveFailed();
	void receiveSucceed();
}
