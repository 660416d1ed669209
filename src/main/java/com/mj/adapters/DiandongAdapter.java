/*
 * Wraps a Diandong banner. loadAd needs both the layout and its activity to still be alive, builds
 * an AdView with the ration's key, and adds it. The SDK then calls receiveSucceed or
 * receiveFailed, and the active flag lets only the first call report.
 */
package com.mj.adapters;

import android.app.Activity;

import com.mj.AdapterBase;
import com.mj.MjLayout;
import com.mj.obj.Ration;
import com.nd.diandong.AdListener;
import com.nd.diandong.AdView;

public class DiandongAdapter extends AdapterBase implements AdListener {
	
	/**
	 * Static, so all instances share the view from the most recent load.
	 */
	private static AdView adView;

	public DiandongAdapter(MjLayout layout, Ration ration) {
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
		
		adView = new AdView(activity, ration.key);
        adView.setAdListener(this);
        addAdView(adView);
	}

	public void receiveFailed() {

		if(!active){
			return;
		}

		active = false;
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		layout.onAdResponse("0", "", ration.type);		
	}

	public void receiveSucceed() {
		
		if(!active){
			return;
		}

		active = false;
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		// Success shows the ad through AdapterBase.showAd before reporting "1"; failure reports
		// "0" with an empty message.
		showAd(layout);
		
		layout.onAdResponse("1", "", ration.type);	
	}
}
