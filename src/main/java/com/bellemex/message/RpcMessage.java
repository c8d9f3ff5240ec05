/*
 * Base of all message types. Each subclass reports its MessageType and builds its own JSONObject,
 * while this class converts between Java values and org.json values in both directions.
 * toJsonValue turns arrays and Lists into JSONArray, Maps into JSONObject and RpcError into its
 * keyed object; fromJsonValue turns JSONArray into Object[] and JSONObject into HashMap. Checked
 * exceptions from org.json are rethrown unchecked by sneakyThrow.
 */
package com.bellemex.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bellemex.core.message.error.RpcError;
import com.bellemex.util.ClassUtils;

public abstract class RpcMessage {
	abstract public MessageType getType();

	/**
	 * The order of branches matters. Arrays and Lists recurse element by element. Types ClassUtils
	 * counts as primitive, Strings, JSONObjects and JSONArrays pass through unchanged. Maps are
	 * handed whole to the JSONObject constructor without recursing here. Any type that matches no
	 * branch becomes null.
	 */
	protected Object toJsonValue(Object value) {
		try {
			if (value == null) {
				value = null;
			} else if (value.getClass().isArray()) {
				JSONArray result = new JSONArray();
				// The cast needs an array of objects; a primitive array such as int[] passes
				// isArray but throws ClassCastException here.
				for (Object inner : (Object[]) value) {
					result.put(toJsonValue(inner));
				}
				value = result;
			} else if (value instanceof List) {
				JSONArray result = new JSONArray();
				for (Object inner : (List<Object>) value) {
					result.put(toJsonValue(inner));
				}
				value = result;
			} else if (ClassUtils.isPrimitiveType(value.getClass())
					|| value.getClass().equals(String.class)
					|| value.getClass().equals(JSONObject.class)
					|| value.getClass().equals(JSONArray.class)) {
				// already JSON-compatible, kept as is
			} else if (value instanceof Map) {

				value = new JSONObject((Map<?, ?>) value);
			} else if (Number.class.isAssignableFrom(value.getClass())) {
				// other numbers are kept as they are
			} else if (value instanceof RpcError) {
				JSONObject object = new JSONObject();
				RpcError rpcError = (RpcError) value;
				object.put("code", rpcError.getCode());
				object.put("domain", rpcError.getDomain());
				object.put("name",
						rpcError.getName() == null ? "" : rpcError.getName());
				// Null fields become empty strings, so every key is always present. data and
				// underlying recurse, which turns an error chain into nested objects.
				object.put("data", rpcError.getData() == null ? "" : toJsonValue(rpcError.getData()));
				object.put("message", rpcError.getMessage() == null ? ""
						: rpcError.getMessage());
				object.put(
						"underlying",
						rpcError.getUnderlying() == null ? "" : toJsonValue(rpcError
								.getUnderlying()));
				value = object;
			} else {
				// Unsupported types, such as arbitrary beans, become null instead of raising an
				// error.
				value = null;
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
		return value;
	}

	/**
	 * Works in the reverse direction: JSONArray becomes Object[] and JSONObject becomes a HashMap,
	 * both recursively. Strings and numbers pass through, and anything else, such as a Boolean or
	 * JSONObject.NULL, is returned unchanged.
	 */
	protected Object fromJsonValue(Object value) {
		try {
			if (value instanceof JSONArray) {
				ArrayList<Object> result = new ArrayList<Object>();
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++) {
					result.add(fromJsonValue(array.get(i)));
				}

				// For example, [1,["a"]] becomes Object[]{1, Object[]{"a"}}.
				value = result.toArray(new Object[result.size()]);
			} else if (value instanceof String
					|| value.getClass().isPrimitive()
					|| value instanceof Number) {
				// scalar values are kept as they are
			} else if (value instanceof JSONObject) {
				JSONObject object = (JSONObject) value;
				HashMap<String, Object> result = new HashMap<String, Object>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					result.put(key, fromJsonValue(object.get(key)));
				}
				value = result;
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
		return value;
	}

	public String toJsonString() throws JSONException {
		return toJson().toString();
	}

	public abstract JSONObject toJson() throws JSONException;

	/**
	 * Messages without an id return null; Request and Response override this.
	 */
	public String getId() {
		return null;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
