/*
 * Message kinds that MessageParser can detect; UNKNOWN marks input that matches none of them.
 */
package com.bellemex.message;

public enum MessageType {
	UNKNOWN, REQUEST, RESPONSE, NOTIFICATION, ERROR
}
