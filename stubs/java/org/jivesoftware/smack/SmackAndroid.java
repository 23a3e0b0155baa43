/*
 * Stand-in (stubs/): SmackAndroid of the app's customised Smack build, absent from smack 3.2.1.
 * init(Context) sets up what Smack needs on this platform: smack 3.2.1 falls back to its Swing debuggers,
 * which can't run on a device or headless, so the connection's debugger is the console one.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

    private static SmackAndroid instance;

    private SmackAndroid() {
        if (System.getProperty("smack.debuggerClass") == null) {
            System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
        }
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid();
        }
        return instance;
    }
}
