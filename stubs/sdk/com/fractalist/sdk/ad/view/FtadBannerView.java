/* Stand-in for the Fractalist ad SDK (com.fractalist.sdk), written for this project's tests: not the vendor's code. */
package com.fractalist.sdk.ad.view;

import android.app.Activity;
import android.widget.FrameLayout;

public class FtadBannerView extends FrameLayout {

	/** Set by FtadManager when a load fills this banner. */
	public boolean filled;
	public String publisherId;

	public FtadBannerView(Activity activity) {
		super(activity);
	}
}
