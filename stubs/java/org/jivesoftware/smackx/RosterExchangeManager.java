/*
 * Stand-in (stubs/): replaces smack 3.2.1's RosterExchangeManager (XEP-0093, jabber:x:roster) with the
 * members the app calls. It parses each incoming roster exchange and calls the 7-parameter
 * RosterExchangeListener of the app's customised Smack build, with the group fields read from the same
 * message: groupid, rostertag, body (the subject), user_entry_jid and admin_entry_jid.
 */
package org.jivesoftware.smackx;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.RosterExchange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RosterExchangeManager {

    private final List<RosterExchangeListener> rosterExchangeListeners =
            new CopyOnWriteArrayList<RosterExchangeListener>();

    public RosterExchangeManager(Connection con) {
        con.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                Message message = (Message) packet;
                RosterExchange rosterExchange = (RosterExchange) message.getExtension("x", "jabber:x:roster");
                fireRosterExchangeListeners(message, rosterExchange.getRosterEntries());
            }
        }, new PacketExtensionFilter("x", "jabber:x:roster"));
    }

    public void addRosterListener(RosterExchangeListener rosterExchangeListener) {
        if (!rosterExchangeListeners.contains(rosterExchangeListener)) {
            rosterExchangeListeners.add(rosterExchangeListener);
        }
    }

    private void fireRosterExchangeListeners(Message message, Iterator<?> remoteRosterEntries) {
        List<RemoteRosterEntry> entries = new ArrayList<RemoteRosterEntry>();
        while (remoteRosterEntries.hasNext()) {
            entries.add((RemoteRosterEntry) remoteRosterEntries.next());
        }
        for (RosterExchangeListener listener : rosterExchangeListeners) {
            listener.entriesReceived(message.getFrom(), message.getGroupid(), message.getRostertag(),
                    message.getBody(), message.getUser_entry_jid(), message.getAdmin_entry_jid(),
                    entries.iterator());
        }
    }
}
