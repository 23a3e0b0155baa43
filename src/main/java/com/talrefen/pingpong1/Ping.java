package com.talrefen.pingpong1;

/**
 * A ping (XEP-0199) that reached the connection, as PingProvider parses it; PingManager answers it.
 */
public class Ping extends org.jivesoftware.smackx.ping.packet.Ping {
}
