/*
 * Stand-in (stubs/): replaces smack 3.2.1's InvitationListener with the form of the app's customised Smack
 * build, whose invitationReceived has a 7th parameter: the room name that the inviter passed to
 * MultiUserChat.invite(user, reason, roomname).
 */
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;

public interface InvitationListener {

    void invitationReceived(Connection conn, String room, String inviter, String reason,
                            String password, Message message, String roomname);
}
