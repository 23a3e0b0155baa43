/*
 * Stand-in (stubs/): the extension that carries the app's custom Message and Presence fields, which the
 * app's customised Smack build added and which smack 3.2.1 lacks. The fields travel inside the stanza as
 * <custom xmlns="urn:talrefen:custom"><name>value</name>...</custom>; Provider parses them back.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class CustomFields extends DefaultPacketExtension {

    public static final String ELEMENT = "custom";
    public static final String NAMESPACE = "urn:talrefen:custom";

    public CustomFields() {
        super(ELEMENT, NAMESPACE);
    }

    /** The value of a field of the packet, or null when the packet doesn't carry it. */
    static String get(Packet packet, String name) {
        PacketExtension ext = packet.getExtension(ELEMENT, NAMESPACE);
        // without the registered provider the field block still arrives as a DefaultPacketExtension
        return ext instanceof DefaultPacketExtension ? ((DefaultPacketExtension) ext).getValue(name) : null;
    }

    static void set(Packet packet, String name, String value) {
        PacketExtension ext = packet.getExtension(ELEMENT, NAMESPACE);
        if (!(ext instanceof DefaultPacketExtension)) {
            ext = new CustomFields();
            packet.addExtension(ext);
        }
        ((DefaultPacketExtension) ext).setValue(name, value);
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append('<').append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
        for (String name : getNames()) {
            String value = getValue(name);
            if (value != null) {
                buf.append('<').append(name).append('>').append(StringUtils.escapeForXML(value))
                        .append("</").append(name).append('>');
            }
        }
        return buf.append("</").append(ELEMENT).append('>').toString();
    }

    public static class Provider implements PacketExtensionProvider {
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            CustomFields fields = new CustomFields();
            int depth = parser.getDepth();
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    fields.setValue(name, parser.nextText());
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                    return fields;
                }
            }
        }
    }
}
