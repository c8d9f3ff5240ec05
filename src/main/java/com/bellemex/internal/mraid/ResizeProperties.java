package com.bellemex.internal.mraid;

/**
 * MRAID resize properties in px, as parsed from the script's property string. Keys the script left
 * out take the MRAID defaults: sizes and offsets 0, close control at the top right, off-screen
 * placement allowed.
 */
public class ResizeProperties {

	public Integer width;
	public Integer height;
	public String customClosePosition;
	public Integer offsetX;
	public Integer offsetY;
	public Boolean allowOffscreen;

	public ResizeProperties(Integer width, Integer height, String customClosePosition, Integer offsetX,
			Integer offsetY, Boolean allowOffscreen) {
		this.width = (width != null) ? width : 0;
		this.height = (height != null) ? height : 0;
		this.customClosePosition = (customClosePosition != null) ? customClosePosition
				: MraidController.positionName(MraidController.Position.TOP_RIGHT);
		this.offsetX = (offsetX != null) ? offsetX : 0;
		this.offsetY = (offsetY != null) ? offsetY : 0;
		this.allowOffscreen = (allowOffscreen != null) ? allowOffscreen : Boolean.TRUE;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
