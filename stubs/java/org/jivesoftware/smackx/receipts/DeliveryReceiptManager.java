/*
 * Stand-in (stubs/): the XEP-0184 DeliveryReceiptManager of the app's customised Smack build, absent from
 * smack 3.2.1. One per connection: with auto receipts on it answers each message that requests a receipt
 * with <received id="that message's id"/>, and it hands each receipt that arrives to its
 * ReceiptReceivedListeners. The extensions are parsed by the providers that Configure registers.
 */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ServiceDiscoveryManager;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeliveryReceiptManager implements PacketListener {

    private static final Map<Connection, DeliveryReceiptManager> instances =
            new WeakHashMap<Connection, DeliveryReceiptManager>();

    private final Connection connection;
    private volatile boolean autoReceiptsEnabled = false;
    private final List<ReceiptReceivedListener> receiptReceivedListeners =
            new CopyOnWriteArrayList<ReceiptReceivedListener>();

    public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
        DeliveryReceiptManager manager = instances.get(connection);
        if (manager == null) {
            manager = new DeliveryReceiptManager(connection);
            instances.put(connection, manager);
        }
        return manager;
    }

    private DeliveryReceiptManager(Connection connection) {
        this.connection = connection;
        ServiceDiscoveryManager discovery = ServiceDiscoveryManager.getInstanceFor(connection);
        if (discovery != null) {
            discovery.addFeature(DeliveryReceipt.NAMESPACE);
        }
        connection.addPacketListener(this, new PacketExtensionFilter(DeliveryReceipt.NAMESPACE));
    }

    public void processPacket(Packet packet) {
        DeliveryReceipt receipt = (DeliveryReceipt) packet.getExtension(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE);
        if (receipt != null) {
            for (ReceiptReceivedListener listener : receiptReceivedListeners) {
                listener.onReceiptReceived(packet.getFrom(), packet.getTo(), receipt.getId());
            }
        }
        if (autoReceiptsEnabled && hasDeliveryReceiptRequest(packet)) {
            // a plain (not chat) message, so that it never reaches the app's chat listener
            Message ack = new Message(packet.getFrom(), Message.Type.normal);
            ack.addExtension(new DeliveryReceipt(packet.getPacketID()));
            connection.sendPacket(ack);
        }
    }

    public void setAutoReceiptsEnabled(boolean enabled) {
        autoReceiptsEnabled = enabled;
    }

    public void enableAutoReceipts() {
        setAutoReceiptsEnabled(true);
    }

    public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
        receiptReceivedListeners.add(listener);
    }

    public void removeReceiptReceivedListener(ReceiptReceivedListener listener) {
        receiptReceivedListeners.remove(listener);
    }

    public static boolean hasDeliveryReceiptRequest(Packet packet) {
        return packet.getExtension(DeliveryReceiptRequest.ELEMENT, DeliveryReceipt.NAMESPACE) != null;
    }

    public static void addDeliveryReceiptRequest(Message message) {
        message.addExtension(new DeliveryReceiptRequest());
    }
}
