/*
 * Stand-in (stubs/): replaces smack 3.2.1's MultiUserChat (XEP-0045) with the members the app and the jar
 * call: join, create, the owner configuration form, leave, grantAdmin, nickname, occupants count, subject
 * listener, the static addInvitationListener, and the invite(user, reason, roomname) of the app's
 * customised Smack build, whose roomname travels in the invitation message (Message.getRoomname) to the
 * 7-parameter InvitationListener of the invitee. Loaded at start-up through smack-config.xml, it announces
 * MUC support in service discovery, and has the library's muc#user parser keep the room-creation status
 * 201, which 3.2.1's MUCUser (one status) loses when the server sends another status after it.
 */
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.MUCAdmin;
import org.jivesoftware.smackx.packet.MUCInitialPresence;
import org.jivesoftware.smackx.packet.MUCOwner;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.packet.SyncPacketSend;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiUserChat {

    private static final String NAMESPACE = "http://jabber.org/protocol/muc";
    private static final Map<Connection, InvitationsMonitor> monitors = new WeakHashMap<Connection, InvitationsMonitor>();

    static {
        ProviderManager providers = ProviderManager.getInstance();
        providers.addExtensionProvider("x", NAMESPACE + "#user",
                new StatusKeepingProvider((PacketExtensionProvider) providers.getExtensionProvider("x", NAMESPACE + "#user")));
        Connection.addConnectionCreationListener(new ConnectionCreationListener() {
            public void connectionCreated(Connection connection) {
                ServiceDiscoveryManager discovery = ServiceDiscoveryManager.getInstanceFor(connection);
                if (discovery != null) {
                    discovery.addFeature(NAMESPACE);
                }
            }
        });
    }

    private final Connection connection;
    private final String room;
    private String nickname = null;
    private boolean joined = false;
    private final Map<String, Presence> occupantsMap = new ConcurrentHashMap<String, Presence>();
    private final List<SubjectUpdatedListener> subjectUpdatedListeners = new CopyOnWriteArrayList<SubjectUpdatedListener>();
    private final PacketListener presenceListener = new PacketListener() {
        public void processPacket(Packet packet) {
            Presence presence = (Presence) packet;
            if (presence.getType() == Presence.Type.available) {
                occupantsMap.put(presence.getFrom(), presence);
            } else if (presence.getType() == Presence.Type.unavailable) {
                occupantsMap.remove(presence.getFrom());
            }
        }
    };
    private final PacketListener subjectListener = new PacketListener() {
        public void processPacket(Packet packet) {
            Message message = (Message) packet;
            if (message.getSubject() != null) {
                for (SubjectUpdatedListener listener : subjectUpdatedListeners) {
                    listener.subjectUpdated(message.getSubject(), message.getFrom());
                }
            }
        }
    };

    public MultiUserChat(Connection connection, String room) {
        this.connection = connection;
        this.room = room.toLowerCase();
    }

    public static void addInvitationListener(Connection conn, InvitationListener listener) {
        InvitationsMonitor monitor;
        synchronized (monitors) {
            monitor = monitors.get(conn);
            if (monitor == null) {
                monitor = new InvitationsMonitor(conn);
                monitors.put(conn, monitor);
            }
        }
        monitor.addInvitationListener(listener);
    }

    /** Creates the room as its owner; the room stays locked until its configuration form is sent. */
    public synchronized void create(String nickname) throws XMPPException {
        if (joined) {
            throw new IllegalStateException("Creation failed - User already joined the room.");
        }
        Presence presence = enterRoom(nickname, SmackConfiguration.getPacketReplyTimeout());
        MUCUser mucUser = (MUCUser) presence.getExtension("x", NAMESPACE + "#user");
        if (mucUser == null || mucUser.getStatus() == null || !"201".equals(mucUser.getStatus().getCode())) {
            leave();
            throw new XMPPException("Creation failed - Missing acknowledge of room creation.");
        }
    }

    public void join(String nickname) throws XMPPException {
        join(nickname, SmackConfiguration.getPacketReplyTimeout());
    }

    private synchronized void join(String nickname, long timeout) throws XMPPException {
        if (joined) {
            leave();
        }
        enterRoom(nickname, timeout);
    }

    private Presence enterRoom(String nickname, long timeout) throws XMPPException {
        if (nickname == null || nickname.equals("")) {
            throw new IllegalArgumentException("Nickname must not be null or blank.");
        }
        Presence joinPresence = new Presence(Presence.Type.available);
        joinPresence.setTo(room + "/" + nickname);
        joinPresence.addExtension(new MUCInitialPresence());
        connection.addPacketListener(presenceListener,
                new AndFilter(new FromMatchesFilter(room), new PacketTypeFilter(Presence.class)));
        connection.addPacketListener(subjectListener,
                new AndFilter(new FromMatchesFilter(room), new MessageTypeFilter(Message.Type.groupchat)));
        PacketCollector response = connection.createPacketCollector(
                new AndFilter(new FromMatchesFilter(room + "/" + nickname), new PacketTypeFilter(Presence.class)));
        connection.sendPacket(joinPresence);
        Presence presence = (Presence) response.nextResult(timeout);
        response.cancel();
        if (presence == null || presence.getError() != null) {
            removeListeners();
            if (presence == null) {
                throw new XMPPException("No response from server.");
            }
            throw new XMPPException(presence.getError());
        }
        this.nickname = nickname;
        joined = true;
        return presence;
    }

    public synchronized void leave() {
        if (!joined) {
            return;
        }
        Presence leavePresence = new Presence(Presence.Type.unavailable);
        leavePresence.setTo(room + "/" + nickname);
        connection.sendPacket(leavePresence);
        removeListeners();
        nickname = null;
        joined = false;
    }

    private void removeListeners() {
        connection.removePacketListener(presenceListener);
        connection.removePacketListener(subjectListener);
        occupantsMap.clear();
    }

    public Form getConfigurationForm() throws XMPPException {
        MUCOwner request = new MUCOwner();
        request.setTo(room);
        request.setType(IQ.Type.GET);
        return Form.getFormFrom(SyncPacketSend.getReply(connection, request));
    }

    public void sendConfigurationForm(Form form) throws XMPPException {
        MUCOwner request = new MUCOwner();
        request.setTo(room);
        request.setType(IQ.Type.SET);
        request.addExtension(form.getDataFormToSend());
        SyncPacketSend.getReply(connection, request);
    }

    public void grantAdmin(String jid) throws XMPPException {
        MUCAdmin request = new MUCAdmin();
        request.setTo(room);
        request.setType(IQ.Type.SET);
        MUCAdmin.Item item = new MUCAdmin.Item("admin", null);
        item.setJid(jid);
        request.addItem(item);
        SyncPacketSend.getReply(connection, request);
    }

    /** Invites a user; the room name travels in the invitation message to the invitee's listener. */
    public void invite(String user, String reason, String roomname) {
        Message message = new Message(room);
        MUCUser mucUser = new MUCUser();
        MUCUser.Invite invite = new MUCUser.Invite();
        invite.setTo(user);
        invite.setReason(reason);
        mucUser.setInvite(invite);
        message.addExtension(mucUser);
        message.setRoomname(roomname);
        connection.sendPacket(message);
    }

    public String getNickname() {
        return nickname;
    }

    public int getOccupantsCount() {
        return occupantsMap.size();
    }

    public void addSubjectUpdatedListener(SubjectUpdatedListener listener) {
        if (!subjectUpdatedListeners.contains(listener)) {
            subjectUpdatedListeners.add(listener);
        }
    }

    /** Hands every invitation that reaches a connection to its InvitationListeners. */
    private static class InvitationsMonitor implements PacketListener {

        private final Connection connection;
        private final List<InvitationListener> invitationsListeners = new CopyOnWriteArrayList<InvitationListener>();

        InvitationsMonitor(Connection connection) {
            this.connection = connection;
            PacketFilter filter = new PacketExtensionFilter("x", NAMESPACE + "#user");
            connection.addPacketListener(this, new AndFilter(new PacketTypeFilter(Message.class), filter));
        }

        void addInvitationListener(InvitationListener listener) {
            if (!invitationsListeners.contains(listener)) {
                invitationsListeners.add(listener);
            }
        }

        public void processPacket(Packet packet) {
            Message message = (Message) packet;
            MUCUser mucUser = (MUCUser) message.getExtension("x", NAMESPACE + "#user");
            if (mucUser.getInvite() == null || message.getType() == Message.Type.error) {
                return;
            }
            for (InvitationListener listener : invitationsListeners) {
                listener.invitationReceived(connection, message.getFrom(), mucUser.getInvite().getFrom(),
                        mucUser.getInvite().getReason(), mucUser.getPassword(), message, message.getRoomname());
            }
        }
    }

    /**
     * Parses muc#user with the library's provider, watching the status codes that go by: when one of
     * them is 201 (room created), that is the status the single-status MUCUser keeps.
     */
    private static class StatusKeepingProvider implements PacketExtensionProvider {

        private final PacketExtensionProvider provider;

        StatusKeepingProvider(PacketExtensionProvider provider) {
            this.provider = provider;
        }

        public PacketExtension parseExtension(final XmlPullParser parser) throws Exception {
            // One-element array so the anonymous handler below can set the flag that
            // parseExtension reads after the wrapped provider returns.
            final boolean[] created = {false};
            XmlPullParser watching = (XmlPullParser) Proxy.newProxyInstance(XmlPullParser.class.getClassLoader(),
                    new Class<?>[]{XmlPullParser.class}, new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            Object result;
                            try {
                                // Each call goes to the real parser first; only then is its
                                // current event checked, so a status start tag is noticed on
                                // whichever call (next, nextTag, getName and so on) leaves the
                                // parser on it. The same tag is often checked several times, which
                                // is harmless because the flag only ever turns true.
                                result = method.invoke(parser, args);
                            } catch (InvocationTargetException e) {
                                // Rethrows the parser's own exception, such as an
                                // XmlPullParserException, rather than the reflection wrapper, so
                                // the wrapped provider sees the same exceptions it would without
                                // the proxy.
                                throw e.getCause();
                            }
                            // Any status element whose code is 201 sets the flag, wherever it
                            // falls among the statuses. For statuses 201 then 110, the returned
                            // MUCUser carries 201, whatever single status the wrapped provider
                            // kept.
                            if (parser.getEventType() == XmlPullParser.START_TAG && "status".equals(parser.getName())
                                    && "201".equals(parser.getAttributeValue("", "code"))) {
                                created[0] = true;
                            }
                            return result;
                        }
                    });
            MUCUser mucUser = (MUCUser) provider.parseExtension(watching);
            if (created[0]) {
                // Replaces whatever status the wrapped provider kept, so create() finds 201 even
                // when a later status came after it; other status codes are not kept.
                mucUser.setStatus(new MUCUser.Status("201"));
            }
            return mucUser;
        }
    }
}
