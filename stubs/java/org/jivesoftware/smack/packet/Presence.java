/*
 * Stand-in (stubs/): replaces smack 3.2.1's Presence with the members that the app and the jar call, plus the
 * custom fields of the app's customised Smack build (custompresence, custommsg, userImag, smallImg). They travel inside the
 * stanza in the CustomFields extension.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Holds a presence's type, status, priority, mode and language, and writes them as a presence
 * stanza in toXML; the custom fields live only in a CustomFields extension on the packet, so their
 * getters give null until a setter or a received stanza adds it, and getExtensionsXML writes them
 * out.
 */
public class Presence extends Packet {

    private Type type = Type.available;
    private String status = null;
    private int priority = Integer.MIN_VALUE;
    private Mode mode = null;
    private String language;

    public Presence(Type type) {
        setType(type);
    }

    public Presence(Type type, String status, int priority, Mode mode) {
        setType(type);
        setStatus(status);
        setPriority(priority);
        setMode(mode);
    }

    public boolean isAvailable() {
        return type == Type.available;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        if (type == null) {
            throw new NullPointerException("Type cannot be null");
        }
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        if (priority < -128 || priority > 128) {
            throw new IllegalArgumentException("Priority value " + priority + " is not valid. Valid range is -128 through 128.");
        }
        this.priority = priority;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Private here, unlike the public getter in Smack, so only toXML reads the language.
     */
    private String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    // The custom fields of the app's Smack build, carried by the CustomFields extension.

    public void setCustompresence(String custompresence) { CustomFields.set(this, "custompresence", custompresence); }

    public void setCustommsg(String custommsg) { CustomFields.set(this, "custommsg", custommsg); }

    public String getUserImag() { return CustomFields.get(this, "userImag"); }
    public void setUserImag(String userImag) { CustomFields.set(this, "userImag", userImag); }

    public String getSmallImg() { return CustomFields.get(this, "smallImg"); }
    public void setSmallImg(String smallImg) { CustomFields.set(this, "smallImg", smallImg); }

    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<presence");
        if (getXmlns() != null) {
            buf.append(" xmlns=\"").append(getXmlns()).append("\"");
        }
        if (language != null) {
            buf.append(" xml:lang=\"").append(getLanguage()).append("\"");
        }
        if (getPacketID() != null) {
            buf.append(" id=\"").append(getPacketID()).append("\"");
        }
        if (getTo() != null) {
            buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
        }
        if (getFrom() != null) {
            buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
        }
        if (type != Type.available) {
            buf.append(" type=\"").append(type).append("\"");
        }
        buf.append(">");
        if (status != null) {
            buf.append("<status>").append(StringUtils.escapeForXML(status)).append("</status>");
        }
        if (priority != Integer.MIN_VALUE) {
            buf.append("<priority>").append(priority).append("</priority>");
        }
        if (mode != null && mode != Mode.available) {
            buf.append("<show>").append(mode).append("</show>");
        }
        buf.append(getExtensionsXML());
        XMPPError error = getError();
        if (error != null) {
            buf.append(error.toXML());
        }
        buf.append("</presence>");
        return buf.toString();
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(type);
        if (mode != null) {
            buf.append(": ").append(mode);
        }
        if (getStatus() != null) {
            buf.append(" (").append(getStatus()).append(")");
        }
        return buf.toString();
    }

    public enum Type {
        available,
        unavailable,
        subscribe,
        subscribed,
        unsubscribe,
        unsubscribed,
        error
    }

    public enum Mode {
        chat,
        available,
        away,
        xa,
        dnd
    }
}
