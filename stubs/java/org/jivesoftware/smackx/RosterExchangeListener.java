/*
 * Stand-in (stubs/): replaces smack 3.2.1's RosterExchangeListener with the form of the app's customised
 * Smack build: beside the sender and the entries, entriesReceived gets the group fields that travel in
 * the same message (group id, roster tag, subject, user and admin entry JIDs).
 */
package org.jivesoftware.smackx;

import java.util.Iterator;

public interface RosterExchangeListener {

    void entriesReceived(String from, String group_jid, String roster_tag, String group_subject,
                         String user_jid, String new_admin_jid, Iterator<RemoteRosterEntry> remoteRosterEntries);
}
