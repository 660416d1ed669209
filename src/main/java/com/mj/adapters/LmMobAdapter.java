/*
 * Wraps an immob ImmobView. loadAd creates the view from the layout's activity and the ration key,
 * registers this adapter and adds the view. onAdReceived or onFailedToReceiveAd reports once,
 * guarded by active. Success then asks the stored view to display. The remaining screen callbacks
 * are empty.
 */
package com.mj.adapters;

import android.content.Context;

import cn.immob.sdk.ImmobView;
import cn.immob.sdk.LMAdListener;

import com.mj.AdapterBase;
import com.mj.MjLayout;
import com.mj.obj.Ration;

public class LmMobAdapter extends AdapterBase implements LMAdListener{

	private ImmobView adView;
	
	public LmMobAdapter(MjLayout layout, Ration ration) {
		super(layout, ration);
	}
	
	@Override
	public final void loadAd() {
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		// The activity is used only as a Context for the view.
		Context context = layout.activityRef.get();
		if(context == null){
			return;
		}
		
		adView = new ImmobView(context, ration.key);
		
		adView.setAdListener(this);

		addAdView(adView);
	}

	@Override
	public void onDismissScreen(ImmobView paramImmobView) {

	}

	@Override
	public void onFailedToReceiveAd(ImmobView paramImmobView, int paramInt) {
		
		if(!active){
			return;
		}

		// Cleared before the layout lookup, so a second failure or success callback is ignored.
		active = false;
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		layout.onAdResponse("0", "Lmmob adRecieveFailure", ration.type);
	}

	@Override
	public void onLeaveApplication(ImmobView paramImmobView) {

	}

	@Override
	public void onPresentScreen(ImmobView paramImmobView) {

	}

	@Override
	public void onAdReceived(ImmobView paramImmobView) {

		if(!active){
			return;
		}
		active = false;
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		layout.onAdResponse("1", "", ration.type);

		// display is called on the view stored by loadAd, not on the callback argument, and only
		// after the layout is told "1".
		if(adView != null){
			adView.display();
		}
	}
}
