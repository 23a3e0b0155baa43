package com.talrefen;

import com.talrefen.pingpong1.PingProvider;

import org.jivesoftware.smack.packet.CustomFields;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

/**
 * Registers the providers of the packets that the library's own provider list lacks: XMPP ping, delivery
 * receipts and the custom message and presence fields.
 */
public class Configure {

    public static void configure(ProviderManager pm) {
        pm.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
        pm.addExtensionProvider(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE, new DeliveryReceipt.Provider());
        pm.addExtensionProvider(DeliveryReceiptRequest.ELEMENT, DeliveryReceipt.NAMESPACE, new DeliveryReceiptRequest.Provider());
        pm.addExtensionProvider(CustomFields.ELEMENT, CustomFields.NAMESPACE, new CustomFields.Provider());
    }
}
