package com.talrefen;

/**
 * Callback type held by ServiceConnector. Nothing calls it yet, so it has no members.
 */
public interface XmppCallback {
}
