/*
 * Requests a MdotM banner. loadAd sets the publisher id and the mediation name and version through
 * static MdotMManager calls, then creates an MdotMView with this adapter as listener. The view is
 * not stored. Each callback receives the view, detaches the listener from it and reports, and
 * success also makes the view visible and posts it.
 */
package com.mj.adapters;

import android.app.Activity;
import android.view.View;

import com.mdotm.android.ads.MdotMManager;
import com.mdotm.android.ads.MdotMView;
import com.mdotm.android.ads.MdotMView.MdotMActionListener;
import com.mj.AdResultTask;
import com.mj.AdapterBase;
import com.mj.MjLayout;
import com.mj.obj.Ration;

public class MdotMAdapter extends AdapterBase implements MdotMActionListener{

	public MdotMAdapter(MjLayout layout, Ration ration) {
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
		
		// These static settings are applied on every load, before the view that will use them is
		// constructed.
		MdotMManager.setPublisherId(ration.key);
		
		MdotMManager.setMediationLayerName("Mj SDK v1.0.0");
		
		MdotMManager.setMediationLayerVersion(311);
		
		// Nothing keeps a reference here; the view returns later as the callback argument.
		new MdotMView(activity, this);
	}
	
	@Override
	public void adRequestCompletedSuccessfully(MdotMView adView) {

		if(!active){
			return;
		}

		adView.setListener(null);
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		// The view is made visible and posted before "1" is reported to the layout.
		adView.setVisibility(View.VISIBLE);
		layout.handler.post(new AdResultTask(layout, adView, 23));
		
		layout.onAdResponse("1", "MdotMAdapter adRequestCompletedSuccessfully", ration.type);
	}

	@Override
	public void adRequestFailed(MdotMView adView) {
		
		if(!active){
			return;
		}

		adView.setListener(null);
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		layout.onAdResponse("0", "MdotM adRequestFailed", ration.type);
	}
}
