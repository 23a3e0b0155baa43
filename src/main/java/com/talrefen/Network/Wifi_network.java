package com.talrefen.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Wifi_network {
    Context context;
    public static String isNotConnected = "true";
    public static boolean isNetConnected = false;

    public Wifi_network(Context contx) {
        this.context = contx;
    }

    /**
     * Index 0 is TYPE_MOBILE and 1 is TYPE_WIFI, and CONNECTING counts as connected. This also
     * updates the static isNetConnected, which all instances share.
     */
    public boolean isConnected() {
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        if (connec.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED ||
                connec.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTING
                || connec.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTING ||
                connec.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {
            System.out.println("<====Internet is Connected====>");
            isNetConnected = true;
            return true;

        } else if (connec.getNetworkInfo(0).getState() == NetworkInfo.State.DISCONNECTED
                || connec.getNetworkInfo(1).getState() == NetworkInfo.State.DISCONNECTED) {
            System.out.println("<====Internet is Not Connected====>");
            isNetConnected = false;
            return false;
        } else {
            isNetConnected = false;
            return false;
        }
    }
}
