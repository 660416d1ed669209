/*
 * Requests a Greystripe banner. loadAd initializes GSSDK with the application context and the
 * ration key, then creates a BannerView, registers this adapter and calls refresh. Each callback
 * removes this adapter from the view that fired it before reporting. On success the view is also
 * posted to the layout through AdResultTask.
 */
package com.mj.adapters;

import android.app.Activity;

import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;
import com.mj.AdResultTask;
import com.mj.AdapterBase;
import com.mj.MjLayout;
import com.mj.obj.Ration;

public class GreystripeAdapter extends AdapterBase implements BannerListener{

	public GreystripeAdapter(MjLayout layout, Ration ration) {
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
		
		GSSDK.getSharedInstance();
		
		GSSDK.initialize(activity.getApplicationContext(), ration.key);
		
		BannerView bannerView = new BannerView(activity);

		bannerView.addListener(this);

		bannerView.refresh();
	}

	@Override
	public void onFailedToReceiveAd(BannerView paramBannerView) {
		
		if(!active){
			return;
		}
		
		// active is checked but not cleared here; removing the listener is what stops this view
		// from reaching the adapter again.
		paramBannerView.removeListener(this);
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		layout.onAdResponse("0", "Greystripe onFailedToReceiveAd", ration.type);
	}

	@Override
	public void onReceivedAd(BannerView paramBannerView) {

		if(!active){
			return;
		}

		paramBannerView.removeListener(this);
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		layout.onAdResponse("1", "Greystripe onReceivedAd", ration.type);
		
		// Reports "1" first, then passes the received view to AdResultTask.
		layout.handler.post(new AdResultTask(layout, paramBannerView, 14));	
	}
}
