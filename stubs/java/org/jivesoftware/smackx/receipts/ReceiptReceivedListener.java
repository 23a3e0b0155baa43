/*
 * Stand-in (stubs/): the XEP-0184 receipt listener of the app's customised Smack build, absent from
 * smack 3.2.1. Called by DeliveryReceiptManager for each receipt that reaches the connection.
 */
package org.jivesoftware.smackx.receipts;

public interface ReceiptReceivedListener {

    void onReceiptReceived(String fromJid, String toJid, String receiptId);
}
