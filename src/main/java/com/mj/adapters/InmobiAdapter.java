/*
 * Requests an InMobi banner. loadAd builds an IMAdView with the ration key and attaches an
 * IMAdRequest. When targeting is enabled, that request carries test mode and gender.
 * onAdRequestCompleted or onAdRequestFailed detaches this listener and reports to the layout, and
 * success also posts the view. The screen show/dismiss callbacks only log.
 */
package com.mj.adapters;

import android.app.Activity;
import android.util.Log;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdRequest.ErrorCode;
import com.inmobi.androidsdk.IMAdView;
import com.mj.AdResultTask;
import com.mj.AdapterBase;
import com.mj.MjLayout;
import com.mj.obj.Ration;
import com.mj.util.TestModeUtil;
import com.eldato.android.EldatoTargeting;
import com.eldato.android.EldatoTargeting.Gender;

public class InmobiAdapter extends AdapterBase implements IMAdListener {
	
	private IMAdView adView = null;
	
	/**
	 * Rebuilt on every load, so targeting settings from an earlier load never carry over.
	 */
	private IMAdRequest adRequest;

	public InmobiAdapter(MjLayout layout, Ration ration) {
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
		
		adView = new IMAdView(activity, 15, ration.key);
		
        adRequest = new IMAdRequest();
        
        if(TestModeUtil.isTargetingEnabled()){
        	adRequest.setTestMode(EldatoTargeting.getTestMode(ration.testMode));
        	// Maps EldatoTargeting's gender onto InMobi's type. Any value other than MALE or
        	// FEMALE sets a null gender. getGender may be called twice here.
        	adRequest.setGender(EldatoTargeting.getGender() == Gender.MALE? IMAdRequest.GenderType.MALE : EldatoTargeting.getGender() == Gender.FEMALE? IMAdRequest.GenderType.FEMALE : null);
        }
        
        adView.setIMAdRequest(adRequest);

        adView.setIMAdListener(this);

        adView.loadNewAd();
	}

	@Override
	public void onShowAdScreen(IMAdView adView) {
		// Logs under a fixed tag; it has no effect on the load result.
		Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onShowAdScreen, adView: " + adView);
	}

	@Override
	public void onDismissAdScreen(IMAdView adView) {
		Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onDismissAdScreen, adView: " + adView);
	}

	@Override
	public void onAdRequestFailed(IMAdView paramIMAdView, ErrorCode paramErrorCode) {

		if(!active){
			return;
		}
		
		// Setting the listener to null stops further callbacks from this view; active itself stays
		// set.
		paramIMAdView.setIMAdListener(null);

		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		// The message carries the SDK error code's toString so the layout can tell failure reasons
		// apart.
		layout.onAdResponse("0", "ImMobi IMAdRequest.ErrorCode:" + paramErrorCode.toString(), ration.type);		
	}

	@Override
	public void onAdRequestCompleted(IMAdView adView) {

		if(!active){
			return;
		}

		adView.setIMAdListener(null);
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}

		layout.onAdResponse("1", "", ration.type);
		
		// Posts the view from the callback argument, which is the view that completed, not the
		// field.
		layout.handler.post(new AdResultTask(layout, adView, 21));
	}
}
