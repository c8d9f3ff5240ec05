/*
 * Turns the active network into a short lowercase label for the bridge. getNetworkType reads the
 * active NetworkInfo from ConnectivityManager and names wifi, wimax, bluetooth and ethernet
 * directly, while every mobile variant is named by its radio subtype through subtypeName. Any case
 * it cannot name yields "undetermined": no active network, an unlisted connection type or an
 * unlisted subtype.
 */
package com.bellemex.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkType {

    private static NetworkInfo activeNetworkInfo(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, a case getNetworkType handles.
        return connectivityManager.getActiveNetworkInfo();
    }

    public static String getNetworkType(Context context) {
        NetworkInfo activeNetworkInfo = activeNetworkInfo(context);

        String networkDescription = "undetermined";

        if (activeNetworkInfo != null) {
            switch (activeNetworkInfo.getType()) {
                // All mobile types share one branch, so TYPE_MOBILE or TYPE_MOBILE_HIPRI with
                // subtype NETWORK_TYPE_LTE is reported as "lte" either way.
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    networkDescription = subtypeName(activeNetworkInfo.getSubtype());
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkDescription = "wifi";
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    networkDescription = "wimax";
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    networkDescription = "bluetooth";
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    networkDescription = "ethernet";
                    break;
                // Types not listed above, such as VPN, keep "undetermined".
                default:
                    break;
            }
        }
        return networkDescription;
    }

    /**
     * Convert mobile network connection subtype code to a string.
     */
    private static String subtypeName(int subtype) {
        //noinspection ConstantConditions
        switch (subtype) {
            // Each label is a lowercase form of the constant's name, with the EVDO ones given a
            // "cdma" prefix and "rev": NETWORK_TYPE_EVDO_A becomes "cdmaevdoreva".
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "cdma1xrtt";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "cdma";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "edge";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "ehrpd";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "cdmaevdorev0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "cdmaevdoreva";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "cdmaevdorevb";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "gprs";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "hsdpa";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "hspa";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "hspap";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "hsupa";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iden";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "lte";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "umts";
        }
        // Subtypes not listed here, including NETWORK_TYPE_UNKNOWN, fall through to this.
        return "undetermined";
    }
}
