/* Stand-in for the AirAD ad SDK (com.mt.airad), written for this project's tests: not the vendor's code. */
package com.mt.airad;

public class AirAD {

	/** Set by onDestroy(), for tests to check. */
	public static boolean destroyed;

	/** No-op stand-in: there is nothing to release; it only records the call. */
	public static void onDestroy() {
		destroyed = true;
	}
}
