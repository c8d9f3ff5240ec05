/*
 * Exposes "wisp.ctrl.media" to the web side, with claimSession pausing the view's visibility
 * tracking and releaseSession resuming it, and separately counts attached users of the ad space.
 * attach and detach form a reference count: the position listener hears onAdSpaceShown only when
 * the count goes from 0 to 1 and onAdSpaceHidden only when it returns to 0.
 */
package com.bellemex.adspace.bridge;

import com.bellemex.AdSpace;
import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.listener.AdMediaHolder;
import com.bellemex.bridge2.BridgeCallbackBase;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge.descriptor.PropertyGetter;
import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.message.Request;
import com.bellemex.message.Response;

public class MediaSessionBridge extends BridgeCallbackBase {

	/**
	 * Static, so each new instance replaces the view that later calls of getBridgeDefinition
	 * capture.
	 */
	private static AdSpaceView adSpaceController;
	private int sessionCount;
	private AdSpace adSpace;
	private AdMediaHolder adMediaHolder;

	public MediaSessionBridge(AdSpace adSpace,
			AdSpaceView adSpaceController, AdMediaHolder adMediaHolder) {
		MediaSessionBridge.adSpaceController = adSpaceController;
		this.adSpace = adSpace;
		this.adMediaHolder = adMediaHolder;
		this.sessionCount = 0;
	}

	public static ClassDescriptor getBridgeDefinition() {
		// The view is captured once here, so a MediaSessionBridge must be constructed first; with
		// none, viewRef is null and both handlers throw when called.
		final AdSpaceView viewRef = adSpaceController;
		ClassDescriptor controlClassDescriptor = new ClassDescriptor(
				MediaSessionBridge.class, "wisp.ctrl.media");

		MethodDescriptor claimMethodDescriptor = new MethodDescriptor(
				"claimSession", "claimMediaSession");
		claimMethodDescriptor.setHandler(new PropertyGetter() {
			@Override
			public void handle(BridgeValue bridge,
					CallContext callContext, MethodDescriptor methodDescriptor,
					final Request request) {
				Response response = request.toResponse();
				viewRef.pauseVisibilityTracking();
				request.getSession().send(response, null);
			}
		});
		controlClassDescriptor.addMethod(claimMethodDescriptor);

		MethodDescriptor releaseMethodDescriptor = new MethodDescriptor(
				"releaseSession", "releaseMediaSession");
		releaseMethodDescriptor.setHandler(new PropertyGetter() {
			@Override
			public void handle(BridgeValue bridge,
					CallContext callContext, MethodDescriptor methodDescriptor,
					final Request request) {
				Response response = request.toResponse();
				viewRef.resumeVisibilityTracking();
				request.getSession().send(response, null);
			}
		});
		controlClassDescriptor.addMethod(releaseMethodDescriptor);
		return controlClassDescriptor;

	}

	public void attach() {
		if (this.sessionCount == 0) {
			if (adMediaHolder.getPosition() != null) {
				adMediaHolder.getPosition().onAdSpaceShown(
						adSpace);
			}
		}
		this.sessionCount++;
	}

	public void detach() {
		// Extra detaches at zero are ignored. For example, attach, attach, detach leaves 1 with no
		// hidden event, and one more detach reaches 0 and fires it.
		if (this.sessionCount > 0) {
			this.sessionCount--;
			if (this.sessionCount == 0) {
				if (adMediaHolder.getPosition() != null) {
					adMediaHolder.getPosition().onAdSpaceHidden(adSpace);
				}
			}
		}
	}
}
