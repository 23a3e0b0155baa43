/*
 * Stand-in (stubs/): the XEP-0199 ping IQ of the app's customised Smack build, absent from smack 3.2.1:
 * <iq type="get"><ping xmlns="urn:xmpp:ping"/></iq>.
 */
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {

    public static final String ELEMENT = "ping";
    public static final String NAMESPACE = "urn:xmpp:ping";

    public Ping() {
    }

    public String getChildElementXML() {
        return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"/>";
    }
}
