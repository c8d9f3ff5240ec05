/*
 * Exposes network facts to the bridge as five static methods under one mapping name: connection
 * type, the operator's MNC and MCC, the connected Wi-Fi and the Wi-Fi scan list. Each getter takes
 * the Android Context stored under "context" in its parent value, reads a system service and
 * answers at once by sending one Response on the request's session. The MNC and MCC getters share
 * operatorParts, which leaves both keys out when no operator code is long enough to split.
 */
package com.bellemex.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.bridge2.BridgeCallbackBase;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge.descriptor.PropertyGetter;
import com.bellemex.message.Request;
import com.bellemex.message.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConnectionProperties extends BridgeCallbackBase {

    /**
     * Maps each bridge method name to the getter that answers it; all five are static, so none
     * needs an instance of this class.
     */
    public static ClassDescriptor buildDescriptor() {

        ClassDescriptor classDescriptor = new ClassDescriptor(ConnectionProperties.class, "wisp.device.network.properties");
        classDescriptor.addStaticMethod(new MethodDescriptor("connectionType", new ConnectionTypeGetter()));
        classDescriptor.addStaticMethod(new MethodDescriptor("mnc", new MncGetter()));
        classDescriptor.addStaticMethod(new MethodDescriptor("mcc", new MccGetter()));
        classDescriptor.addStaticMethod(new MethodDescriptor("connectedWifi", new ConnectedWifiGetter()));
        classDescriptor.addStaticMethod(new MethodDescriptor("wifis", new WifiScanGetter()));
        return classDescriptor;
    }

    private static class ConnectionTypeGetter implements PropertyGetter {
        @Override
        public void handle(BridgeValue parent, CallContext context, MethodDescriptor method, Request request) {
            Context androidContext = (Context) parent.get("context");
            // Delegates to NetworkType, so the result is a label such as "wifi" or "lte", or
            // "undetermined".
            String networkType = NetworkType.getNetworkType(androidContext);
            Response response = new Response(request);
            response.setResult(networkType);
            request.getSession().send(response, null);
        }
    }

    // Splits the SIM operator code (or, failing that, the network operator code) into MCC and MNC.
    private static HashMap<String, String> operatorParts(TelephonyManager telephonyManager) {

        String simOperator = telephonyManager.getSimOperator();
        HashMap<String, String> parts = new HashMap<>();
        // Only a code longer than three characters is split, the first three being the MCC and the
        // rest the MNC: "310260" gives MCC "310" and MNC "260"; a code of three characters or
        // fewer falls through to the network operator.
        if (simOperator.length() > 3) {
            parts.put("MCC", simOperator.substring(0, 3));
            parts.put("MNC", simOperator.substring(3));
        } else {
            // If this code is also too short, the map stays empty.
            String netOperator = telephonyManager.getNetworkOperator();
            if (netOperator.length() > 3) {
                parts.put("MCC", netOperator.substring(0, 3));
                parts.put("MNC", netOperator.substring(3));
            }
        }
        return parts;
    }

    private static class MncGetter implements PropertyGetter {
        @Override
        public void handle(BridgeValue parent, CallContext context, MethodDescriptor method, Request request) {

            Context androidContext = (Context) parent.get("context");
            TelephonyManager telephonyManager = (TelephonyManager)
                    androidContext.getSystemService(Context.TELEPHONY_SERVICE);

            HashMap<String, String> operatorParts = operatorParts(telephonyManager);

            Response response = new Response(request);
            // A missing MNC is sent as an empty string rather than null.
            response.setResult((operatorParts.get("MNC") != null) ? operatorParts.get("MNC") : "");
            request.getSession().send(response, null);
        }
    }

    private static class MccGetter implements PropertyGetter {
        @Override
        public void handle(BridgeValue parent, CallContext context, MethodDescriptor method, Request request) {

            Context androidContext = (Context) parent.get("context");

            TelephonyManager telephonyManager = (TelephonyManager)
                    androidContext.getSystemService(Context.TELEPHONY_SERVICE);

            HashMap<String, String> operatorParts = operatorParts(telephonyManager);

            Response response = new Response(request);
            // Same fallback as the MNC getter: no usable operator code gives an empty string.
            response.setResult((operatorParts.get("MCC") != null) ? operatorParts.get("MCC") : "");
            request.getSession().send(response, null);
        }
    }

    private static class WifiScanGetter implements PropertyGetter {
        @Override
        public void handle(BridgeValue parent, CallContext context, MethodDescriptor method, Request request) {

            Context androidContext = (Context) parent.get("context");
            WifiManager wifiManager = (WifiManager) androidContext.getSystemService(Context.WIFI_SERVICE);
            // Lists what the last scan found; this getter does not start a new scan.
            List<ScanResult> wifiScanResults = wifiManager.getScanResults();
            List<HashMap<String, String>> wifiNetworkList = new ArrayList<>();
            for (ScanResult wifiScanResult : wifiScanResults) {
                HashMap<String, String> wifiNetworkEntry = new HashMap<>();
                // Strips every double quote, so a name stored as "\"Home\"" is sent as Home; the
                // BSSID is passed unchanged.
                wifiNetworkEntry.put("ssid", wifiScanResult.SSID.replaceAll("\"", ""));
                wifiNetworkEntry.put("bssid", wifiScanResult.BSSID);
                wifiNetworkList.add(wifiNetworkEntry);
            }

            Response response = new Response(request);
            // The result is a list of maps, one per scan entry, each with "ssid" and "bssid" keys,
            // in the order WifiManager returned them.
            response.setResult(wifiNetworkList);
            request.getSession().send(response, null);
        }
    }

    private static class ConnectedWifiGetter implements PropertyGetter {
        @Override
        public void handle(BridgeValue parent, CallContext context, MethodDescriptor method, Request request) {

            Context androidContext = (Context) parent.get("context");
            WifiManager wifiManager = (WifiManager) androidContext.getSystemService(Context.WIFI_SERVICE);
            // Reads the current connection rather than a scan result; the SSID loses its quotes
            // below just as in the scan list.
            String ssid = wifiManager.getConnectionInfo().getSSID();
            String bssid = wifiManager.getConnectionInfo().getBSSID();

            Response response = new Response(request);
            HashMap<String, String> networkInfo = new HashMap<>();
            networkInfo.put("ssid", ssid.replaceAll("\"", ""));
            networkInfo.put("bssid", bssid);
            response.setResult(networkInfo);
            request.getSession().send(response, null);
        }
    }
}
