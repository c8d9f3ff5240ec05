/*
 * Numeric error domains, written as integers into RpcError's domain field.
 */
package com.bellemex.core.message.error;

public enum ErrorDomain {
	JAVASCRIPT(1), NATIVE(2);

	private final int value;

	ErrorDomain(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
