/*
 * Publishes one bridge class to the web side under the name "wisp.ctrl", whose single method
 * "getEndAction" (mapped as "adEndAction") reports how the ad space ends. The handler reads the
 * AdSpace stored in the bridge value under "adspace" and answers the request through its session.
 */
package com.bellemex.adcontrol;

import com.bellemex.AdSpace;
import com.bellemex.bridge2.BridgeCallbackBase;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge.descriptor.PropertyGetter;
import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.message.Request;
import com.bellemex.message.Response;

public class ControlBridge extends BridgeCallbackBase {

	public static ClassDescriptor getBridgeDefinition() {
		ClassDescriptor controlClassDescriptor = new ClassDescriptor(ControlBridge.class, "wisp.ctrl");
		MethodDescriptor endActionMethodDescriptor = new MethodDescriptor("getEndAction", "adEndAction");
		endActionMethodDescriptor.setHandler(new PropertyGetter() {
			@Override
			public void handle(BridgeValue bridge, CallContext callContext, MethodDescriptor methodDescriptor,
					Request request) {
				Response response = request.toResponse();
				AdSpace adSpace = (AdSpace) bridge.get("adspace");
				String adEndAction = "";
				// COLLAPSE maps to "collapse" and DESTROY to "destroy"; any other mode leaves the
				// result as an empty string.
				switch (adSpace.getAdEndAction()) {
				case COLLAPSE:
					adEndAction = "collapse";
					break;
				case DESTROY:
					adEndAction = "destroy";
					break;
				default:
					break;
				}
				response.setResult(adEndAction);
				request.getSession().send(response, null);
			}
		});
		controlClassDescriptor.addMethod(endActionMethodDescriptor);
		return controlClassDescriptor;
	}
}
