/*
 * Sorts a decoded JSON object into a message kind by the keys it contains, then builds the
 * matching RpcMessage subclass.
 */
package com.bellemex.message;

import org.json.JSONException;
import org.json.JSONObject;

import com.bellemex.core.message.error.ErrorResponse;

public class MessageParser {
	public RpcMessage parse(JSONObject jsonObject) throws JSONException {
		MessageType type = detectType(jsonObject);
		RpcMessage message = null;
		// UNKNOWN, which includes a null input, falls through to default, and the method returns
		// null.
		switch (type) {
		case REQUEST:
			message = new Request(jsonObject);
			break;

		case RESPONSE:
			message = new Response(jsonObject);
			break;

		case NOTIFICATION:
			message = new Notification2(jsonObject);
			break;

		case ERROR:
			message = new ErrorResponse(jsonObject);
			break;

		default:
			break;
		}
		return message;
	}
	
	/**
	 * The checks run in order. Method plus params means REQUEST if id is present and NOTIFICATION
	 * otherwise. Result plus id means RESPONSE. Otherwise any error key means ERROR. So
	 * {"id":"1","error":{}} is ERROR, while an object with result, id and error is RESPONSE.
	 */
	public MessageType detectType(JSONObject jsonObject) {
		MessageType type = MessageType.UNKNOWN;
		if (jsonObject == null) {
			type = MessageType.UNKNOWN;
		} else if (jsonObject.has("method") && jsonObject.has("params")) {
			type = jsonObject.has("id") ? MessageType.REQUEST
					: MessageType.NOTIFICATION;
		} else if (jsonObject.has("result") && jsonObject.has("id")) {
			type = MessageType.RESPONSE;
		} else if (jsonObject.has("error")) {
			type = MessageType.ERROR;
		}
		return type;
	}
}
