/*
 * Static queries over the system connectivity and Wi-Fi services. getActiveNetworkInfo is the
 * shared first step for isConnected and getNetworkType, while the Wi-Fi getters read the current
 * connection info. Every call asks the system again, and nothing is cached.
 */
package com.meltatec.crm.utlis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.meltatec.crm.MyApplication;

/**
 * Connection state through ConnectivityManager and WifiManager.
 */
public final class NetworkUtils {

    /**
     * NETWORK_NO means no usable active network; NETWORK_UNKNOWN covers non-mobile types other
     * than Wi-Fi and the mobile subtype UNKNOWN.
     */
    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    private NetworkUtils() {
    }

    /**
     * Uses the application context; it returns null when no network is active.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // Having no active network gives false rather than an error.
        return info != null && info.isConnected();
    }

    /**
     * The same check as {@link #isConnected()}.
     */
    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    /**
     * The kind of the active connection. Mobile networks newer than 3G count as NETWORK_4G.
     */
    public static NetworkType getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        // This checks isAvailable, not isConnected, so a network that is available but still
        // connecting still gets a type.
        if (info == null || !info.isAvailable()) {
            return NetworkType.NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        // Ethernet, Bluetooth and the other non-mobile types end up here.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        // Subtypes are sorted by generation; for example, EDGE gives NETWORK_2G and HSPA gives
        // NETWORK_3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NetworkType.NETWORK_UNKNOWN;
            // Any subtype not listed above lands here, LTE and NR among them.
            default:
                return NetworkType.NETWORK_4G;
        }
    }

    /**
     * The connected Wi-Fi's name, without the quotes the system wraps it in.
     */
    public static String getSSID(Context context) {
        // The Wi-Fi service is taken from the application context rather than from the caller's
        // context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Every double quote is stripped, including quotes inside the name itself: "\"Office\""
        // becomes "Office".
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }

    /**
     * The connected Wi-Fi access point's MAC address.
     */
    public static String getBSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getBSSID();
    }
}
