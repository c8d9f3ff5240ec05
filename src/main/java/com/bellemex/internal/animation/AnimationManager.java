package com.bellemex.internal.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.bellemex.AdResponse;
import com.bellemex.AdResponse.AnimationType;
import com.bellemex.adspace.model.ViewPosition;
import com.bellemex.internal.layout.AnimationHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the enter and exit animations of an ad from the "inAnimation" and "outAnimation" of its
 * response, and the named animations of the media controls (see createAnimation).
 * <p>
 * Moves are measured in the view's own size: "left" enters from the right edge moving left and
 * leaves moving left, "up" enters from below moving up and leaves moving up, and so on. "zoomIn"
 * grows the ad from nothing and zooms past full size when it leaves, "zoomOut" shrinks it from
 * twice its size and to nothing when it leaves. "rotateX" and "rotateY" flip the ad about its
 * horizontal or vertical centre line. " fade" adds a fade, and "none" does not move the ad.
 * <p>
 * When the response names no animation at all, the ad slides along the collapse position: with
 * DOWN (an ad in the upper half of the screen) it enters moving down and leaves moving up, with UP
 * it enters moving up and leaves moving down, so it always comes from the nearer screen edge.
 * <p>
 * The parameter "deltaY" is the ad space's top on the screen in pixels. While it is 0 (an ad at
 * the very top of the screen) the default slide comes from the top edge whatever the collapse
 * position says.
 */
public class AnimationManager {

	private static final long DURATION_MS = 500;
	private static final long SHORT_DURATION_MS = 300;

	private final Map<String, String> parameters = new HashMap<String, String>();
	private ViewPosition collapsePosition = ViewPosition.DOWN;

	public void putParameter(String name, String value) {
		parameters.put(name, value);
	}

	/**
	 * Sets the position the ad collapses to, which picks the default slide direction.
	 */
	public void setCollapsePosition(ViewPosition collapsePosition) {
		if (collapsePosition != null) {
			this.collapsePosition = collapsePosition;
		}
	}

	/**
	 * Fills the holder (a new one when null) with the enter and exit sets for the given response
	 * and returns it. Both sets are always present; the enter animation alone is a separate copy
	 * of the enter set, for replaying it on expand.
	 */
	public AnimationHolder bind(AnimationHolder holder, AdResponse response) {
		AnimationHolder result = holder != null ? holder : new AnimationHolder();
		AnimationType in = response != null ? response.getInAnimation() : null;
		AnimationType out = response != null ? response.getOutAnimation() : null;
		boolean fadeIn = response != null && response.isInAnimationFaded();
		boolean fadeOut = response != null && response.isOutAnimationFaded();
		result.setEnterSet(buildSet(in, fadeIn, true));
		result.setExitSet(buildSet(out, fadeOut, false));
		result.setEnterAnimation(buildSet(in, fadeIn, true));
		return result;
	}

	/**
	 * Builds one named animation:
	 * <ul>
	 * <li>"verticalSlide": moves the view vertically from "fromYDelta" to "toYDelta" (pixels,
	 * positive is down, missing values are 0) and keeps it where it ends;</li>
	 * <li>"fadeIn" / "fadeOut": fades the view in or out, keeping the end state.</li>
	 * </ul>
	 * Parameters not in the given map (which may be null) are taken from those set with
	 * putParameter. An unknown name gives an animation that changes nothing. Each animation runs
	 * for 300 ms.
	 */
	public Animation createAnimation(String name, Map<String, String> params) {
		Map<String, String> values = new HashMap<String, String>(parameters);
		if (params != null) {
			values.putAll(params);
		}
		Animation animation;
		if ("verticalSlide".equals(name)) {
			animation = new TranslateAnimation(0f, 0f, floatValue(values, "fromYDelta"), floatValue(values, "toYDelta"));
		} else if ("fadeIn".equals(name)) {
			animation = new AlphaAnimation(0f, 1f);
		} else if ("fadeOut".equals(name)) {
			animation = new AlphaAnimation(1f, 0f);
		} else {
			animation = new AlphaAnimation(1f, 1f);
		}
		animation.setDuration(SHORT_DURATION_MS);
		animation.setFillAfter(true);
		return animation;
	}

	private static float floatValue(Map<String, String> values, String key) {
		try {
			String value = values.get(key);
			return value != null ? Float.parseFloat(value) : 0f;
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	private boolean slidesDown() {
		return collapsePosition != ViewPosition.UP || "0".equals(parameters.get("deltaY"));
	}

	private AnimationSet buildSet(AnimationType type, boolean fade, boolean entering) {
		AnimationSet set = new AnimationSet(true);
		if (type == null) {
			// the default slide: in from the nearer screen edge, out back towards it
			boolean down = slidesDown();
			set.addAnimation(entering ? translateY(down ? -1f : 1f, 0f) : translateY(0f, down ? -1f : 1f));
		} else {
			switch (type) {
			case LEFT:
				set.addAnimation(entering ? translateX(1f, 0f) : translateX(0f, -1f));
				break;
			case RIGHT:
				set.addAnimation(entering ? translateX(-1f, 0f) : translateX(0f, 1f));
				break;
			case UP:
				set.addAnimation(entering ? translateY(1f, 0f) : translateY(0f, -1f));
				break;
			case DOWN:
				set.addAnimation(entering ? translateY(-1f, 0f) : translateY(0f, 1f));
				break;
			case ZOOM_IN:
				set.addAnimation(entering ? scale(0f, 1f, 0f, 1f) : scale(1f, 2f, 1f, 2f));
				break;
			case ZOOM_OUT:
				set.addAnimation(entering ? scale(2f, 1f, 2f, 1f) : scale(1f, 0f, 1f, 0f));
				break;
			case ROTATE_X:
				set.addAnimation(entering ? scale(1f, 1f, 0f, 1f) : scale(1f, 1f, 1f, 0f));
				break;
			case ROTATE_Y:
				set.addAnimation(entering ? scale(0f, 1f, 1f, 1f) : scale(1f, 0f, 1f, 1f));
				break;
			default:
				// "none": the set still runs, so its listeners fire, but nothing moves
				set.addAnimation(new AlphaAnimation(1f, 1f));
				break;
			}
		}
		if (fade) {
			set.addAnimation(entering ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f));
		}
		set.setDuration(type == AnimationType.NONE && !fade ? 0 : DURATION_MS);
		return set;
	}

	private static Animation translateX(float from, float to) {
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
	}

	private static Animation translateY(float from, float to) {
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
	}

	private static Animation scale(float fromX, float toX, float fromY, float toY) {
		return new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
	}
}
