/*
 * Publishes "wisp.layout" to the web side with one method, setSize, that takes a single map of
 * width and height. The handler checks the map, then rounds both values to whole numbers and
 * passes them to the view's updateSizeDp before replying; a failed check answers with a
 * NATIVE-domain error carrying the message validateSize left in lastError. sendViewport pushes a
 * static "viewport" event the other way.
 */
package com.bellemex.adspace.bridge;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.bridge2.BridgeCallbackBase;
import com.bellemex.bridge.descriptor.BridgeType;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge.descriptor.PropertyGetter;
import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.internal.util.StringUtils;
import com.bellemex.message.EventBuilder;
import com.bellemex.message.Request;
import com.bellemex.message.Response;
import com.bellemex.core.message.error.ErrorBuilder;
import com.bellemex.core.message.error.ErrorDomain;

import java.util.HashMap;

public class LayoutBridge extends BridgeCallbackBase {

	/**
	 * Shared by all calls and written only by validateSize, so it must be read right after that
	 * check fails.
	 */
	private static String lastError;

	public static ClassDescriptor getBridgeDefinition() {

		ClassDescriptor layoutClassDescriptor = new ClassDescriptor(
				LayoutBridge.class, "wisp.layout");
		MethodDescriptor setSizeMethodDescriptor = new MethodDescriptor(
				"setSize", "setSize", BridgeType.HASHMAP);
		setSizeMethodDescriptor.setHandler(new PropertyGetter() {
			@Override
			public void handle(BridgeValue bridge, CallContext callContext,
					MethodDescriptor methodDescriptor, Request request) {
				try {
					Response response = request.toResponse();
					AdSpaceView adSpaceController = (AdSpaceView) bridge
							.get("adspaceController");
					HashMap<Object, Object> hashMap = (HashMap) request
							.getParams()[0];
					if (!validateSize(hashMap)) {
						// Math.round gives the nearest whole value, so a width of "320.6" becomes
						// 321 and a height of "49.4" becomes 49.
						adSpaceController.updateSizeDp(
		   						 (int) Math.round(Double
		   								.parseDouble(hashMap.get("width").toString())),
		   						 (int) Math.round(Double
										.parseDouble(hashMap.get("height").toString())));
						request.getSession().send(response, null);
					} else {
						sendError(bridge, request, lastError);
					}
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
		});
		layoutClassDescriptor.addMethod(setSizeMethodDescriptor);
		return layoutClassDescriptor;
	}

	public static void sendViewport(BridgeValue bridgeValue,
			HashMap viewportParams) {
		EventBuilder eventBuilder = new EventBuilder();
		bridgeValue.send(eventBuilder.setReference(null).setMappingName("wisp.layout")
				.setName("viewport").setValue(viewportParams).buildStatic());
	}

	private static boolean isNumeric(String value) {
		// Accepts values such as "12.5" and "-3" and rejects ones like "abc".
		return value.matches("-?\\d+(.\\d+)?");
	}

	private static void sendError(BridgeValue bridge, Request request,
			String errorMessage) {
		bridge.send(new ErrorBuilder(ErrorDomain.NATIVE, 0).setId(
				request.getId()).setMessage(errorMessage).build());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static boolean validateSize(HashMap hashMap) {
		boolean hasError = true;
		if (hashMap != null) {
		if (hashMap.size() == 2 && hashMap.get("width") != null
				&& hashMap.get("height") != null) {
		if (!(StringUtils.isBlank(hashMap.get("width").toString()))
				&& !(StringUtils.isBlank(hashMap.get("height").toString()))) {
		if (isNumeric(hashMap.get("width").toString())
				&& isNumeric(hashMap.get("height").toString())) {
			hasError = false;
		} else {
			lastError = "Method parameter parsing error.";
		}
		} else {
			lastError = "Method parameter values null or empty.";
		}
		} else {
			lastError = "Method parameter length does not match or parameter values null.";
		}
		} else {
			lastError = "Method parameter is not provided.";
		}
		return hasError;
	}
}
