/*
 * Reports whether the mobile or Wi-Fi network is connected or connecting. isConnected also copies
 * its answer into the static isNetConnected, so other code can read the last result without a
 * Context.
 */
package com.talrefen.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Wifi_network {
    Context context;
    public static String isNotConnected = "true";
    /**
     * Written by each isConnected call on any instance; it stays false until the first call.
     */
    public static boolean isNetConnected = false;

    public Wifi_network(Context contx) {
        this.context = contx;
    }

    /**
     * CONNECTING counts as connected. This also updates the static isNetConnected, which all
     * instances share.
     */
    public boolean isConnected() {
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        // The true checks run first, so Wi-Fi CONNECTING with mobile DISCONNECTED still returns
        // true.
        if (stateOf(connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) == NetworkInfo.State.CONNECTED ||
                stateOf(connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) == NetworkInfo.State.CONNECTING
                || stateOf(connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) == NetworkInfo.State.CONNECTING ||
                stateOf(connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) == NetworkInfo.State.CONNECTED) {
            System.out.println("<====Internet is Connected====>");
            isNetConnected = true;
            return true;

        } else if (stateOf(connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) == NetworkInfo.State.DISCONNECTED
                || stateOf(connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) == NetworkInfo.State.DISCONNECTED) {
            System.out.println("<====Internet is Not Connected====>");
            isNetConnected = false;
            return false;
        } else {
            isNetConnected = false;
            return false;
        }
    }

    /**
     * getNetworkInfo gives null for a type the device lacks; mapping that to UNKNOWN lets the
     * comparisons above run without null checks.
     */
    private static NetworkInfo.State stateOf(NetworkInfo info) {
        return info == null ? NetworkInfo.State.UNKNOWN : info.getState();
    }
}
