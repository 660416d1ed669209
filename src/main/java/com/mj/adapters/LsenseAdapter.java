/*
 * Shows an Lsense banner. loadAd builds the AdView from the ration key, an integer, and from
 * colours in the layout config. It registers this adapter and adds the view directly to the
 * layout's container. OnAcceptAd or OnConnectFailed detaches the listener and reports to the
 * layout, and acceptance also posts the view.
 */
package com.mj.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.l.adlib_android.AdListenerEx;
import com.l.adlib_android.AdView;
import com.mj.AdResultTask;
import com.mj.AdapterBase;
import com.mj.MjLayout;
import com.mj.obj.Ration;

public class LsenseAdapter extends AdapterBase implements AdListenerEx{

	private AdView adView = null;
	
	public LsenseAdapter(MjLayout layout, Ration ration) {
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
		
		int backGroundColor = Color.rgb(layout.config.backgroundRed, layout.config.backgroundGreen, layout.config.backgroundBlue);
		int fontColor = Color.rgb(layout.config.textRed, layout.config.textGreen, layout.config.textBlue);
		
        // ration.key must parse as an integer, or Integer.valueOf throws NumberFormatException.
        // The other arguments are passed through unchanged.
        adView = new AdView(activity, Integer.valueOf(ration.key), Color.rgb(65, 65, 65), backGroundColor, fontColor, 255, 5, true);   
 	   
        adView.setOnAdListenerEx(this);
 	   
        // The view spans the full width of the container taken from layoutRef, with its height
        // fitted to the content.
        layout.layoutRef.get().addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void OnAcceptAd(int paramInt) {

		if(!active){
			return;
		}

		// Detaching the listener on the stored view stops repeat reports; active stays set.
		adView.setOnAdListenerEx(null);
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
        
		layout.onAdResponse("1", "LsenseAdapter OnAcceptAd", ration.type);
		layout.handler.post(new AdResultTask(layout, adView, 17));
	}

	@Override
	public void OnConnectFailed(String paramString) {

		if(!active){
			return;
		}

		adView.setOnAdListenerEx(null);
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}

		// The SDK's failure text is appended to the message.
		layout.onAdResponse("0", "LsenseAdapter OnConnectFailed:" + paramString, ration.type);
	}
}
