/*
 * Message that has a method and params but no id. Subclasses such as Event override getParams to
 * supply params computed from their own fields.
 */
package com.bellemex.message;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification2 extends RpcMessage {
	protected String method;
	protected Object[] params;

	public Notification2() {
		this(null, null);
	}

	public Notification2(String method, Object[] params) {
		super();
		this.method = method;
		this.params = params;
	}

	/**
	 * params must be a JSON array. fromJsonValue converts its elements, so nested objects become
	 * HashMaps and nested arrays become Object[].
	 */
	public Notification2(JSONObject jsonObject) throws JSONException {
		super();
		if (jsonObject != null) {
			if (jsonObject.has("method")) {
				method = jsonObject.getString("method");
			}
			if (jsonObject.has("params")) {
				params = (Object[]) fromJsonValue(jsonObject
						.getJSONArray("params"));
			}
		}
	}

	public MessageType getType() {
		return MessageType.NOTIFICATION;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject result = new JSONObject();
		result.put("method", method == null ? "" : method);
		// Calls getParams rather than reading the field, so subclass overrides are serialised.
		// Null params are written as an empty string, not an empty array.
		result.put("params", getParams() == null ? "" : toJsonValue(getParams()));
		return result;
	}

	public Object[] getParams() {
		return params;
	}

	public String getMethod() {
		return method;
	}
}
