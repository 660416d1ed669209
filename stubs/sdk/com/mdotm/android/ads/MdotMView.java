/* Stand-in for the MdotM ad SDK (com.mdotm.android.ads), written for this project's tests: not the vendor's code. */
package com.mdotm.android.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import stub.StubAds;

public class MdotMView extends FrameLayout {

	public interface MdotMActionListener {
		void adRequestCompletedSuccessfully(MdotMView view);
		void adRequestFailed(MdotMView view);
	}

	private MdotMActionListener listener;

	/** Starts the load with the publisher id set on MdotMManager. */
	public MdotMView(Activity activity, MdotMActionListener listener) {
		super(activity);
		this.listener = listener;
		StubAds.answer(MdotMManager.publisherId, () -> this.listener,
				l -> l.adRequestCompletedSuccessfully(this), l -> l.adRequestFailed(this));
	}

	public void setListener(MdotMActionListener listener) {
		this.listener = listener;
	}
}
