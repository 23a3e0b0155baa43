/*
 * Stand-in for Fabric, the loader of the Crashlytics crash-reporting service, which no package
 * registry serves. It starts nothing and reports nothing; it only lets Application.onCreate run.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
