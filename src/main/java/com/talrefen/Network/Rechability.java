/*
 * Checks whether a URL answers with HTTP 200, but only once the platform reports at least one
 * network in the CONNECTED state. isReachable walks the ConnectivityManager's network list, and on
 * the first connected entry it opens an HttpURLConnection to the given URL, connects and reads the
 * status code. Any exception during the request yields false. The connection is disconnected in
 * the finally block on every path, including the early returns.
 */
package com.talrefen.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

public class Rechability {
    HttpURLConnection urlc;
    Context context;

    public Rechability(Context contx) {
        this.context = contx;
    }

    /**
     * Returns on the first CONNECTED entry, so later entries are never tried. A null list, or a
     * list with no connected entry, gives false. The context argument, not the stored field,
     * supplies the ConnectivityManager.
     */
    public boolean isReachable(Context context, String passurl) {
        boolean isinternet = false;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo[] = connMgr.getAllNetworkInfo();
        if (networkInfo != null) {
            for (int i = 0; i < networkInfo.length; i++) {
                System.out.println("====netInfo=====" + networkInfo[i]);
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    System.out.println("====netInfo=====" + networkInfo[i]);
                    HttpURLConnection urlc = null;
                    try {
                        System.out.println("========in Reachable Function======");
                        URL url = new URL(passurl);
                        System.out.println("========URL Open======" + url);
                        urlc = (HttpURLConnection) url.openConnection();
                        urlc.setRequestProperty("User-Agent", "Android Application");
                        urlc.setRequestProperty("Connection", "Keep-Alive");
                        // Only the connect timeout is set here; 30000 ms is 30 seconds.
                        urlc.setConnectTimeout(30000);
                        urlc.connect();
                        System.out.println("========Responce code======" + urlc.getResponseCode() + "===urlc===" + urlc);
                        // Any other status, such as 204 or 404, counts as not reachable.
                        isinternet = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
                        return isinternet;
                    } catch (Exception e) {
                        // isinternet is still false whenever an exception lands here.
                        return isinternet;
                    } finally {
                        if (urlc != null) {
                            urlc.disconnect();
                        }
                    }
                }
            }
        }
        return false;
    }
}
