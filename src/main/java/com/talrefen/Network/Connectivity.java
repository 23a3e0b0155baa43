package com.talrefen.Network;

import android.content.Context;

/**
 * Network state as a number: 1 when a mobile or Wi-Fi network is connected, 0 otherwise.
 */
public class Connectivity {

    public static int getConnectivityStatus(Context context) {
        return new Wifi_network(context).isConnected() ? 1 : 0;
    }
}
