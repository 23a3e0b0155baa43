/*
 * Stand-in for the Crashlytics crash-reporting kit, which no package registry serves. It collects
 * and sends nothing; Application hands it to the Fabric stand-in.
 */
package com.crashlytics.android;

public class Crashlytics {
}
