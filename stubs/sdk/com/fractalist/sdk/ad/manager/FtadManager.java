/* Stand-in for the Fractalist ad SDK (com.fractalist.sdk), written for this project's tests: not the vendor's code. */
package com.fractalist.sdk.ad.manager;

import android.app.Activity;

import com.fractalist.sdk.ad.view.FtadBannerView;

import java.util.ArrayList;
import java.util.List;

import stub.StubAds;

public class FtadManager {

	private final List<FtadBannerView> banners = new ArrayList<>();

	private String publisherId;

	public FtadManager(Activity activity) {
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public void setDownloadInterval(int interval) {
	}

	public void addFtadNeeder(FtadBannerView banner) {
		banners.add(banner);
	}

	/** Loads: later, each banner added so far is filled when the publisher id is non-empty. */
	public void start() {
		final String id = publisherId;
		final List<FtadBannerView> added = new ArrayList<>(banners);
		StubAds.answer(id, () -> added, l -> l.forEach(b -> {
			b.filled = true;
			b.publisherId = id;
		}), l -> {});
	}
}
