package com.mj;

import android.view.ViewGroup;

import com.mj.b.AdState;
import com.mj.obj.Ration;

import java.lang.ref.WeakReference;

/**
 * One ad network's loader. Only the first result after a load counts: the adapters clear active
 * when they report.
 */
public abstract class AdapterBase {
	protected final WeakReference<MjLayout> layoutReference;

	protected final Ration ration;

	protected boolean active;

	public AdapterBase(MjLayout layout, Ration ration) {
		this.layoutReference = new WeakReference<MjLayout>(layout);
		this.ration = ration;
	}

	public abstract void loadAd();

	/** Readies the adapter: the outcome of the previous request is forgotten. */
	public void prepare() {
		AdState.getInstance().setResponded(false);
		AdState.getInstance().setResponseCode(0);
		AdState.getInstance().setRequestDone(false);
	}

	public void handle(boolean active) {
		this.active = active;
		loadAd();
	}

	/** Puts an SDK view on screen now. */
	protected void addAdView(ViewGroup view) {
		MjLayout layout = layoutReference.get();
		if (layout != null) {
			layout.addAdView(view, ration.type);
		}
	}

	protected void showAd(MjLayout layout) {
		layout.showOnUiThread(layout);
	}
}
