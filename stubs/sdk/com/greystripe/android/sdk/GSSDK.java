/* Stand-in for the Greystripe ad SDK (com.greystripe.android.sdk), written for this project's tests: not the vendor's code. */
package com.greystripe.android.sdk;

import android.content.Context;

public class GSSDK {

	private static final GSSDK instance = new GSSDK();

	/** The key given to initialize; BannerView loads with it. */
	static String key;

	public static GSSDK getSharedInstance() {
		return instance;
	}

	public static void initialize(Context context, String key) {
		GSSDK.key = key;
	}
}
