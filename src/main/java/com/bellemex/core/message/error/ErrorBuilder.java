/*
 * Assembles an ErrorResponse around one RpcError whose domain and code are fixed at construction,
 * while the chained setters fill in the message, name, underlying error and response id.
 */
package com.bellemex.core.message.error;

public class ErrorBuilder {
	private String id;
	private RpcError error;

	public ErrorBuilder(ErrorDomain domain, int code) {	
		error = new RpcError();
		error.setCode(code);
		error.setDomain(domain.getValue());
	}

	/**
	 * Each call wraps the same RpcError object, so setter calls made later also change responses
	 * that were already built.
	 */
	public ErrorResponse build() {
		return new ErrorResponse(id, error);
	}

	public ErrorBuilder setMessage(String message) {
		error.setMessage(message);
		return this;
	}

	public ErrorBuilder setUnderlying(RpcError underlying) {
		error.setUnderlying(underlying);
		return this;
	}

	public ErrorBuilder setName(String name) {
		error.setName(name);
		return this;
	}

	public ErrorBuilder setId(String id) {
		this.id = id;
		return this;
	}
}
