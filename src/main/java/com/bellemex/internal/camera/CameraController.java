/*
 * Registers a script class with one static method that asks for camera permission and answers the
 * calling script request with a boolean. The answer comes either right away, when the permission
 * manager reports success, or later from the permission result callback.
 */
package com.bellemex.internal.camera;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge.descriptor.PropertyGetter;
import com.bellemex.internal.permission.PermissionManager;
import com.bellemex.internal.permission.ResultListener;
import com.bellemex.internal.view.MraidWebView;
import com.bellemex.message.Request;
import com.bellemex.message.Response;

/**
 * Script class "wisp.ai.camera": lets the ad ask for the camera permission. The static call
 * "requestPermission" answers true once the camera may be used, false when it was denied.
 */
public class CameraController {

    /**
     * Builds the descriptor the bridge uses to expose the class. The handler takes the web view
     * stored in the bridge under "webview" and uses its context for the request.
     */
    public static ClassDescriptor createCameraInterface() {
        ClassDescriptor descriptor = new ClassDescriptor(CameraController.class, "wisp.ai.camera");
        MethodDescriptor requestPermission = new MethodDescriptor("requestPermission", new PropertyGetter() {
            @Override
            public void handle(BridgeValue bridge, CallContext callContext, MethodDescriptor method, Request request) {
                requestPermission(((MraidWebView) bridge.get("webview")).getContext(), request);
            }
        });
        descriptor.addMethod(requestPermission);
        return descriptor;
    }

    /**
     * A true return is answered at once. A false return leaves the reply to the listener.
     */
    private static void requestPermission(Context context, final Request request) {
        // Request code 9 is the camera permission request.
        boolean granted = PermissionManager.requestCameraPermission(context, new ResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                if (requestCode == 9) {
                    // Only the first result counts. An empty result array is answered as denied.
                    reply(request, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }, true);
        if (granted) {
            reply(request, true);
        }
    }

    /**
     * Turns the script request into its response, sets the boolean result, and sends it on the
     * request's session with null as the second argument.
     */
    private static void reply(Request request, boolean granted) {
        Response response = request.toResponse();
        response.setResult(Boolean.valueOf(granted));
        request.getSession().send(response, null);
    }
}
