/*
 * Keeps enter and exit animations, each both as a single Animation and as an AnimationSet. The
 * holder does not combine or start them, and each getter returns whatever was last stored, or
 * null.
 */
package com.bellemex.internal.layout;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class AnimationHolder {

	private Animation enterAnimation;

	private Animation exitAnimation;

	private AnimationSet enterSet;

	private AnimationSet exitSet;

	public AnimationSet getEnterSet() {
		return enterSet;
	}

	public void setEnterAnimation(Animation _enterAnimation) {
		enterAnimation = _enterAnimation;
	}

	public void setEnterSet(AnimationSet _enterSet) {
		enterSet = _enterSet;
	}

	public AnimationSet getExitSet() {
		return exitSet;
	}

	public void setExitSet(AnimationSet _exitSet) {
		exitSet = _exitSet;
	}

	public Animation getEnterAnimation() {
		return enterAnimation;
	}

	public Animation getExitAnimation() {
		return exitAnimation;
	}
}
