package com.mj.ad;

import android.view.ViewGroup;

/**
 * Hears the outcome of an exchange ad request.
 */
public interface AdExchangeListener {
	void reportSuccess(ViewGroup adView, String adType, String adString);

	void reportFailure(String adType, String adString);
}
