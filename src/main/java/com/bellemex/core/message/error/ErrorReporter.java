/*
 * Turns an RpcException into a native-domain ErrorResponse and delivers it. It goes through the
 * session handler when the incoming message has a session, and straight over the transport
 * otherwise. A wrapped exception's stack trace goes along as the underlying error.
 */
package com.bellemex.core.message.error;

import java.util.Arrays;

import com.bellemex.core.channel.Channel2;
import com.bellemex.core.channel.IncomingMessage;

public class ErrorReporter {

	private final Channel2 transport;
	private IncomingMessage message;

	public ErrorReporter(Channel2 transport, IncomingMessage message) {
		super();
		this.transport = transport;
		this.message = message;
	}

	/**
	 * Stamps the response with the session id; if the session has no handler, nothing is sent.
	 */
	private void sendError(ErrorResponse errorMessage) {
		errorMessage.setId(message.getSession().getId());
		if (message.getSession().getHandler() != null) {
			message.getSession().getHandler().handle(null, errorMessage);
		}
	}

	public void handle(RpcException e) {
		ErrorBuilder builder = new ErrorBuilder(ErrorDomain.NATIVE,
				e.getCode()).setMessage(e.getMessage())
				.setName(e.getError().name()).setUnderlying(toRpcError(e));
		
		ErrorResponse errorMessage = builder.build();
		if (message.getSession() != null) {
			sendError(errorMessage);
		} else {
			transport.send(errorMessage);
		}
	}

	/**
	 * Returns null when there is no wrapped exception, which leaves the underlying field empty.
	 * Otherwise it builds an error with code -2 and domain 1 (JAVASCRIPT's value), whose message
	 * is the whole stack trace joined into one string by Arrays.toString.
	 */
	private RpcError toRpcError(RpcException e) {
		RpcError result = null;
		if (e.getException() != null) {
			StackTraceElement[] stackTrace = e.getException().getStackTrace();
			result = new RpcError();
			result.setCode(-2);
			result.setDomain(1);
			result.setMessage(Arrays.toString(stackTrace));
			result.setUnderlying(null);
		}
		return result;
	}
}
