/*
 * Stand-in (stubs/): replaces smack 3.2.1's SmackConfiguration, keeping what the jar's classes call
 * (reply timeout, keep-alive, collector size, SOCKS5 proxy settings, version, and the loading of
 * META-INF/smack-config.xml with its startup classes), plus the statics of the app's customised Smack
 * build: setAutoEnableEntityCaps, setDefaultPingInterval (read by PingManager) and getDefaultPingInterval.
 * 3.2.1 has no entity caps (XEP-0115), so setAutoEnableEntityCaps only keeps the setting.
 */
package org.jivesoftware.smack;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

public final class SmackConfiguration {

    private static final String SMACK_VERSION = "3.2.1";

    private static int packetReplyTimeout = 5000;
    private static int keepAliveInterval = 30000;
    private static boolean localSocks5ProxyEnabled = true;
    private static int localSocks5ProxyPort = 7777;
    private static int packetCollectorSize = 5000;
    private static boolean autoEnableEntityCaps = false;
    /** Seconds between two pings of PingManager (XEP-0199). */
    private static int defaultPingInterval = 60 * 30;

    private SmackConfiguration() {
    }

    static {
        // Only this class's own loader is searched for META-INF/smack-config.xml, and one try
        // covers every file, so an error in any file (bad XML or an unreadable stream) also skips
        // the files after it. Smack 3.2.1 also searches the thread's context class loader, and it
        // catches errors file by file.
        try {
            ClassLoader loader = SmackConfiguration.class.getClassLoader();
            Enumeration<URL> configs = loader.getResources("META-INF/smack-config.xml");
            while (configs.hasMoreElements()) {
                InputStream in = configs.nextElement().openStream();
                try {
                    XmlPullParser parser = new MXParser();
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                    parser.setInput(in, "UTF-8");
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String name = parser.getName();
                        if (name.equals("className")) {
                            loadStartupClass(parser.nextText());
                        } else if (name.equals("packetReplyTimeout")) {
                            packetReplyTimeout = parseInt(parser, packetReplyTimeout);
                        } else if (name.equals("keepAliveInterval")) {
                            keepAliveInterval = parseInt(parser, keepAliveInterval);
                        } else if (name.equals("localSocks5ProxyEnabled")) {
                            localSocks5ProxyEnabled = Boolean.parseBoolean(parser.nextText());
                        } else if (name.equals("localSocks5ProxyPort")) {
                            localSocks5ProxyPort = parseInt(parser, localSocks5ProxyPort);
                        } else if (name.equals("packetCollectorSize")) {
                            packetCollectorSize = parseInt(parser, packetCollectorSize);
                        }
                    }
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadStartupClass(String className) {
        try {
            // loading runs the class's static initializer, which hooks it into every new connection
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            System.err.println("Error! A startup class specified in smack-config.xml could not be loaded: " + className);
        }
    }

    private static int parseInt(XmlPullParser parser, int defaultValue) throws Exception {
        try {
            return Integer.parseInt(parser.nextText());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static String getVersion() {
        return SMACK_VERSION;
    }

    public static int getPacketReplyTimeout() {
        if (packetReplyTimeout <= 0) {
            packetReplyTimeout = 5000;
        }
        return packetReplyTimeout;
    }

    public static void setPacketReplyTimeout(int timeout) {
        if (timeout <= 0) {
            throw new IllegalArgumentException();
        }
        packetReplyTimeout = timeout;
    }

    public static int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public static int getPacketCollectorSize() {
        return packetCollectorSize;
    }

    public static boolean isLocalSocks5ProxyEnabled() {
        return localSocks5ProxyEnabled;
    }

    public static void setLocalSocks5ProxyEnabled(boolean enabled) {
        localSocks5ProxyEnabled = enabled;
    }

    public static int getLocalSocks5ProxyPort() {
        return localSocks5ProxyPort;
    }

    public static void setAutoEnableEntityCaps(boolean enabled) {
        autoEnableEntityCaps = enabled;
    }

    public static void setDefaultPingInterval(int seconds) {
        defaultPingInterval = seconds;
    }

    public static int getDefaultPingInterval() {
        return defaultPingInterval;
    }
}
