/*
 * Unchecked exception that carries an ErrorInfo, a message and an optional cause, which
 * ErrorReporter turns into an error response.
 */
package com.bellemex.core.message.error;

public class RpcException extends RuntimeException {
	private final ErrorInfo error;
	private final String message;
	private final Exception cause;
	
	/**
	 * The cause is kept in its own field and not passed to super, so read it with getException.
	 */
	public RpcException(ErrorInfo error, Exception cause, String message) {
		super();
		this.error = error;
		this.message = message;
		this.cause = cause;
	}
	
	public ErrorInfo getError() {
		return error;
	}
	
	public int getCode() {
		return error.getCode();
	}
	
	public Exception getException() {
		return cause;
	}
	
	@Override
	public String getMessage() {
		return message;
	}
}
