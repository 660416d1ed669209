/*
 * Requests a Domob banner sized 320x50 for one ration. loadAd takes its background colour from the
 * layout config and, only when targeting is enabled, passes on postcode, gender, birthday and
 * keywords. It then registers this adapter and calls requestRefreshAd. One of the two fresh-ad
 * callbacks reports the result once, guarded by active. On success the view is also posted to the
 * layout's handler.
 */
package com.mj.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import cn.domob.android.ads.DomobAdListener;
import cn.domob.android.ads.DomobAdView;

import com.mj.AdResultTask;
import com.mj.AdapterBase;
import com.mj.MjLayout;
import com.mj.obj.Ration;
import com.mj.util.TestModeUtil;
import com.eldato.android.EldatoTargeting;
import com.eldato.android.EldatoTargeting.Gender;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class DomobAdapter extends AdapterBase implements DomobAdListener{
	
	private DomobAdView adView;

	public DomobAdapter(MjLayout layout, Ration ration) {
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
		
		// Color.rgb packs the config's three channels into one opaque colour int.
		int backgroundColor = Color.rgb(layout.config.backgroundRed, layout.config.backgroundGreen, layout.config.backgroundBlue);
		
		// Each adapter, made for one load, builds its own view with its ration's key, its
		// activity and the fixed "320x50" size.
		if(adView == null){
			adView = new DomobAdView(activity, ration.key, "320x50");
		}
		
		if (TestModeUtil.isTargetingEnabled()) {
			// 邮政编号
			String postcode = EldatoTargeting.getPostalCode();
			// Each targeting value is set only when present: the postcode when non-empty, the
			// gender only for MALE or FEMALE, and the birthday only when non-null.
			if (!TextUtils.isEmpty(postcode)) {
				adView.setUserPostcode(postcode);
			}
			// 性别
			Gender gender = EldatoTargeting.getGender();
			if (gender == Gender.FEMALE) {
				adView.setUserGender("female");
			} else if (gender == Gender.MALE) {
				adView.setUserGender("male");
			}
			GregorianCalendar birthDate = EldatoTargeting
					.getBirthDate();
			if (birthDate != null) {
				// Domob gets the birthday as a yyyy-MM-dd string built from the calendar's time.
				adView.setUserBirthdayStr(new SimpleDateFormat("yyyy-MM-dd")
						.format(birthDate.getTime()));
			}
			// 关键词
			adView.setKeyword(EldatoTargeting.getKeywords());
		}
		
        // Callbacks reach this adapter, which made the request.
        adView.setBackgroundColor(backgroundColor);
        adView.setOnAdListener(this);
        // The result arrives later at onReceivedFreshAd or onFailedToReceiveFreshAd.
        adView.requestRefreshAd();
	}

	/**
	 * Landing-page events leave the load result unchanged, so both handlers are empty.
	 */
	@Override
	public void onLandingPageClose() {
		
	}

	@Override
	public void onLandingPageOpening() {
		
	}

	@Override
	public void onFailedToReceiveFreshAd(DomobAdView paramDomobAdView) {
		
		if(!active){
			return;
		}

		// Cleared before the layout lookup so that no later callback for this load can report.
		active = false;
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		layout.onAdResponse("0", "Domob onFailedToReceiveFreshAd", ration.type);
	}

	@Override
	public void onReceivedFreshAd(DomobAdView paramDomobAdView) {
		
		if(!active){
			return;
		}
		
		active = false;
		
		MjLayout layout = layoutReference.get();
		if(layout == null){
			return;
		}
		
		layout.onAdResponse("1", "", ration.type);
		
		// Success is reported first, then the delivered view goes to AdResultTask.
		layout.handler.post(new AdResultTask(layout, paramDomobAdView, 7));	
	}
}
