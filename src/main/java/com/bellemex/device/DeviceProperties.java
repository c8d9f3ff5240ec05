/*
 * Exposes device and screen facts to the bridge as static methods under one mapping name. Screen
 * size, scale and the advertising ID are answered by inline getters that read the Android Context
 * under "context" and send their own Response; the rest are registered by the name of a static
 * getter in this class that returns a Build field or a fixed value. The advertising ID getter
 * returns before its answer exists and replies later from an AdvertisingIdTask callback on the
 * main thread, sending failures as native errors through reportNativeError.
 */
package com.bellemex.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.bridge2.BridgeCallbackBase;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge.descriptor.PropertyGetter;
import com.bellemex.message.Request;
import com.bellemex.message.Response;
import com.bellemex.core.message.error.ErrorBuilder;
import com.bellemex.core.message.error.ErrorDomain;
import com.bellemex.internal.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;

public class DeviceProperties extends BridgeCallbackBase {

    public static ClassDescriptor buildDescriptor() {
        ClassDescriptor classDescriptor = new ClassDescriptor(DeviceProperties.class, "wisp.device.system.properties");
        MethodDescriptor screenSize = new MethodDescriptor("screenSize", new PropertyGetter() {
            @Override
            public void handle(BridgeValue context, CallContext callContext, MethodDescriptor method, Request request) {
                Context androidContext = (Context) context.get("context");
                WindowManager windowManager = (WindowManager) androidContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                // getSize fills the point with the display size in pixels, not dp; it is sent as
                // {width, height}.
                display.getSize(point);
                Response response = new Response(request);
                HashMap<String, Object> size = new HashMap<String, Object>();
                size.put("width", point.x);
                size.put("height", point.y);
                response.setResult(size);
                request.getSession().send(response, null);
            }
        });

        MethodDescriptor screenScale = new MethodDescriptor("screenScale", new PropertyGetter() {
            @Override
            public void handle(BridgeValue context, CallContext callContext, MethodDescriptor method, Request request) {
                Context androidContext = (Context) context.get("context");
                WindowManager windowManager = (WindowManager) androidContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                // density is the pixel-per-dp factor, such as 2.0 on a screen with twice the
                // baseline density; ViewBase multiplies dp frames by this factor.
                float density = metrics.density;
                Response response = new Response(request);
                response.setResult(density);
                request.getSession().send(response, null);
            }
        });

        MethodDescriptor idfa = new MethodDescriptor("idfa", new PropertyGetter() {
            @Override
            public void handle(BridgeValue context, CallContext callContext, MethodDescriptor method, final Request request) {
                Context androidContext = (Context) context.get("context");

                // The listener answers the request after handle has returned, which is why the
                // request parameter is final.
                AdvertisingIdTask task = new AdvertisingIdTask(new AdvertisingIdTask.AdIdListener() {
                    @Override
                    public void onAdIdResult(String advertisingId, Exception ex) {
                        // Success and failure are told apart by the exception alone;
                        // AdvertisingIdTask passes a non-null ID whenever the exception is null.
                        if (ex==null) {
                            Response response = new Response(request);
                            response.setResult(advertisingId);
                            request.getSession().send(response, null);
                        } else {
                            reportNativeError(request, ex.getMessage());
                        }
                    }
                } , androidContext);

                // Starts the lookup and returns at once; the reply is sent from onAdIdResult.
                task.execute();
            }}
        );

        classDescriptor.addStaticMethod(screenSize);
        classDescriptor.addStaticMethod(screenScale);
        classDescriptor.addStaticMethod(idfa);
        // Each second argument names the static getter below that produces the value.
        classDescriptor.addStaticMethod(new MethodDescriptor("manufacturer", "getManufacturer"));
        classDescriptor.addStaticMethod(new MethodDescriptor("platform", "getPlatform"));
        classDescriptor.addStaticMethod(new MethodDescriptor("model", "getModel"));
        classDescriptor.addStaticMethod(new MethodDescriptor("osVersion", "getOsVersion"));
        classDescriptor.addStaticMethod(new MethodDescriptor("locale", "getLocale"));
        classDescriptor.addStaticMethod(new MethodDescriptor("codeName", "getCodeName"));
        classDescriptor.addStaticMethod(new MethodDescriptor("productName", "getProductName"));
        classDescriptor.addStaticMethod(new MethodDescriptor("serialNumber", "getSerialNumber"));
        classDescriptor.addStaticMethod(new MethodDescriptor("architectures", "getArchitectures"));
        return classDescriptor;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLocale() {
        // Locale.toString joins language and country with an underscore, such as en_US.
        return Locale.getDefault().toString();
    }

    /**
     * The device's code name, e.g. "generic_x86".
     */
    public static String getCodeName() {
        return Build.DEVICE;
    }

    public static String getProductName() {
        return Build.PRODUCT;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String[] getArchitectures() {
        // Listed in the platform's order of preference, most preferred first.
        return Build.SUPPORTED_ABIS;
    }

    private static void reportNativeError(Request request, String message) {
        // Built first but sent only when the message is blank, as a plain reply with no result.
        Response response = request.toResponse();
        // A non-blank message becomes an error in the NATIVE domain with code 0, tied to the
        // request by its id; a blank message ends as the plain reply instead.
        if (! StringUtils.isBlank(message)) {
            request.getSession().send(new ErrorBuilder(ErrorDomain.NATIVE, 0).setId(request.getId()).setMessage(message).build(), null);
            return;
        }
        request.getSession().send(response, null);
    }
}
