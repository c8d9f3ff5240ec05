package com.bellemex.internal.interfaces;

/**
 * Told by the view switcher when it switches views without an animation.
 */
public interface NoneAnimatedAdViewSwitchListener {

	void onAdDismissed();

	void onAdDismissing();

	void onAdPresented();

	void onAdPresenting();
}
