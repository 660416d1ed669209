package com.mj;

/**
 * What the app hears from the layout: an ad asked for, shown or failed, and clicked.
 */
public interface MjInterface {
	void onRequestAd();

	void onImpressionAd();

	void onimpressioinFailed();

	void onClickAd();
}
