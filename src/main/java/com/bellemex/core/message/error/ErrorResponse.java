/*
 * Error message that holds an optional id and one RpcError. It is made directly, through
 * ErrorBuilder, or from parsed JSON. toJson leaves out a null id and converts the error through
 * RpcMessage.toJsonValue.
 */
package com.bellemex.core.message.error;

import org.json.JSONException;
import org.json.JSONObject;

import com.bellemex.message.MessageType;
import com.bellemex.message.RpcMessage;

public class ErrorResponse extends RpcMessage {

	private String id;
	private RpcError error;

	public ErrorResponse() {
		this(null, null);
	}

	public ErrorResponse(String id, RpcError error) {
		super();
		this.id = id;
		this.error = error;
	}

	/**
	 * A missing key leaves its field null. JSON failures, such as an error value that isn't an
	 * object, are rethrown unchecked through sneakyThrow, so this constructor declares no
	 * JSONException.
	 */
	public ErrorResponse(JSONObject jsonObject) {
		super();

		try {
			if (jsonObject.has("id")) {
				id = jsonObject.getString("id");
			}
			if (jsonObject.has("error")) {
				error = new RpcError(jsonObject.getJSONObject("error"));
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public MessageType getType() {
		return MessageType.ERROR;
	}

	public void setId(String id) {
		this.id = id;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject result = new JSONObject();
		if (id != null) {
			result.put("id", id);
		}
		// Unlike id, error is not null-checked here; toJsonValue(null) simply returns null.
		result.put("error", toJsonValue(error));
		return result;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
