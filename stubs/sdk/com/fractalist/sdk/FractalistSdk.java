/* Stand-in for the Fractalist ad SDK (com.fractalist.sdk), written for this project's tests: not the vendor's code. */
package com.fractalist.sdk;

import android.app.Activity;

public class FractalistSdk {

	/** What the SDK was given, for tests to check. */
	public static Activity activity;
	public static boolean testMode;
	public static double latitude;
	public static double longitude;

	public static void initSdkConfig(Activity activity, boolean testMode) {
		FractalistSdk.activity = activity;
		FractalistSdk.testMode = testMode;
	}

	public static void updateLocation(double latitude, double longitude) {
		FractalistSdk.latitude = latitude;
		FractalistSdk.longitude = longitude;
	}
}
