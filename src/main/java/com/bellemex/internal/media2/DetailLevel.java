/*
 * Four ordered detail levels whose toString gives the number, so METADATA prints as "1".
 */
package com.bellemex.internal.media2;

public enum DetailLevel {
	NOTHING(0), METADATA(1), SOMETHING(2), EVERYTHING(3);
	
	private int level;
	
	private DetailLevel(int level){
		this.level = level;
	}
	
	@Override
	public String toString() {
		return "" + this.level;
	}
}
