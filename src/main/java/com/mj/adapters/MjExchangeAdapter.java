/*
 * Requests an ad from the exchange through a MjExchangeWebview. loadAd reuses the webview,
 * building it once per adapter, and asks it for an ad with this adapter as listener. The webview
 * answers through reportSuccess or reportFailure, and active limits that to one report. Results go
 * to the layout through setParams with the ad type and string the exchange supplied.
 */
package com.mj.adapters;

import android.view.ViewGroup;

import com.mj.AdResultTask;
import com.mj.AdapterBase;
import com.mj.MjLayout;
import com.mj.ad.AdExchangeListener;
import com.mj.ad.MjExchangeWebview;
import com.mj.obj.Ration;
import com.mj.util.TestModeUtil;
import com.eldato.android.EldatoTargeting;

public class MjExchangeAdapter extends AdapterBase implements AdExchangeListener {

	private MjExchangeWebview webView;

	public MjExchangeAdapter(MjLayout layout, Ration ration) {
		super(layout, ration);
	}

	@Override
	public final void loadAd() {

		MjLayout layout = layoutReference.get();
		if (layout == null) {
			return;
		}

		boolean isTestMode = false;
		if(TestModeUtil.isTargetingEnabled()){
			isTestMode = EldatoTargeting.getTestMode(ration.testMode);
		}
		
		// Built once per adapter, so later loads reuse the key, key2 and test mode from the first
		// call.
		if (webView == null) {
			webView = new MjExchangeWebview(layoutReference,
					layout.activityRef.get(), ration.key, ration.key2, isTestMode);
		}
		webView.requestAd(this);
	}

	@Override
	public void reportSuccess(ViewGroup adView, String adType,
			String adString) {

		if(!active){
			return;
		}
		// Cleared before the layout lookup so that any repeat report is ignored.
		active = false;
		
		MjLayout layout = layoutReference.get();
		if (layout == null) {
			return;
		}

		// The view is posted before setParams records the success.
		layout.handler.post(new AdResultTask(layout, adView, 1));

		layout.setParams(adType, adString, "1", "", 1);
	}

	@Override
	public void reportFailure(String adType, String adString) {
		
		if(!active){
			return;
		}
		active = false;
		
		MjLayout layout = layoutReference.get();
		if (layout == null) {
			return;
		}

		// Failure carries the exchange's ad type and string along with a fixed message.
		layout.setParams(adType, adString, "0", "ReceiveAdError or ConncetFail", 1);
	}
}
