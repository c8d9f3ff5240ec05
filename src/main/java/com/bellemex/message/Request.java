/*
 * Message with an id, a method and params, parsed from JSON or filled by setters. It can hold the
 * Session it belongs to, and toResponse creates a Response with the same id.
 */
package com.bellemex.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bellemex.core.channel.Session;

public class Request extends RpcMessage {
	private Session session;
	private String id;
	private String method;
	private Object[] params;

	public Request() {
		super();
	}

	/**
	 * A missing key leaves its field null. params must be a JSON array, or getJSONArray throws
	 * JSONException.
	 */
	public Request(JSONObject jsonObject) throws JSONException {
		super();
		if (jsonObject != null) {
			if (jsonObject.has("id")) {
				id = jsonObject.getString("id");
			}
			if (jsonObject.has("method")) {
				method = jsonObject.getString("method");
			}
			if (jsonObject.has("params")) {
				params = (Object[]) fromJsonValue(jsonObject
						.getJSONArray("params"));
			}
		}
	}

	@Override
	public MessageType getType() {
		return MessageType.REQUEST;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Null values become an empty id, an empty method and an empty params array, so all three keys
	 * are always written. The session is not serialised.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject result = new JSONObject();
		result.put("id", id == null ? "" : id);
		result.put("method", method == null ? "" : method);
		Object params_json = params == null ? new JSONArray()
				: (JSONArray) toJsonValue(params);
		result.put("params", params_json);
		return result;
	}

	@Override
	public String getId() {
		return id;
	}

	public Session getSession() {
		return session;
	}

	public String getMethod() {
		return method;
	}

	public Object[] getParams() {
		return params;
	}

	/**
	 * Only the id is copied; result and error start as null.
	 */
	public Response toResponse() {
		return new Response(this);
	}
}
