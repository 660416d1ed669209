/* Stand-in for the Domob ad SDK (cn.domob.android.ads), written for this project's tests: not the vendor's code. */
package cn.domob.android.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import stub.StubAds;

public class DomobAdView extends FrameLayout {

	/** Targeting values as received, for tests to check. */
	public String userPostcode;
	public String userGender;
	public String userBirthdayStr;
	public String keyword;

	private final String key;

	private DomobAdListener listener;

	public DomobAdView(Activity activity, String key, String size) {
		super(activity);
		this.key = key;
	}

	public void setUserPostcode(String postcode) {
		userPostcode = postcode;
	}

	public void setUserGender(String gender) {
		userGender = gender;
	}

	public void setUserBirthdayStr(String birthday) {
		userBirthdayStr = birthday;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setOnAdListener(DomobAdListener listener) {
		this.listener = listener;
	}

	public void requestRefreshAd() {
		StubAds.answer(key, () -> listener, l -> l.onReceivedFreshAd(this), l -> l.onFailedToReceiveFreshAd(this));
	}
}
