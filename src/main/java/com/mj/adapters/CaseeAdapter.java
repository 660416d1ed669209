/*
 * Wraps a Casee banner as one ration of the mediation layout. loadAd builds a CaseeAdView from the
 * layout's colour and refresh settings, registers this adapter as listener and adds the view. The
 * SDK then calls onReceiveAd or onFailedToReceiveAd, and the active flag from AdapterBase lets
 * only the first of those reach the layout. Refresh callbacks do nothing.
 */
package com.mj.adapters;

import android.graphics.Color;

import cn.casee.adsdk.CaseeAdView;
import cn.casee.adsdk.CaseeAdView.AdListener;

import com.mj.AdResultTask;
import com.mj.AdapterBase;
import com.mj.MjLayout;
import com.mj.obj.AdConfig;
import com.mj.obj.Ration;
import com.mj.util.TestModeUtil;
import com.eldato.android.EldatoTargeting;

public class CaseeAdapter extends AdapterBase implements AdListener{
	
	/**
	 * Static, so every CaseeAdapter instance shares the view made by the latest load.
	 */
	private static CaseeAdView adView;
	
	public CaseeAdapter(MjLayout layout, Ration ration) {
		super(layout, ration);
	}

	@Override
	public final void loadAd() {
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		AdConfig config = layout.config;
		int backGroundColor = Color.rgb(config.backgroundRed, config.backgroundGreen, config.backgroundBlue);
		int fontColor = Color.rgb(config.textRed, config.textGreen, config.textBlue);
		// Test mode stays off unless targeting is enabled; then EldatoTargeting decides from the
		// ration's testMode value.
		boolean isTestMode = false;
		if(TestModeUtil.isTargetingEnabled()){
			isTestMode = EldatoTargeting.getTestMode(ration.testMode);
		}
		
		// refreshInterval is scaled by 1000 before it reaches the SDK, so a config value of 30 is
		// passed as 30000.
		adView = new CaseeAdView(layout.getContext(), ration.key, isTestMode, config.refreshInterval * 1000, backGroundColor, fontColor, false);
		
		adView.setListener(this);
		
		addAdView(adView);
	}
	
	public void onFailedToReceiveAd(CaseeAdView paramCaseeAdView) {
		
		if(!active){
			return;
		}

		// Clearing active first makes this the only report for the load, even when the layout has
		// already been collected.
		active = false;
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		layout.onAdResponse("0", "Casee onFailedToReceiveAd", ration.type);
	}

	public void onFailedToReceiveRefreshAd(CaseeAdView paramCaseeAdView) {
		
	}
	
	public void onReceiveAd(CaseeAdView paramCaseeAdView) {
		
		if(!active){
			return;
		}

		active = false;
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		// Reports "1" first, then hands the delivered view to AdResultTask on the layout's
		// handler.
		layout.onAdResponse("1", "CaseeAdapter onReceiveAd", ration.type);
		
		layout.handler.post(new AdResultTask(layout, paramCaseeAdView, 5));
	}

	public void onReceiveRefreshAd(CaseeAdView paramCaseeAdView) {

	}
}
