/*
 * Mutable rectangle holding a size and a position, starting at the constructor values. toMap
 * exports it as a new map on each call, with keys x, y, width and height holding boxed Integers.
 */
package com.bellemex.adspace.model;

import java.util.HashMap;

public class ViewRect {
	
	private int width = 0;
	private int height = 0;
	private int x = 0;
	private int y = 0;

    public ViewRect(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    public int getWidth() {
		return width;
	}

	/**
	 * Takes y first and x second, the reverse of the constructor's order.
	 */
	public void setPosition(int y, int x) {
		this.y = y;
		this.x = x;
	}

	public int getHeight() {
		return height;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public int getX(){
		return x;
	}
	
	public int getY(){
		return y;
	}
	
	public HashMap<String,Number> toMap()
	{
		HashMap<String,Number> notifyProperties = new HashMap<String, Number>();
		notifyProperties.put("x", x);
		notifyProperties.put("y", y);
		notifyProperties.put("width", width);
		notifyProperties.put("height", height);
		return notifyProperties;
	}
}
