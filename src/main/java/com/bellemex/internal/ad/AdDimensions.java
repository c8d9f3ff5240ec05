/*
 * Computes pixel sizes for an ad view from a view rectangle, the ad space settings and the size an
 * ad response declares. The constructor stores a base width and height and uses the configured
 * display size for any side that is zero. buildLayout fills in default ad sizes and calls
 * computeDimensions, which takes the full screen size for splash ads and otherwise scales the ad
 * through fitSize against the smaller base side. A splash call overwrites the stored width and
 * height with the screen size, so later fitSize calls on the same instance scale against that
 * size.
 */
package com.bellemex.internal.ad;

import com.bellemex.AdResponse;
import com.bellemex.AdResponse.AdType;
import com.bellemex.adspace.model.ViewRect;
import com.bellemex.internal.config.AdSpaceConfig;
import com.bellemex.internal.layout.Geometry;

public class AdDimensions {

	private int height;
	private int width;
	
	private AdSpaceConfig adSpace;
	
	public AdDimensions(AdSpaceConfig adConfig, ViewRect viewRect) {
		adSpace = adConfig;
		width = viewRect.getWidth() == 0 ? adConfig.getDisplayWidth() : viewRect.getWidth();
		height = viewRect.getHeight() == 0 ? adConfig.getDisplayHeight() : viewRect.getHeight();
	}
	
	/**
	 * Returns {width, height, percent} for a w by h source fitted into a wA by hA box with its
	 * aspect ratio kept. Example: 320x50 (ratio 6.4) into 300x250 (ratio 1.2) takes the width
	 * branch and gives {300, 46, 93}, because 300/6.4 = 46.875 and 300/320 = 93.75 are truncated.
	 */
	public static int[] fitDimensions(int w, int h, int wA, int hA) {
		int[] fitDimensionsArray = new int[] {0 , 0, 0};
		double fit = 0;
		double ratio = (double) w / (double) h; // aspect ratio in source
		// If aspect ratio is wider than target (or the same, use it as default)
		if (((double) wA / (double) hA) <= ratio) {
			fit = (double) wA / (double) ratio; // always fit the width
			fitDimensionsArray[0] = wA;
			fitDimensionsArray[1] = (int) fit;
			fitDimensionsArray[2] = (int)(((double) wA / w) * 100);
			return fitDimensionsArray;
		} else { // otherwise,  use the height, keep aspect ratio at original image
			fit = (double) hA * ratio;
			fitDimensionsArray[0] = (int) fit;
			fitDimensionsArray[1] = hA;
			fitDimensionsArray[2] = (int)(((double) hA / h) * 100);
			return fitDimensionsArray;
		}
	}
	
	private int[] computeDimensions(int w, int h, AdType type) {
		int[] dimension;
		if (AdType.SPLASH == type) {
			// splash ads take the full screen size
			this.width = Integer.parseInt(adSpace.getScreenWidthPx());
			this.height = Integer.parseInt(adSpace.getScreenHeightPx());
			dimension = new int[] {Integer.parseInt(adSpace.getScreenWidthPx()),
					Integer.parseInt(adSpace.getScreenHeightPx()),
					0};
		} else {
			dimension = fitSize(w, h);
		}
		return dimension;
	}

	/**
	 * Missing response sizes default to 320 wide and 53 high, or 480 high for splash ads. The
	 * first result fills the offsets and rotation. Non-splash ads get a second pass with a fixed
	 * height of 252, which fills width, height and alpha.
	 */
	public Geometry buildLayout(AdResponse response) {
		int adWidth = 320;
		Geometry geometry = new Geometry();
		AdType adType = response.getAdType();
		if (response.getWidth() != 0) {
			adWidth = response.getWidth();
		}
		int adHeight = response.getHeight() == 0
				? ((AdType.SPLASH == adType) ? 480 : 53)
				: response.getHeight();
		int dimension[] = computeDimensions(adWidth, adHeight, adType);
		geometry.setOffsetX(dimension[0]);
		geometry.setOffsetY(dimension[1]);
		geometry.setRotation( dimension[2]);
		if (AdType.SPLASH != adType) {
			dimension = computeDimensions(adWidth, 252, adType);
			geometry.setWidth(dimension[0]);
			geometry.setHeight(dimension[1]);
			geometry.setAlpha(dimension[2]);
		}
		return geometry;
	}

	/**
	 * Scales a w by h ad so its width equals the smaller base side, and returns {width, rounded
	 * height, scale percent}. Example: a 1080x1920 base and a 320x50 ad give a ratio of 3.375, so
	 * the result is {1080, 169, 337}.
	 */
	public int[] fitSize(int w, int h) {
		int[] fitDimensions = new int[] {0, 0, 0};
		double fit = 0;
		double ratio = ((double) Math.min(width, height) / w);
		w = Math.min(width, height);
		fit = ((double) h * ratio);
		fitDimensions[0] = w;
		fitDimensions[1] = (int)Math.round(fit);
		fitDimensions[2] = (int)(ratio * 100);
		return fitDimensions;
	}
}
