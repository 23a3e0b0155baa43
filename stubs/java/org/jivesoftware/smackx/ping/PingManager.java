/*
 * Stand-in (stubs/): the XEP-0199 PingManager of the app's customised Smack build, absent from smack
 * 3.2.1. One per connection: it pings the server every interval (SmackConfiguration's default ping
 * interval, or setPingIntervall), records the time of the last answered ping, and answers the pings that
 * reach the connection (parsed as a Ping by the provider that Configure registers).
 */
package org.jivesoftware.smackx.ping;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.ping.packet.Ping;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class PingManager {

    private static final Map<Connection, PingManager> instances = new WeakHashMap<Connection, PingManager>();
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "Smack Ping");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final Connection connection;
    private int pingInterval;
    private ScheduledFuture<?> pingTask;
    private volatile long lastSuccessfulPing = -1;

    public static synchronized PingManager getInstanceFor(Connection connection) {
        PingManager manager = instances.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            instances.put(connection, manager);
        }
        return manager;
    }

    private PingManager(final Connection connection) {
        this.connection = connection;
        ServiceDiscoveryManager discovery = ServiceDiscoveryManager.getInstanceFor(connection);
        if (discovery != null) {
            discovery.addFeature(Ping.NAMESPACE);
        }
        connection.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                connection.sendPacket(IQ.createResultIQ((IQ) packet));
            }
        }, new AndFilter(new PacketTypeFilter(Ping.class), new IQTypeFilter(IQ.Type.GET)));
        connection.addConnectionListener(new ConnectionListener() {
            public void connectionClosed() {
                stopPinging();
            }

            public void connectionClosedOnError(Exception e) {
                stopPinging();
            }

            public void reconnectingIn(int seconds) {
            }

            public void reconnectionSuccessful() {
                schedulePings();
            }

            public void reconnectionFailed(Exception e) {
            }
        });
        pingInterval = SmackConfiguration.getDefaultPingInterval();
        schedulePings();
    }

    /** Sets the seconds between two pings of the server; 0 or less stops them. */
    public void setPingIntervall(int pingInterval) {
        this.pingInterval = pingInterval;
        schedulePings();
    }

    /** The time (System.currentTimeMillis) of the last ping the server answered, or -1 if none was. */
    public long getLastSuccessfulPing() {
        return lastSuccessfulPing;
    }

    private synchronized void schedulePings() {
        stopPinging();
        if (pingInterval > 0) {
            pingTask = scheduler.scheduleWithFixedDelay(new Runnable() {
                public void run() {
                    pingServer();
                }
            }, pingInterval, pingInterval, TimeUnit.SECONDS);
        }
    }

    private synchronized void stopPinging() {
        if (pingTask != null) {
            pingTask.cancel(false);
            pingTask = null;
        }
    }

    private void pingServer() {
        if (!connection.isAuthenticated()) {
            return;
        }
        Ping ping = new Ping();
        ping.setTo(connection.getServiceName());
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
        connection.sendPacket(ping);
        IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        // an error reply (e.g. feature-not-implemented) still shows that the server is there
        if (result != null) {
            lastSuccessfulPing = System.currentTimeMillis();
        }
    }
}
