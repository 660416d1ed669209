package com.mj.a;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Animations for showing an ad, by type.
 */
public class AnimationFactory {
	public static final int FADE_IN = 5;

	/** Type 5 fades the ad in; other types have no animation. */
	public Animation create(int type, double density) {
		if (type != FADE_IN) {
			return null;
		}
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		return animation;
	}
}
