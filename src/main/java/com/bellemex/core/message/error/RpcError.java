/*
 * Holds one error: a numeric domain and code, a message, a name, optional data and a nested
 * underlying error that forms a chain. It is filled by setters or from a JSONObject, and
 * RpcMessage.toJsonValue writes it back under the same keys.
 */
package com.bellemex.core.message.error;

import org.json.JSONObject;

public class RpcError {
	private int domain;
	private int code;
	private String message;
	private String name;
	private Object data;
	private RpcError underlying;

	/**
	 * Domain defaults to NATIVE (2); code stays 0 and the other fields null.
	 */
	public RpcError() {
		domain = ErrorDomain.NATIVE.getValue();

	}

	/**
	 * Each key is read only when present, so an absent key keeps the Java default. For domain that
	 * default is 0, not NATIVE, because this constructor doesn't call the no-argument one. The
	 * underlying key recurses, turning nested objects into a chain of RpcErrors, and any JSON
	 * failure is rethrown unchecked.
	 */
	public RpcError(JSONObject object) {
		try {
			if (object.has("domain")) {
				domain = object.getInt("domain");
			}

			if (object.has("code")) {
				code = object.getInt("code");
			}
			if (object.has("message")) {
				message = object.getString("message");
			}

			if (object.has("name")) {
				name = object.getString("name");
			}

			if (object.has("data")) {
				data = object.get("data");
			}

			if (object.has("underlying")) {
				underlying = new RpcError(object.getJSONObject("underlying"));
			}

		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setUnderlying(RpcError value) {
		underlying = value;
	}

	public void setName(String value) {
		name = value;
	}

	public int getDomain() {
		return domain;
	}

	public void setDomain(int domain) {
		this.domain = domain;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}

	public RpcError getUnderlying() {
		return underlying;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
