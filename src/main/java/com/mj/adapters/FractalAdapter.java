/*
 * Loads a Fractalist banner. Each loadAd creates a new FtadBannerView and initializes the SDK once
 * per process, sending location only at that point. It then builds a manager that feeds ads into
 * the banner, starts it, and adds the banner to the layout. Every status callback in the class is
 * empty, so none of them reports to the layout.
 */
package com.mj.adapters;

import android.app.Activity;

import com.fractalist.sdk.FractalistSdk;
import com.fractalist.sdk.ad.FtadStatusListener;
import com.fractalist.sdk.ad.data.FtadReceiveState;
import com.fractalist.sdk.ad.data.FtadShowState;
import com.fractalist.sdk.ad.manager.FtadManager;
import com.fractalist.sdk.ad.view.FtadBannerView;
import com.mj.AdapterBase;
import com.mj.MjLayout;
import com.mj.obj.Ration;

public class FractalAdapter extends AdapterBase implements FtadStatusListener {

	/**
	 * Public and static, so it is replaced on each load and shared across instances.
	 */
	public static FtadBannerView bannerView;

	/**
	 * Static; each load replaces it with a new manager.
	 */
	private static FtadManager adManager;

	/**
	 * Set before initSdkConfig runs, so later loads skip initialization even on new adapter
	 * instances.
	 */
	private static boolean sdkInitialized = false;

	public FractalAdapter(MjLayout layout, Ration ration) {
		super(layout, ration);
	}

	@Override
	public final void loadAd() {
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		Activity activity = layout.activityRef.get();
		if(activity == null){
			return;
		}

		final int SDK_IS_TEST_MODE = 1;

		// Only a config testMode of exactly 1 counts as test mode; any other value means live
		// mode.
		boolean sdk_is_test_mode = layout.config.testMode == SDK_IS_TEST_MODE;

		bannerView = new FtadBannerView(activity);

		// The SDK is set up only once per process
		if (!sdkInitialized) {

			sdkInitialized = true;

			FractalistSdk.initSdkConfig(activity, sdk_is_test_mode);

			// Location is sent only during that first initialization, only in test mode, and only
			// when the layout knows a last location.
			if (sdk_is_test_mode && layout.lastLocation != null) {
				FractalistSdk.updateLocation(layout.lastLocation.getLatitude(), layout.lastLocation.getLongitude());
			}
		}

		// Each load gets its own manager, bound to its activity and holding only its banner view.
		adManager = new FtadManager(activity);
		adManager.setPublisherId(ration.key);
		adManager.setDownloadInterval(0);
		adManager.addFtadNeeder(bannerView);
		adManager.start();
		addAdView(bannerView);
	}

	@Override
	public void onReceiveAdFailad(String paramString,FtadReceiveState paramFtadReceiveState) {

	}

	@Override
	public void onReceiveAdSuccess(String paramString) {

	}

	@Override
	public void onAdClosed(String paramString) {

	}

	@Override
	public void onAdFullScreenClose(String paramString) {

	}

	@Override
	public void onAdFullScreenShow(String paramString) {

	}

	@Override
	public void onClick(String paramString) {

	}

	@Override
	public void onShowAdSuccess(String paramString) {

	}

	@Override
	public void onShowAdFailed(String paramString,FtadShowState paramFtadShowState) {

	}
}
