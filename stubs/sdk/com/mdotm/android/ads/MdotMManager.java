/* Stand-in for the MdotM ad SDK (com.mdotm.android.ads), written for this project's tests: not the vendor's code. */
package com.mdotm.android.ads;

public class MdotMManager {

	/** What the manager was given; MdotMView loads with publisherId. */
	public static String publisherId;
	public static String mediationLayerName;
	public static int mediationLayerVersion;

	public static void setPublisherId(String publisherId) {
		MdotMManager.publisherId = publisherId;
	}

	public static void setMediationLayerName(String name) {
		mediationLayerName = name;
	}

	public static void setMediationLayerVersion(int version) {
		mediationLayerVersion = version;
	}
}
