/* Stand-in for the Tencent MobWIN ad SDK (com.tencent.exmobwin), written for this project's tests: not the vendor's code. */
package com.tencent.exmobwin;

public class MobWINManager {

	/** Set by destroy(), for tests to check. */
	public static boolean destroyed;

	/** No-op stand-in: there is nothing to release; it only records the call. */
	public static void destroy() {
		destroyed = true;
	}
}
