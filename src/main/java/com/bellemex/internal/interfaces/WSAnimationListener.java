package com.bellemex.internal.interfaces;

import android.view.animation.Animation;

/**
 * An animation listener that only needs start and end; repeats are ignored.
 */
public abstract class WSAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
