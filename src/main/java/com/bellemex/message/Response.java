/*
 * Reply to a request that carries an id and a result or an RpcError. It is built from a Request,
 * from an id and an error, or from parsed JSON. toJson writes only the id and the result.
 */
package com.bellemex.message;

import org.json.JSONException;
import org.json.JSONObject;

import com.bellemex.core.message.error.RpcError;

public class Response extends RpcMessage {
	private String id;
	private RpcError error;
	private Object result;

	public Response() {
		this(null, null);
	}

	public Response(Request request) {
		super();
		id = request.getId();
	}

	public Response(String id, RpcError error) {
		super();
		this.id = id;
		this.error = error;
	}

	/**
	 * result goes through fromJsonValue, so JSON arrays become Object[] and JSON objects become
	 * HashMaps. A null o leaves every field null, and JSON failures are rethrown unchecked.
	 */
	public Response(JSONObject o) {
		super();
		try {
			if (o != null) {
				if (o.has("id")) {
					id = o.getString("id");
				}
				if (o.has("result")) {
					result = fromJsonValue(o.get("result"));
				}
				if (o.has("error")) {
					error = new RpcError(o.getJSONObject("error"));
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public MessageType getType() {
		return MessageType.RESPONSE;
	}

	/**
	 * The error field is not written, and a null result is sent as an empty string. For example,
	 * id "7" with no result gives {"id":"7","result":""}.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("id", id == null ? "" : id);
		object.put("result", result == null ? "" : toJsonValue(result));
		return object;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	@Override
	public String getId() {
		return id;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
