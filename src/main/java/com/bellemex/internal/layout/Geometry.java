/*
 * Mutable bag of integer layout values for alpha, rotation, size and offset. There is no unit
 * conversion, clamping or range check, so negative or out-of-range numbers are kept as given and
 * every field reads 0 until set.
 */
package com.bellemex.internal.layout;

public class Geometry {

	private int alpha;

	private int rotation;

	private int width;

	private int height;

	private int offsetX;

	private int offsetY;

	public Geometry() {

	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int _offsetX) {
		offsetX = _offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int _offsetY) {
		offsetY = _offsetY;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int _height) {
		height = _height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int _width) {
		width = _width;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int _rotation) {
		rotation = _rotation;
	}

	public void setAlpha(int _alpha) {
		alpha = _alpha;
	}
}
