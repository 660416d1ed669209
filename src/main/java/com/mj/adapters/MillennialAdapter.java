/*
 * Requests a Millennial Media banner. loadAd gathers targeting values into a string map only when
 * targeting is enabled, and always adds a fixed 320 by 53 size. It builds an MMAdView, registers
 * this adapter and calls callForAd. MMAdReturned or MMAdFailed detaches the listener and reports,
 * and success also posts the view. The other callbacks do nothing.
 */
package com.mj.adapters;

import android.text.TextUtils;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMAdView.MMAdListener;
import com.mj.AdResultTask;
import com.mj.AdapterBase;
import com.mj.MjLayout;
import com.mj.obj.Ration;
import com.mj.util.TestModeUtil;
import com.eldato.android.EldatoTargeting;
import com.eldato.android.EldatoTargeting.Gender;

import java.util.Hashtable;
import java.util.Set;

public class MillennialAdapter extends AdapterBase implements
		MMAdListener {

	public MillennialAdapter(MjLayout layout, Ration ration) {
		super(layout, ration);
	}

	@Override
	public final void loadAd() {

		MjLayout layout = layoutReference.get();
		if (layout == null) {
			return;
		}

		// The SDK receives its targeting as string keys and values in this map.
		Hashtable<String, String> metaMap = new Hashtable<String, String>();

		if (TestModeUtil.isTargetingEnabled()) {
			Gender gender = EldatoTargeting.getGender();
			if (gender == Gender.MALE) {
				metaMap.put("gender", "male");
			} else if (gender == Gender.FEMALE) {
				metaMap.put("gender", "female");
			}
			int age = EldatoTargeting.getAge();
			// -1 means no known age, so the key is left out; an age of 25 is sent as "25".
			if (age != -1) {
				metaMap.put("age", String.valueOf(age));
			}
			String postalCode = EldatoTargeting.getPostalCode();
			if (!TextUtils.isEmpty(postalCode)) {
				metaMap.put("zip", postalCode);
			}
			String keywords = null;
			Set<String> keywordSet = EldatoTargeting.getKeywordSet();
			// A keyword set takes priority and is joined with commas, so a set holding a and b
			// becomes "a,b" in iteration order. Otherwise the plain keyword string is used, and an
			// empty result is not sent.
			if (keywordSet != null) {
				keywords = TextUtils.join(",", keywordSet);
			} else {
				keywords = EldatoTargeting.getKeywords();
			}
			if (!TextUtils.isEmpty(keywords)) {
				metaMap.put("keywords", keywords);
			}
		}
		// The size keys are added whether or not targeting is enabled.
		metaMap.put("height", "53");
		metaMap.put("width", "320");
		MMAdView adView = new MMAdView(layout.activityRef.get(), ration.key, "MMBannerAdBottom", -1, metaMap);

		adView.setId(1897808289);
		adView.setListener(this);
		adView.callForAd();

		adView.setHorizontalScrollBarEnabled(false);
		adView.setVerticalScrollBarEnabled(false);
	}

	@Override
	public void MMAdClickedToNewBrowser(MMAdView adView) {
		
		// Checks active only; a click changes nothing else.
		if(!active){
			return;
		}

	}

	@Override
	public void MMAdClickedToOverlay(MMAdView paramMMAdView) {

	}

	@Override
	public void MMAdFailed(MMAdView paramMMAdView) {
		
		if(!active){
			return;
		}

		// Detaching the listener from the returned view stops further callbacks; active stays set.
		paramMMAdView.setListener(null);
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		layout.onAdResponse("0", "Millennialmedia MMAdFailed", ration.type);
	}

	@Override
	public void MMAdOverlayLaunched(MMAdView paramMMAdView) {

	}

	@Override
	public void MMAdRequestIsCaching(MMAdView paramMMAdView) {

	}

	@Override
	public void MMAdReturned(MMAdView paramMMAdView) {
		
		if(!active){
			return;
		}

		paramMMAdView.setListener(null);
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		layout.onAdResponse("1", "", ration.type);
		
		// Reports "1" first, then passes the returned view to AdResultTask.
		layout.handler.post(new AdResultTask(layout, paramMMAdView, 15));
	}

	@Override
	public void MMAdCachingCompleted(MMAdView paramMMAdView, boolean isSuccess) {

	}
}
